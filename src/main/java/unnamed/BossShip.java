/*
 * Runs a boss fight as a frame-driven state machine, where the integer state decides what update
 * does, how onPlayerTouch treats contact and which hitbox updateBounds builds. update starts with
 * an intro that locks the camera. A first phase of watching, patrols, rise-and-dash attacks, close
 * strikes and grabs follows. After four hits a second phase adds shooting, and the last hit leads
 * to an explosion, falling debris and an escape pod scene that ends by adding a clear marker.
 * chooseAttack picks and starts each next move from lastState, the step that just finished, using
 * random rolls, player distance and a zone probe. Positions and speeds use fixed-point units, 64
 * per camera coordinate, so camera values are shifted left by 6 before they are compared.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Boss enemy that ends with a pod escape sequence after its defeat
 */
public final class BossShip extends ActorBase
{
    /**
     * Animator for boss
     */
    private SpriteAnimator bossAnim;
    /**
     * Animator for explosion
     */
    private SpriteAnimator boomAnim;
    /**
     * Animator for pod
     */
    private SpriteAnimator podAnim;
    /**
     * Animator for the face shown in the pod
     */
    private SpriteAnimator faceAnim;
    /**
     * Platform that follows the boss while it dashes
     */
    private Platform shield;
    /**
     * Animation set of the boss
     */
    private static AnimationLoader bossAnimSet;
    /**
     * Animation set of the explosion
     */
    private static AnimationLoader boomAnimSet;
    /**
     * Animation set of the pod
     */
    private static AnimationLoader podAnimSet;
    /**
     * Animation set of the pod's face
     */
    private static AnimationLoader faceAnimSet;
    
    /**
     * Left edge of the boss room
     */
    private static final int homeX = 9496 - ScreenLayout.layoutWidth;
    /**
     * Player position that locks the camera to the boss room
     */
    private static final int lockTriggerX = homeX + 24 << 6;
    /**
     * Player position that starts the battle
     */
    private static final int leftTrigger = homeX - 232 << 6;
    /**
     * Center of the boss room
     */
    private static final int centerX = ((homeX + 9496) >> 1) << 6;
    /**
     * Right camera bound after the battle
     */
    private static final int podRightBound = 9360 + ScreenLayout.layoutWidth;
    /**
     * Boss boundaries
     */
    private int maxX, minX;
    /**
     * hitWidth, hitHeight
     * of hitbox
     */
    private int hitWidth = 1024, 
                hitHeight = 1664,
                bodyOffset = 640;
    /**
     * Distance kept from the camera edges, explosion wait timer and its limit
     */
    private int edgeMargin = 1536,
                burstTimer,
                burstLimit = 10;
    /**
     * Height the boss rises to before a dash
     */
    private int riseHeight = 5632,
                /**
     * Y the boss rises to
     */
                lowY,
                /**
     * Rising speed
     */
                riseSpeed = 704,
                /**
     * Dash speeds
     */
                dashSpeed = -772,
                /**
     * Y movement while dashing
     */
                driftY = 140,
                /**
     * Distance behind the player where a dash ends, and the resulting X
     */
                chaseDistance = 2304,
                chaseX,
                /**
     * Range in which the player counts as near
     */
                rangeX = 2048,
                /**
     * Probe results for grabbing and for choosing attacks
     */
                reachZone,
                scanZone,
                /**
     * Range of the probe when choosing attacks
     */
                scanRange = 5120,
                /**
     * Waiting counters
     */
                waitCount = 0,
                attackCount = 0;
    /**
     * Position of the explosion
     */
    private int boomX, boomY;
    /**
     * Horizontal speed of the pod
     */
    private int rushSpeed = 512;
    /**
     * Distance the pod flies before the ending starts
     */
    private int rushDistance = 4096;
    /**
     * Initial vertical speeds of debris
     */
    private int dropSpeeds[] = { -1200, -1050, -900, -750, -600 };
    /**
     * Horizontal speeds of debris
     */
    private int dropOffsets[] = { 750, -300, -150, 150, 450, -750, 600, 300, -450 };
    /**
     * Knockback speed
     */
    private int moveSpeed = -768,
                /**
     * Patrolling speed
     */
                patrolSpeed = 1080,
                /**
     * X and Y speeds while knocked back
     */
                xSpeed,
                ySpeed,
                pauseCount,
                pauseLimit = 16;
    /**
     * Distance of the boss to its target when a move started
     */
    private int xDelta;
    /**
     * Position and speed of each piece of debris
     */
    private int debris[][];
    /**
     * Landed debris counter
     */
    private int landedDebris;
    /**
     * Frames the player has been held
     */
    private int holdCount = 0;
    /**
     * Number of forced opening attacks
     */
    private int openingCount = 0;
    /**
     * Current and previous states
     */
    private int state,
                lastState;
    /**
     * Remaining hits
     */
    private int hitsLeft = 8;
    /**
     * Start X of the pod's flight
     */
    private int rushSX;
    /**
     * Explosion spawned on defeat
     */
    private BoomEffect boomEffect;
    /**
     * Set when a patrol reaches an edge of the room
     */
    private boolean edgeReached = false, 
    /**
     * Set when the player has been held long enough
     */
                    heldLongEnough = false;
    /**
     * Pod running state
     */
    private int podState;
    /**
     * Frames waited before the ending
     */
    private int finTimer = 0;
    /**
     * Frames to wait before the ending
     */
    private int finLimit = 60;
    /**
     * Set right after the boss has been hit
     */
    private boolean enraged = false;
    /**
     * Kind of the last hit taken
     */
    private int hit;
    
    /**
     * Class Constructor
     * @param id Object identifier
     * @param x Point X
     * @param y Point Y
     * @param iLeft Passed to the super class
     * @param iTop Passed to the super class
     * @param width Passed to the super class
     * @param height Passed to the super class
     */
    public BossShip(int id, int x, int y, int iLeft, int iTop, int width, int height)
    {
        // Call super class
        super(id, x, y, iLeft, iTop, width, height);
        
        // Readjust spawn points
        posX -= tileLeft * 8;
        // Moves the spawn Y by the tile offset and then raises it by 960 units. The boss X is
        // replaced with a fixed value below, so this adjusted Y only serves as the starting height
        // of the ground search.
        posY -= tileTop * 8;
        posY -= 960;
        
        // Places the boss at a fixed X inside the boss room whatever the spawn X was.
        posX = 605696;
        // The boss is then set onto the ground found under that column.
        posY = findGroundY(posX, posY);
        // maxX and minX clamp both patrols and dash targets. minX sits 16 camera units right of
        // the room's left edge, and since + binds before <<, the whole sum is shifted into
        // fixed-point units.
        maxX = 606720;
        minX = homeX + 16 << 6;
        // lowY is the height the rise states climb to, riseHeight above the ground spawn. Y grows
        // downward, which is why rising subtracts from posY.
        lowY = posY - riseHeight;
        
        // Builds the first hitbox from the default 1024 by 1664 size; state is still 0, so
        // updateBounds uses its centered branch.
        updateBounds(posX, posY);
        
        // Load boss resources
        if(bossAnimSet == null)
        {
            // Create new
            bossAnimSet = new AnimationLoader("/animation/boss5");
        }
        // Each animation set is loaded once into a static shared by every boss instance until
        // clearStatics runs. Each instance still builds its own animator from it, so current
        // frames and loop flags are not shared.
        bossAnim = bossAnimSet.createAnimator(0, true, Sprite.TRANS_NONE);
        // Load explosion resources
        if(boomAnimSet == null)
        {
            // Create new
            boomAnimSet = new AnimationLoader("/animation/boom");
        }
        // The explosion animator is drawn only around the phase-change hit and the defeat, at the
        // spot update keeps above the ground.
        boomAnim = boomAnimSet.createAnimator(0, true, Sprite.TRANS_NONE);
        // Load pod resources
        if(podAnimSet == null)
        {
            // Create new
            podAnimSet = new AnimationLoader("/animation/pod_boat");
        }
        // The pod animator is drawn only in state 40, after the boss has broken into debris.
        podAnim = podAnimSet.createAnimator(0, true, Sprite.TRANS_NONE);
        // Load pod face resources
        if(faceAnimSet == null)
        {
            // Create new
            faceAnimSet = new AnimationLoader("/animation/pod_face");
        }
        // The face starts on animation 2 without looping. State 39 sets it to looping animation 0
        // when the pod appears, and state 40 sets it back to 2 once the pod is on screen.
        faceAnim = faceAnimSet.createAnimator(2, false, Sprite.TRANS_NONE);
        
        // Set up shield
        shield = new Platform(33, x, y, 0, 0, 0, 0);
        // The shield platform is created at the raw spawn point and registered with the object
        // buckets. update moves it onto the boss every frame and enables it only while dashing,
        // when a player standing on it counts as a hit.
        GameObject.addToBucket(shield, x, y);
    }
    
    /**
     * Free resources
     */
    public static void clearStatics()
    {
        // Dropping the shared sets makes the next constructor reload them from their resource
        // paths; bosses built earlier keep the animators they already hold.
        bossAnimSet = null;
        boomAnimSet = null;
        podAnimSet = null;
        faceAnimSet = null;
    }
    
    /**
     * Apply collisions
     * @param player Player touching the boss
     * @param id Kind of the touch
     */
    @Override
    public final void onPlayerTouch(Sonic player, int id)
    {
        // A finished boss ignores all contact.
        if(done)
        {
            // Object already finalized
            return;
        }
        
        // Only the global player instance is handled; a touch from any other player object has no
        // effect.
        if(player == GameObject.sonic)
        {
            // Player is attacking
            if(GameObject.sonic.isAttacking())
            {
                // While the player attacks, the state decides between four outcomes: no effect,
                // hurting the player, a grab, or the boss taking a hit.
                switch(state)
                {
                    // Choosing (3, 20), the knockback and get-up states of both phases (13-15,
                    // 30-32) and the defeat and pod states (36-40) ignore attacks. This keeps one
                    // hit from landing again during its own recoil.
                    case 3:
                    case 13:
                    case 14:
                    case 15:
                    case 20:
                    case 30:
                    case 31:
                    case 32:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    {
                        // Cannot be hit now
                        return;
                    }
                    
                    // The pre-patrol wait, patrol, rise and dash states of both phases hurt the
                    // player even during an attack.
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    {
                        // Get damage
                        GameObject.sonic.hurt();
                        return;
                    }
                    
                    // Grab states of both phases send the touch to applyAttack, which moves the
                    // player and counts the hold instead of damaging either side.
                    case 16:
                    case 17:
                    case 18:
                    case 33:
                    case 34:
                    case 35:
                    {
                        applyAttack(player, id);
                        return;
                    }
                    
                    // Every other state is vulnerable, including the intro, idle watching,
                    // landings, strikes and shooting. The touch kind is stored in hit so takeHit
                    // can pass it to the player's rebound.
                    default:
                    {
                        // Boss takes the hit
                        hit = id;
                        takeHit();
                        return;
                    }
                }
            }
            else
            {
                // Without an attack, contact is harmless in the listed states and hurts the player
                // in all others, such as patrols, dashes, strikes, grabs and the first-phase
                // choose state 3.
                switch(state)
                {
                    // Idle watching (4, 19), the fall after a dash (9-11, 25-27), knockback and
                    // get-up, state 20 and the defeat and pod states are harmless to touch.
                    case 4:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 19:
                    case 20:
                    case 25:
                    case 26:
                    case 27:
                    case 30:
                    case 31:
                    case 32:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    {
                        // Harmless now
                        return;
                    }
                    
                    default:
                    {
                        // Get damage
                        GameObject.sonic.hurt();
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Knock the boss back after it has been hit
     */
    private void takeHit()
    {
        // enraged blocks further hits until update clears it, which happens when the boss enters a
        // patrol, a dash or the recovery after a shot. enraged also makes chooseAttack and the
        // wait states pick the angry animation variants.
        if(!enraged)
        {
            // Bounce the player off
            GameObject.sonic.rebound(hit);
            // One hit less
            hitsLeft--;
            // The knockback always starts upward at the size of moveSpeed, whatever sign the last
            // animation change gave it.
            ySpeed = -Math.abs(moveSpeed);
            
            // Knock away from the player
            if(GameObject.sonic.getSpeedX() > 0)
            {
                // Horizontal knockback is half that size and follows the direction of the player's
                // X speed. With moveSpeed at ±768, xSpeed becomes +384 for a positive player speed
                // and -384 otherwise, zero included.
                xSpeed = Math.abs(moveSpeed) >> 1;
            }
            else
            {
                xSpeed = -Math.abs(moveSpeed) >> 1;
            }
            // One horizontal step is applied at once. xJump repeats it every frame of the
            // knockback, and handleHSpeed holds both inside the view.
            handleHSpeed();
            
            enraged = true;
            
            // hitsLeft starts at 8. Hits that leave 7 down to 4 use the first-phase knockback
            // (13). The hit that leaves exactly 4 gets its own sound because state 15 then
            // switches to the second phase.
            if(hitsLeft >= 4)
            {
                setAnim(bossAnim, 5, false);
                state = 13;
                
                // Sound 10 marks the phase-changing hit and the defeat; ordinary hits play sound
                // 12.
                if(hitsLeft == 4)
                {
                    SoundManager.getInstance().play(10);
                }
                else
                {
                    SoundManager.getInstance().play(12);
                }
            }
            else if(hitsLeft == 0)
            {
                // Defeated
                setAnim(bossAnim, 39, true);
                // State 36 falls along the knockback arc just set up and then explodes.
                state = 36;
                SoundManager.getInstance().play(10);
            }
            else
            {
                // Hits that leave 3, 2 or 1 use the second-phase knockback chain starting at state
                // 30.
                setAnim(bossAnim, 23, false);
                state = 30;
                SoundManager.getInstance().play(12);
            }
            
            // Decrease boss's hitbox
            hitWidth = 64;
            // Shrinks the hitbox to 64 by 64 for the knockback or defeat. The next chooseAttack
            // call restores a full body size.
            hitHeight = 64;
        }
    }
    
    /**
     * Apply the boss's grab to the player
     * @param player Player that is to be attacked
     * @param attack Kind of the touch
     */
    private void applyAttack(Sonic player, int attack)
    {
        // Push strength is the size of the player's X speed, sampled before interact runs.
        final int power = Math.abs(GameObject.sonic.getSpeedX());
        // The player's animation state is saved here and restored after the interaction, so being
        // held does not change the player's animation.
        final int oldAnimState = GameObject.sonic.animState;
        
        // Kinds 0, 1 and 4 only interact. Kind 2 also shifts the player right by the sampled speed
        // and kind 3 shifts it left. Any other kind does nothing here but still counts toward the
        // hold.
        switch(attack)
        {
            case 0:
            {
                player.interact(attack, this);
            }
            break;

            case 1:
            case 4:
            {
                player.interact(attack, this);
            }
            break;

            // Kind 2 pushes the player to the right by the speed sampled above.
            case 2:
            {
                // Push to the right
                player.interact(attack, this);
                GameObject.sonic.shiftPosX(power);
            }
            break;

            // Kind 3 pushes the player to the left by the same amount.
            case 3:
            {
                // Push to the left
                player.interact(attack, this);
                GameObject.sonic.shiftPosX(-power);
            }
            break;
        }

        // Restores the animation state saved before the interaction.
        GameObject.sonic.animState = oldAnimState;
        
        // Counts touches during a grab. The first 15 raise holdCount to 15, and the 16th sets
        // heldLongEnough, which makes state 17 or 34 release the player. Both values are reset
        // when a new grab starts.
        if(holdCount < 0xF)
        {
            holdCount++;
        }
        else
        {
            heldLongEnough = true;
        }
    }
    
    /**
     * Check whether the player can be grabbed
     * @param zone Probe result
     * @return True if the player can be grabbed, false otherwise
     */
    private static boolean canGrab(int zone)
    {
        // A grab needs the probe to report zone 0 and the player to be attacking while on the
        // ground. The hold states let go as soon as either of the last two stops being true.
        if(zone == 0 &&
                GameObject.sonic.isAttacking() &&
                GameObject.sonic.isOnGround())
        {
            return true;
        }
        
        // Cannot attack
        return false;
    }
    
    /**
     * Boss update step
     */
    @Override
    public final void update()
    {
        // A finished boss no longer moves, probes or changes state.
        if(done)
        {
            // Already finalized
            return;
        }
        
        // Save old position
        final int oldx = posX;
        // The position before this frame's step is passed to moveSegment at the end and anchors
        // the small explosion animation.
        final int oldy = posY;
        
        // Place the explosion
        boomX = oldx;
        boomY = oldy;
        
        // Keeps the explosion at least 1024 units above the ground, counting this frame's vertical
        // speed. If boomY + 1024 + ySpeed would reach the ground, boomY is set to the ground minus
        // 1024.
        if(boomY + 16 * 64 + ySpeed >= findGroundY(boomX, boomY))
        {
            boomY = findGroundY(boomX, boomY) - 16 * 64;
        }
        
        // Select state
        switch(state)
        {
            // Idle!
            case 0:
            {
                // Wait for the player to show up
                if(GameObject.sonic.posX >= leftTrigger)
                {
                    // Show boss..
                    state++;
                    // Camera bounds are set in camera coordinates rather than fixed-point units,
                    // around the row 1143.
                    MapCamera.setBottomBound(1143 - (MapCamera.VIEW_HEIGHT * 3 / 4));
                    MapCamera.setTopBound(1143 + (MapCamera.VIEW_HEIGHT * 1 / 4));
                    // Start battle
                    if(!active)
                    {
                        // active guards the one-time battle start, so the battle flag and boss
                        // music are set only once even if state 0 is reached again.
                        GameObject.bossBattle = true;
                        SoundManager.getInstance().playMusic(9, true);
                        active = true;
                    }
                }
            }
            break;
            
            // Move to home
            case 1:
            {
                // Once the player passes lockTriggerX, 24 camera units into the room, control is
                // taken away and the camera is clamped to the room from homeX to 9496. Until then
                // the left bound follows the camera, so the player cannot scroll back.
                if(GameObject.sonic.posX >= lockTriggerX)
                {
                    GameObject.sonic.setControllable(false);
                    
                    // Boss room
                    MapCamera.setLeftBound(homeX);
                    MapCamera.setRightBound(9496);
                }
                else
                {
                    // Regular lock
                    MapCamera.setLeftBound(MapCamera.getPosition().x);
                }
                
                // Boss is on screen
                if(posX < MapCamera.getPosition().x + MapCamera.VIEW_WIDTH - 30 << 6)
                {
                    // The boss counts as on screen once its X is left of a point 30 camera units
                    // inside the view's right edge, with the whole sum shifted since + binds
                    // before <<. Animation 0 then plays once as the entrance.
                    setAnim(bossAnim, 0, false);
                    
                    // Update boss's hitbox
                    hitWidth = 1024;
                    hitHeight = 1664;
                    
                    state++;
                }
            }
            break;
            
            // Pause before the battle
            case 2:
            {
                // When the entrance animation finishes, the looping idle animation 1 replaces it.
                // The wait below runs at the same time and does not depend on it.
                if(bossAnim.ended)
                {
                    // Hold
                    setAnim(bossAnim, 1, true);
                    
                    // Update boss's hitbox
                    hitWidth = 1024;
                    hitHeight = 1664;
                }
                
                // waitCount climbs from 0 to 30 over 30 frames. The 31st frame resets it, moves to
                // watching in state 4 and gives control back to the player.
                if(waitCount < 30)
                {
                    waitCount++;
                }
                else
                {
                    // Go to combat!
                    waitCount = 0;
                    state = 4;
                    GameObject.sonic.setControllable(true);
                }
            }
            break;
            
            // Choosing takes one frame. chooseAttack starts the chosen move's animation and
            // hitbox, reading lastState to know what just ended, and returns the state to run
            // next.
            case 3:
            {
                // Choose attack!
                state = chooseAttack();
            }
            break;
            
            case 4:
            {
                // Probes around the boss in camera coordinates with twice rangeX as its range.
                // Zone 0 together with an attacking, grounded player starts a grab.
                reachZone = GimmickBase.zoneIndex(posX >> 6, posY >> 6, rangeX * 2);
                
                // Player can be grabbed
                if(canGrab(reachZone))
                {
                    setAnim(bossAnim, 13, false);
                    
                    // Update hitbox
                    hitWidth = 1024;
                    hitHeight = 1024;
                    
                    // A new grab clears the hold flag and counter, so applyAttack counts this grab
                    // from zero.
                    state = 16;
                    heldLongEnough = false;
                    holdCount = 0;
                }
                else if(attackCount < 24)
                {
                    // Without a grab, the boss watches for 25 frames, with attackCount going from
                    // 0 to 24 and then reset, before choosing with lastState 4.
                    attackCount++;
                }
                else
                {
                    attackCount = 0;
                    state = 3;
                    lastState = 4;
                }
            }
            break;
            
            // Wait..
            case 5:
            {
                // The pause before a patrol runs pauseLimit counting frames plus one more.
                // pauseCount is reset on leaving, so the next pause starts at zero.
                if(pauseCount < pauseLimit)
                {
                    // Wait
                    pauseCount++;
                }
                else
                {
                    // Attack!
                    setAnim(bossAnim, enraged ? 8 : 3, true);
                    
                    // Update hitbox
                    hitWidth = 1536;
                    hitHeight = 1536;
                    
                    // Go state
                    pauseCount = 0;
                    state = 6;
                }
            }
            break;
            
            // Patrolling
            case 6:
            {
                // Clearing enraged here makes the boss hittable again once the patrol is under
                // way, and lets the calm animation variants be chosen next.
                enraged = false;
                
                // Move to an edge and go back to choosing
                if(xDelta > 0)
                {
                    // Move to left
                    if(posX <= minX)
                    {
                        // chooseAttack set xDelta to posX - centerX and signed patrolSpeed toward
                        // the center. A boss right of center (xDelta > 0) therefore walks left
                        // through the center until it is held at minX, and one left of center
                        // walks right to maxX.
                        posX = minX;
                        edgeReached = true;
                    }
                    else
                    {
                        // The edge check runs before the step, so the boss can pass minX by up to
                        // one patrolSpeed for a frame before it is snapped back.
                        posX += patrolSpeed;
                    }
                }
                else
                {
                    // Move to right
                    if(posX >= maxX)
                    {
                        posX = maxX;
                        edgeReached = true;
                    }
                    else
                    {
                        posX += patrolSpeed;
                    }
                }
                
                // Reaching an edge ends the patrol; the flag and pause counter are cleared before
                // choosing with lastState 6.
                if(edgeReached)
                {
                    pauseCount = 0;
                    edgeReached = false;
                    state = 3;
                    lastState = 6;
                }
            }
            break;
            
            // Rise up
            case 7:
            {
                // Climbs by riseSpeed per frame, with Y decreasing, until it reaches or passes
                // lowY, then snaps exactly onto it.
                if(posY <= lowY)
                {
                    // Risen
                    posY = lowY;
                    setAnim(bossAnim, 16, true);
                    // xDelta records the player's side at the top of the rise: positive means the
                    // player is to the left. setAnim just gave dashSpeed the same direction, so
                    // the dash heads toward the player.
                    xDelta = posX - GameObject.sonic.posX;
                    
                    // Update with new hitbox
                    hitWidth = 960;
                    hitHeight = 1472;
                    
                    // Take dash state
                    state = 8;
                }
                else
                {
                    posY -= riseSpeed;
                }
            }
            break;
            
            case 8:
            {
                // Clearing enraged during the dash re-enables hits, including the hit from a
                // player landing on the shield.
                enraged = false;
                
                // Chase for player!
                if(xDelta > 0)
                {
                    // The dash target is recomputed every frame and lies chaseDistance beyond the
                    // player on the far side, clamped to the room. For a leftward dash with the
                    // player at X, it is X - 2304, or minX if that would be further left.
                    if(GameObject.sonic.posX - chaseDistance > minX)
                    {
                        chaseX = GameObject.sonic.posX - chaseDistance;
                    }
                    else
                    {
                        // Room edge
                        chaseX = minX;
                    }
                    
                    // Now arrived?
                    if(posX + dashSpeed <= chaseX)
                    {
                        // Arrived!
                        posX = chaseX;
                        // Arrival is detected when the next step would reach or pass the target,
                        // and the boss snaps onto chaseX. Example with a still player: 10000 units
                        // right of the target at -772 per step, 12 steps leave 736, and the 13th
                        // frame snaps it onto the target.
                        setAnimLoop(bossAnim, 10, false);
                        
                        // Update hitbox
                        hitWidth = 1920;
                        // The end-of-dash hitbox is wider after a leftward dash (1920) than after
                        // a rightward one (1408).
                        hitHeight = 2432;
                        
                        state = 9;
                    }
                    else
                    {
                        // Each dash frame also sinks by driftY, so the boss descends from lowY
                        // while it crosses the room.
                        posX += dashSpeed;
                        posY += driftY;
                    }
                }
                else
                {
                    // The rightward dash mirrors the left case: the target is chaseDistance right
                    // of the player and clamped to maxX.
                    if(GameObject.sonic.posX + chaseDistance < maxX)
                    {
                        chaseX = GameObject.sonic.posX + chaseDistance;
                    }
                    else
                    {
                        chaseX = maxX;
                    }
                    
                    // Now arrived?
                    if(posX + dashSpeed >= chaseX)
                    {
                        // Arrived!
                        posX = chaseX;
                        setAnimLoop(bossAnim, 10, false);
                        
                        // Update hitbox
                        hitWidth = 1408;
                        hitHeight = 2432;
                        
                        state = 9;
                    }
                    else
                    {
                        posX += dashSpeed;
                        posY += driftY;
                    }
                }
            }
            break;
            
            // Start falling
            case 9:
            {
                // After the end-of-dash animation, the fall starts from rest with ySpeed cleared.
                if(bossAnim.ended)
                {
                    setAnimLoop(bossAnim, 11, true);
                    
                    // Update hitbox
                    hitWidth = 1536;
                    hitHeight = 2432;
                    
                    state = 10;
                    ySpeed = 0;
                }
            }
            break;
            
            // Falling
            case 10:
            {
                // Falls under gravity and lands when the next step would reach the ground,
                // snapping onto the ground instead of passing through it.
                if(posY + ySpeed >= findGroundY(posX, posY))
                {
                    // Stand on the floor!
                    posY = findGroundY(posX, posY);
                    setAnimLoop(bossAnim, 12, false);
                    
                    // Update hitbox
                    hitWidth = 1408;
                    hitHeight = 1920;
                    
                    state = 11;
                }
                else
                {
                    ySpeed += GameObject.gravity;
                    posY += ySpeed;
                }
            }
            break;
            
            // Landing
            case 11:
            {
                // When the landing animation ends, the boss chooses again with lastState 11.
                if(bossAnim.ended)
                {
                    state = 3;
                    lastState = 11;
                }
            }
            break;
            
            // Close attack
            case 12:
            {
                // When the strike animation ends, the boss chooses again with lastState 12.
                if(bossAnim.ended)
                {
                    state = 3;
                    lastState = 12;
                }
                else
                {
                    // Frames 3 to 6 and 11 to 12 widen the hitbox to 3584 by 2176 for the strike;
                    // the other frames keep the body size. updateBounds applies the result after
                    // the switch.
                    if(bossAnim.frame != 3 &&
                        bossAnim.frame != 4 &&
                        bossAnim.frame != 5 &&
                        bossAnim.frame != 6 &&
                        bossAnim.frame != 11 &&
                        bossAnim.frame != 12)
                    {
                        // Update hitbox
                        hitWidth = 1536;
                        hitHeight = 1920;
                    }
                    else
                    {
                        // Wide hitbox on striking frames
                        hitWidth = 3584;
                        hitHeight = 2176;
                    }
                }
            }
            break;

            // Knocked back
            case 13:
            {
                // Keeps the shield's player-on flag cleared during the knockback, so a stale
                // contact cannot turn into a hit once a dash enables the platform.
                Platform.setPlayerOn(false);
                
                // The hit animation plays while the knockback arc runs; when it ends, the looping
                // fall animation takes over.
                if(bossAnim.ended)
                {
                    setAnimLoop(bossAnim, 6, true);
                    state = 14;
                }
                else
                {
                    xJump();
                }
            }
            break;
            
            // Falling after the hit
            case 14:
            {
                Platform.setPlayerOn(false);
                
                // Lands when the next step would reach the ground; until then, xJump continues the
                // arc.
                if(posY + ySpeed >= findGroundY(posX, posY))
                {
                    // Landed
                    posY = findGroundY(posX, posY);
                    setAnimLoop(bossAnim, 7, false);
                    state = 15;
                }
                else
                {
                    xJump();
                }
            }
            break;
            
            case 15:
            {
                Platform.setPlayerOn(false);
                
                // When the get-up ends, the hit that left 4 switches to the second phase: state 20
                // chooses with lastState 32, the same table used after a second-phase get-up.
                // Other hits return to the first-phase chooser.
                if(bossAnim.ended)
                {
                    // Get up!
                    if(hitsLeft == 4)
                    {
                        // Second phase
                        state = 20;
                        lastState = 32;
                    }
                    else
                    {
                        state = 3;
                        lastState = 15;
                    }
                }
            }
            break;
            
            // Starting a grab
            case 16:
            {
                // Once the grab's wind-up finishes, the looping hold animation starts with a 1024
                // square hitbox.
                if(bossAnim.ended)
                {
                    setAnim(bossAnim, 14, true);
                    
                    // Update hitbox
                    hitWidth = 1024;
                    hitHeight = 1024;
                    
                    state = 17;
                }
            }
            break;
            
            // Holding the player
            case 17:
            {
                // The hold ends after 16 grab touches, or as soon as the player stops attacking or
                // leaves the ground.
                if(heldLongEnough ||
                        !GameObject.sonic.isAttacking() ||
                        !GameObject.sonic.isOnGround())
                {
                    setAnim(bossAnim, 15, false);
                    
                    // Update hitbox
                    hitWidth = 1024;
                    hitHeight = 1024;
                    
                    state = 18;
                }
            }
            break;

            // Ending the grab
            case 18:
            {
                // The hold flag is cleared only when the release animation ends, and lastState 18
                // selects the after-grab table.
                if(bossAnim.ended)
                {
                    state = 3;
                    lastState = 18;
                    heldLongEnough = false;
                }
            }
            break;
            
            // Second-phase watching uses the same grab test and 25-frame timeout as state 4, but
            // leads to the second-phase grab (33) or chooser (20).
            case 19:
            {
                reachZone = GimmickBase.zoneIndex(posX >> 6, posY >> 6, rangeX * 2);
                
                // Player can be grabbed
                if(canGrab(reachZone))
                {
                    setAnim(bossAnim, 31, false);
                    
                    // Update hitbox
                    hitWidth = 1024;
                    hitHeight = 1024;
                    
                    state = 33;
                    heldLongEnough = false;
                    holdCount = 0;
                }
                else if(attackCount < 24)
                {
                    attackCount++;
                }
                else
                {
                    attackCount = 0;
                    state = 20;
                    lastState = 19;
                }
            }
            break;

            // New attack
            case 20:
            {
                // Choose attack!
                state = chooseAttack();
            }
            break;

            // Wait
            case 21:
            {
                // Second-phase pause before a patrol, with the same count as state 5 and the
                // second-phase animations 26 or 21.
                if(pauseCount < pauseLimit)
                {
                    pauseCount++;
                }
                else
                {
                    setAnim(bossAnim, enraged ? 26 : 21, true);
                    
                    // Update hitbox
                    hitWidth = 1536;
                    hitHeight = 1536;
                    
                    pauseCount = 0;
                    state = 22;
                }
            }
            break;

            // Patrolling
            case 22:
            {
                // Second-phase patrol: the same edge rules as state 6, but reaching an edge
                // returns to state 20 with lastState 22.
                enraged = false;
                
                // Move to an edge and go back to choosing
                if(xDelta > 0)
                {
                    if(posX <= minX)
                    {
                        // Left edge reached
                        posX = minX;
                        edgeReached = true;
                    }
                    else
                    {
                        posX += patrolSpeed;
                    }
                }
                else
                {
                    if(posX >= maxX)
                    {
                        // Right edge reached
                        posX = maxX;
                        edgeReached = true;
                    }
                    else
                    {
                        posX += patrolSpeed;
                    }
                }
                
                if(edgeReached)
                {
                    pauseCount = 0;
                    edgeReached = false;
                    state = 20;
                    lastState = 22;
                }
            }
            break;

            // Rise up
            case 23:
            {
                // The second-phase rise climbs by the size of moveSpeed (768) instead of riseSpeed
                // (704), so it is slightly faster.
                if(posY <= lowY)
                {
                    posY = lowY;
                    setAnim(bossAnim, 34, true);
                    // As in state 7, xDelta records the player's side, and setAnim has signed
                    // dashSpeed to match.
                    xDelta = posX - GameObject.sonic.posX;
                    
                    // Update hitbox
                    hitWidth = 960;
                    hitHeight = 1472;
                    
                    state = 24;
                }
                else
                {
                    posY -= Math.abs(moveSpeed);
                }
            }
            break;

            // Dash
            case 24:
            {
                // The second-phase dash uses the same chase target and early arrival test as state
                // 8.
                enraged = false;
                
                if(xDelta > 0)
                {
                    if(GameObject.sonic.posX - chaseDistance > minX)
                    {
                        chaseX = GameObject.sonic.posX - chaseDistance;
                    }
                    else
                    {
                        // Left edge of the room
                        chaseX = minX;
                    }
                    
                    // Have reached?
                    if(posX + dashSpeed <= chaseX)
                    {
                        posX = chaseX;
                        setAnimLoop(bossAnim, 28, false);
                        
                        // Update hitbox
                        hitWidth = 1920;
                        hitHeight = 2432;
                        
                        // state++ moves to state 25, the second-phase start of the fall.
                        state++;
                    }
                    else
                    {
                        posX += dashSpeed;
                        posY += driftY;
                    }
                }
                else
                {
                    if(GameObject.sonic.posX + chaseDistance < maxX)
                    {
                        chaseX = GameObject.sonic.posX + chaseDistance;
                    }
                    else
                    {
                        // Right edge of the room
                        chaseX = maxX;
                    }
                    
                    // Have reached?
                    if(posX + dashSpeed >= chaseX)
                    {
                        posX = chaseX;
                        setAnimLoop(bossAnim, 28, false);
                        
                        // Update hitbox
                        hitWidth = 1408;
                        hitHeight = 2432;
                        
                        state++;
                    }
                    else
                    {
                        posX += dashSpeed;
                        posY += driftY;
                    }
                }
            }
            break;

            // Start falling
            case 25:
            {
                if(bossAnim.ended)
                {
                    setAnimLoop(bossAnim, 29, true);
                    
                    // Update hitbox
                    hitWidth = 1536;
                    hitHeight = 2432;
                    
                    state = 26;
                    ySpeed = 0;
                }
            }
            break;

            // Falling
            case 26:
            {
                // Same landing test as state 10, followed by the landing animation 30.
                if(posY + ySpeed >= findGroundY(posX, posY))
                {
                    // Hit floor!
                    posY = findGroundY(posX, posY);
                    setAnimLoop(bossAnim, 30, false);
                    
                    // Update hitbox
                    hitWidth = 1408;
                    hitHeight = 1920;
                    
                    state = 27;
                }
                else
                {
                    ySpeed += GameObject.gravity;
                    posY += ySpeed;
                }
            }
            break;

            case 27:
            {
                // When the landing animation ends, the boss chooses again with lastState 27.
                if(bossAnim.ended)
                {
                    state = 20;
                    lastState = 27;
                }
            }
            break;
            
            // Shooting
            case 28:
            {
                // When the shot wind-up ends, the firing animation starts and one object of kind
                // 16 is spawned 1280 units above the boss and 1280 toward the player's side, with
                // horizontal speed 320 in that direction.
                if(bossAnim.ended)
                {
                    setAnim(bossAnim, 37, false);
                    
                    // Update with new hit-box
                    hitWidth = 1408;
                    hitHeight = 2176;
                    
                    state = 29;
                    
                    // A positive posX minus the player's X means the player is to the left, so the
                    // shot goes left.
                    if(posX - GameObject.sonic.posX > 0)
                    {
                        // Shoot to the left
                        StageObject.spawn(16, posX - 1280, posY - 1280, -320, 0);
                    }
                    else
                    {
                        // Shoot to the right
                        StageObject.spawn(16, posX + 1280, posY - 1280, 320, 0);
                    }
                }
            }
            break;

            case 29:
            {
                // Shot recovery clears enraged and chooses again with lastState 29 once the firing
                // animation ends.
                enraged = false;
                
                if(bossAnim.ended)
                {
                    state = 20;
                    lastState = 29;
                }
            }
            break;

            // Knocked back
            case 30:
            {
                // Second-phase knockback, which works like state 13 but with its own animations
                // and a return to state 20.
                Platform.setPlayerOn(false);
                
                if(bossAnim.ended)
                {
                    setAnimLoop(bossAnim, 24, true);
                    state = 31;
                }
                else
                {
                    xJump();
                }
            }
            break;

            // Falling after the hit
            case 31:
            {
                Platform.setPlayerOn(false);
                
                if(posY + ySpeed >= findGroundY(posX, posY))
                {
                    // Hit floor!
                    posY = findGroundY(posX, posY);
                    setAnimLoop(bossAnim, 25, false);
                    state = 32;
                }
                else
                {
                    xJump();
                }
            }
            break;

            // Get up
            case 32:
            {
                Platform.setPlayerOn(false);
                
                if(bossAnim.ended)
                {
                    // After a second-phase get-up, the boss chooses with lastState 32.
                    state = 20;
                    lastState = 32;
                }
            }
            break;

            // Starting a grab
            case 33:
            {
                // Second-phase grab wind-up, hold and release, which work like states 16 to 18.
                if(bossAnim.ended)
                {
                    setAnim(bossAnim, 32, true);
                    
                    // Update hitbox
                    hitWidth = 1024;
                    hitHeight = 1024;
                    
                    state = 34;
                }
            }
            break;

            // Holding the player
            case 34:
            {
                if(heldLongEnough ||
                        !GameObject.sonic.isAttacking() ||
                        !GameObject.sonic.isOnGround())
                {
                    setAnim(bossAnim, 33, false);
                    
                    // Update hitbox
                    hitWidth = 1024;
                    hitHeight = 1024;
                    
                    state = 35;
                }
            }
            break;

            case 35:
            {
                // After the release animation, the standing animation 19 and the body hitbox come
                // back before choosing with lastState 35.
                if(bossAnim.ended)
                {
                    setAnim(bossAnim, 19, false);
                    
                    // Update hitbox
                    hitWidth = 1024;
                    hitHeight = 1664;
                    
                    state = 20;
                    lastState = 35;
                    heldLongEnough = false;
                }
            }
            break;
            
            // Defeated, falling down
            case 36:
            {
                // The defeated boss follows the arc from its last hit until it reaches the ground.
                if(posY + ySpeed >= findGroundY(posX, posY))
                {
                    // Hit floor!
                    posY = findGroundY(posX, posY);
                    setAnim(bossAnim, 40, true);
                    state = 37;
                }
                else
                {
                    xJump();
                }
            }
            break;
            
            case 37:
            {
                // Waits 11 frames, with burstTimer counting 0 to 10, before spawning the explosion
                // effect.
                if(burstTimer < burstLimit)
                {
                    burstTimer++;
                }
                else
                {
                    // Explode
                    state = 38;
                    // The effect is created at the boss's position in camera coordinates and added
                    // to the buckets. It is kept in boomEffect so state 38 and draw can reach it,
                    // and its burstLimit and burstInterval are set after creation.
                    boomEffect = new BoomEffect(26, posX >> 6, posY >> 6, 0, 0, 0, 0);
                    GameObject.addToBucket(boomEffect, posX >> 6, posY >> 6);
                    boomEffect.burstLimit = 6;
                    boomEffect.burstInterval = 9;
                }
            }
            break;
            
            case 38:
            {
                // Re-anchors the effect on the boss every frame until it reports finished.
                boomEffect.setOrigin(posX, posY);

                if(boomEffect.finished)
                {
                    // Break into debris
                    state = 39;
                    // Six debris rows hold X, Y, X speed and Y speed. Each starts at the boss's X,
                    // bodyOffset above its feet, with a random speed from each table; the negative
                    // Y speeds throw the pieces upward.
                    debris = new int[6][4];
                    
                    for(int i = 0; i < debris.length; i++)
                    {
                        debris[i][0] = posX;
                        debris[i][1] = posY - bodyOffset;
                        debris[i][2] = dropOffsets[RandomUtil.nextInt(dropOffsets.length)];
                        debris[i][3] = dropSpeeds[RandomUtil.nextInt(dropSpeeds.length)];
                    }
                }
            }
            break;
            
            case 39:
            {
                // landedDebris is recounted from zero every frame, so the scene moves on only when
                // all six pieces are at or below the boss's ground Y in the same frame. Each piece
                // moves by its X speed and gains half of gravity in downward speed per frame.
                landedDebris = 0;
                for(int i = 0; i < debris.length; i++)
                {
                    debris[i][0] += debris[i][2];
                    debris[i][3] += GameObject.gravity >> 1;
                    debris[i][1] += debris[i][3];

                    if(debris[i][1] >= posY)
                    {
                        landedDebris++;
                    }
                }
                
                // When every piece is down, the boss object becomes the pod. It jumps to a fixed
                // spot, rushSX remembers the flight start, podState starts at 0, and the face
                // shows its looping animation 0.
                if(landedDebris >= debris.length)
                {
                    // Get new place
                    posX = 609792;
                    posY = 69120;
                    rushSX = posX;
                    
                    // Show pod
                    faceAnim.setAnimation(0);
                    faceAnim.loop = true;
                    podState = 0;
                    
                    state = 40;
                    
                    // Opens the camera range from 9360 to podRightBound so the pod's flight can be
                    // followed.
                    MapCamera.setLeftBound(9360);
                    MapCamera.setRightBound(podRightBound);

                    // Activate player
                    GameObject.bossBattle = false;
                    // Ends the battle flag, adds the defeat score and returns to the stage's own
                    // music.
                    Sonic.addScore1000();
                    SoundManager.getInstance().playMusic(StageManager.getStageBgm(), true);
                }
            }
            break;
            
            case 40:
            {
                // podState 0 waits until the pod is 30 camera units inside the view's right edge.
                // It then plays face animation 2 once and freezes the camera on the current view.
                if(posX <= MapCamera.getPosition().x + MapCamera.VIEW_WIDTH - 30 << 6 &&
                        podState == 0)
                {
                    faceAnim.setAnimation(2);
                    faceAnim.loop = false;
                    podState++;
                    
                    // Set boundaries
                    final int leftX = MapCamera.getPosition().x;
                    MapCamera.setLeftBound(leftX);
                    MapCamera.setRightBound(leftX + MapCamera.VIEW_WIDTH);
                }
                
                // podState 1: when the face animation finishes, the pod plays its animation 1
                // once.
                if(faceAnim.ended && podState == 1)
                {
                    faceAnim.setAnimation(0);
                    podAnim.setAnimation(1);
                    podAnim.loop = false;
                    podState++;
                }
                
                // podState 2: the pod animation plays again mirrored, with the face mirrored and
                // looping.
                if(podState == 2 && podAnim.ended)
                {
                    faceAnim.setAnimation(0);
                    faceAnim.setTransform(Sprite.TRANS_MIRROR);
                    faceAnim.loop = true;
                    podAnim.setAnimation(1);
                    podAnim.setTransform(Sprite.TRANS_MIRROR);
                    podAnim.loop = false;
                    podState++;
                }
                
                // podState 3: the mirrored pod settles into its looping idle animation.
                if(podState == 3 && podAnim.ended)
                {
                    // Idle
                    podAnim.setAnimation(0);
                    podAnim.setTransform(Sprite.TRANS_MIRROR);
                    podAnim.loop = true;
                    podState++;
                }
                
                // podStates 4 and 5 fly the pod right by rushSpeed every frame; the other
                // podStates leave it in place.
                if(podState == 4 || podState == 5)
                {
                    // Flying!
                    posX += rushSpeed;
                }
                
                // The flight must exceed rushDistance strictly. At 512 per frame, 8 frames give
                // exactly 4096, so the switch happens on the 9th frame, at 4608.
                if(posX - rushSX > rushDistance && podState == 4)
                {
                    podState++;
                }
                
                // podState 5 keeps flying while finTimer counts 60 frames; the next frame moves on
                // to podState 6.
                if(podState == 5)
                {
                    if(finTimer < finLimit)
                    {
                        finTimer++;
                    }
                    else
                    {
                        podState++;
                    }
                }
                
                if(podState == 6)
                {
                    // podState 6 adds a ClearMarker at the view's horizontal center and top edge
                    // in fixed-point units. It then moves to podState 7, so the marker is added
                    // once and the pod stays still afterwards.
                    GameObject.addToGrid(new ClearMarker((MapCamera.getPosition().x + (MapCamera.VIEW_WIDTH >> 1)) << 6, MapCamera.getPosition().y << 6));

                    podState++;
                }
                
                moveSegment(oldx, oldy, posX, posY);
            }
            break;
            
            default:
                break;
        }
        
        // Handle platform
        shield.setPosition(posX, posY, xDelta);
        
        
        // The shield was just moved onto the boss and follows it during dashes, the only time it
        // is enabled. A player standing on it triggers takeHit, which moves the boss out of the
        // dash, and clearing the flag keeps the same landing from counting again.
        if(state == 8 || state == 24)
        {
            // Enable platform
            Platform.setEnabled(true);
            
            // Hit when the player lands on it
            if(Platform.isPlayerOn())
            {
                // A landing carries no touch kind, so the rebound inside takeHit uses the kind
                // stored from the last attacking touch.
                takeHit();
                Platform.setPlayerOn(false);
            }
        }
        else
        {
            // Disable platform
            Platform.setEnabled(false);
        }
        
        // Track hitbox
        updateBounds(posX, posY);
        
        // moveSegment gets the position from before this frame and the final one, after the hitbox
        // has been moved.
        moveSegment(oldx, oldy, posX, posY);
    }
    
    /**
     * Check whether the player is near and on the ground
     * @return True if the player is near
     */
    private boolean isPlayerNear()
    {
        // Near means within rangeX (2048 units) horizontally on either side while standing on the
        // ground; height is not checked.
        if(Math.abs(posX - GameObject.sonic.posX) <= rangeX)
        {
            if(GameObject.sonic.isOnGround())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Choose an attack!
     * @return The next state
     */
    private int chooseAttack()
    {
        // Chosen state
        int attack = 0;
        // RND result
        int rnd;

        // scanZone is probed once per choice with scanRange, and only the second-phase tables read
        // it. Zone 0 favours dash, watch and patrol, while other zones favour shooting.
        scanZone = GimmickBase.zoneIndex(posX >> 6, posY >> 6, scanRange);
        
        // Attack with chance
        switch(lastState)
        {
            // After watching: the close strike (12) if the player is near. Otherwise a roll below
            // 45 dashes (7), 45 to 54 watches again (4), and 55 or more patrols (5).
            case 4:
            {
                if(isPlayerNear())
                {
                    attack = 12;
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 45)
                    {
                        // Dash
                        attack = 7;
                    }
                    else if(rnd >= 45 && rnd < 55)
                    {
                        attack = 4;
                    }
                    else if(rnd >= 55)
                    {
                        // Patrol
                        attack = 5;
                    }
                }
            }
            break;
            
            // After a first-phase patrol: the close strike if near, otherwise always watch again.
            case 6:
            {
                if(isPlayerNear())
                {
                    attack = 12;
                }
                else
                {
                    attack = 4;
                }
            }
            break;

            // After a landing or a strike, the roll ranges from 0 to 15: below 5 dashes, 5 to 9
            // watches, and 10 or more patrols.
            case 11:
            case 12:
            {
                if(isPlayerNear())
                {
                    attack = 12;
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 15);

                    if(rnd >= 0 && rnd < 5)
                    {
                        attack = 7;
                    }
                    else if(rnd >= 5 && rnd < 10)
                    {
                        attack = 4;
                    }
                    else if(rnd >= 10)
                    {
                        attack = 5;
                    }
                }
            }
            break;

            // After a first-phase get-up: the close strike if near, otherwise a roll below 50
            // dashes and the rest patrol; watching is not offered.
            case 15:
            {
                if(isPlayerNear())
                {
                    attack = 12;
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 50)
                    {
                        attack = 7;
                    }
                    else if(rnd >= 50)
                    {
                        attack = 5;
                    }
                }
            }
            break;

            // After a first-phase grab: the close strike if near, otherwise a roll below 25
            // dashes, 25 to 29 watches, and 30 or more patrols.
            case 18:
            {
                if(isPlayerNear())
                {
                    attack = 12;
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 25)
                    {
                        attack = 7;
                    }
                    else if(rnd >= 25 && rnd < 30)
                    {
                        attack = 4;
                    }
                    else if(rnd >= 30)
                    {
                        attack = 5;
                    }
                }
            }
            break;

            // Second-phase tables never pick the close strike. After watching in zone 0: below 45
            // dashes (23), 45 to 54 watches (19), and the rest patrol (21). In other zones: below
            // 12 dashes, 12 to 24 patrols, and 25 or more shoots (28).
            case 19:
            {
                if(scanZone == 0)
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 45)
                    {
                        attack = 23;
                    }
                    else if(rnd >= 45 && rnd < 55)
                    {
                        attack = 19;
                    }
                    else if(rnd >= 55)
                    {
                        attack = 21;
                    }
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 12)
                    {
                        attack = 23;
                    }
                    else if(rnd >= 12 && rnd < 25)
                    {
                        attack = 21;
                    }
                    else if(rnd >= 25)
                    {
                        // Shoot
                        attack = 28;
                    }
                }
            }
            break;

            // After a second-phase patrol, the boss always watches again.
            case 22:
            {
                attack = 19;
            }
            break;

            // After a second-phase landing in zone 0, the roll ranges from 0 to 15 as in the first
            // phase. Elsewhere a shot wins from 25 upward, and the small 15 to 16 band watches.
            case 27:
            {
                if(scanZone == 0)
                {
                    rnd = RandomUtil.nextInRange(0, 15);

                    if(rnd >= 0 && rnd < 5)
                    {
                        attack = 23;
                    }
                    else if(rnd >= 5 && rnd < 10)
                    {
                        attack = 19;
                    }
                    else if(rnd >= 10)
                    {
                        attack = 21;
                    }
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 15)
                    {
                        attack = 23;
                    }
                    else if(rnd >= 15 && rnd < 17)
                    {
                        attack = 19;
                    }
                    else if(rnd >= 17 && rnd < 25)
                    {
                        attack = 21;
                    }
                    else if(rnd >= 25)
                    {
                        attack = 28;
                    }
                }
            }
            break;

            // After a shot in other zones, shooting again takes everything from 20 upward.
            case 29:
            {
                if(scanZone == 0)
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 45)
                    {
                        attack = 23;
                    }
                    else if(rnd >= 45 && rnd < 55)
                    {
                        attack = 19;
                    }
                    else if(rnd >= 55)
                    {
                        attack = 21;
                    }
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 10)
                    {
                        attack = 23; 
                    }
                    else if(rnd >= 10 && rnd < 20)
                    {
                        attack = 21;
                    }
                    else if(rnd >= 20)
                    {
                        attack = 28;
                    }
                }
            }
            break;

            // Reached both after a second-phase get-up and at the phase switch: zone 0 splits
            // between dash and patrol at 50, and other zones add a shot from 50 upward.
            case 32:
            {
                if(scanZone == 0)
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 50)
                    {
                        attack = 23;
                    }
                    else if(rnd >= 50)
                    {
                        attack = 21;
                    }
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if((rnd >= 0 && rnd < 25))
                    {
                        attack = 23;
                    }
                    else if(rnd >= 25 && rnd < 50)
                    {
                        attack = 21;
                    }
                    else if(rnd >= 50)
                    {
                        attack = 28;
                    }
                }
            }
            break;

            // After a second-phase grab: zone 0 favours patrol from 30 upward, and other zones
            // shoot from 25 upward.
            case 35:
            {
                if(scanZone == 0)
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 25)
                    {
                        attack = 23;
                    }
                    else if(rnd >= 25 && rnd < 30)
                    {
                        attack = 19;
                    }
                    else if(rnd >= 30)
                    {
                        attack = 21;
                    }
                }
                else
                {
                    rnd = RandomUtil.nextInRange(0, 100);

                    if(rnd >= 0 && rnd < 12)
                    {
                        attack = 23;
                    }
                    else if(rnd >= 12 && rnd < 25)
                    {
                        attack = 21;
                    }
                    else if(rnd >= 25)
                    {
                        attack = 28;
                    }
                }
            }
            break;
        }

        // The first attacks are fixed
        if(openingCount < 3)
        {
            // The first three choices of the fight ignore the tables: the close strike if the
            // player is near, otherwise a dash. openingCount grows on every call, so this only
            // covers the opening choices after the intro.
            openingCount++;

            if(isPlayerNear())
            {
                attack = 12;
            }
            else
            {
                attack = 7;
            }
        }
        
        // Start the chosen attack
        switch(attack)
        {
            // Watching (4) restarts the idle animation, 2 when enraged and 1 otherwise, facing the
            // player.
            case 4:
            {
                setAnim(bossAnim, enraged ? 2 : 1, true);
                
                // Update hitbox
                hitWidth = 1024;
                hitHeight = 1664;
            }
            break;

            // Patrol towards the center
            case 5:
            {
                // Patrol setup: xDelta becomes the offset from the room center and patrolSpeed is
                // signed toward the center. For example, a boss left of center gets xDelta < 0 and
                // a positive speed, so it walks right through the center to maxX. The animation
                // faces by xDelta, not by the player.
                xDelta = posX - centerX;

                if(centerX > posX)
                {
                    if(patrolSpeed < 0)
                    {
                        patrolSpeed = - patrolSpeed;
                    }
                }
                else if(patrolSpeed > 0)
                {
                    patrolSpeed = - patrolSpeed;
                }

                setAnimFacing(bossAnim, enraged ? 9 : 4, true, xDelta);
                
                // Update hitbox
                hitWidth = 1536;
                hitHeight = 1536;
            }
            break;

            // Rise for a dash
            case 7:
            {
                // A dash begins with the same animation that state 5 uses before a patrol, and
                // state 7 then rises toward lowY.
                setAnim(bossAnim, enraged ? 8 : 3, true);
                
                // Update hitbox
                hitWidth = 1536;
                hitHeight = 1536;
                
                // Clearing the shield's player-on flag before the rise keeps an earlier contact
                // from counting once the dash enables the platform.
                Platform.setPlayerOn(false);
            }
            break;

            // Close attack
            case 12:
            {
                // The strike animation does not loop, so state 12 can wait for it to end.
                setAnim(bossAnim, 18, false);
                
                // Update hitbox
                hitWidth = 1536;
                hitHeight = 1920;
            }
            break;

            // Second-phase watching uses idle animation 20 when enraged and 19 otherwise.
            case 19:
            {
                setAnim(bossAnim, enraged ? 20 : 19, true);
                
                // Update hitbox
                hitWidth = 1024;
                hitHeight = 1664;
            }
            break;

            // Patrol towards the center
            case 21:
            {
                // Same patrol setup as case 5, with the second-phase animations.
                xDelta = posX - centerX;

                if(centerX > posX)
                {
                    if(patrolSpeed < 0)
                    {
                        patrolSpeed = - patrolSpeed;
                    }
                }
                else if(patrolSpeed > 0)
                {
                    patrolSpeed = - patrolSpeed;
                }

                setAnimFacing(bossAnim, enraged ? 27 : 22, true, xDelta);
                
                // Update hitbox
                hitWidth = 1536;
                hitHeight = 1536;
            }
            break;

            // Rise for a dash
            case 23:
            {
                // The second-phase rise starts with the animation that state 21 also uses before
                // its patrol.
                setAnim(bossAnim, enraged ? 26 : 21, true);
                
                // Update hitbox
                hitWidth = 1536;
                hitHeight = 1536;
                
                Platform.setPlayerOn(false);
            }
            break;

            // Shoot
            case 28:
            {
                // The shot wind-up does not loop, so state 28 can wait for it to end before
                // firing.
                setAnim(bossAnim, enraged ? 38 : 36, false);
                
                // Update hitbox
                hitWidth = 1024;
                hitHeight = 1664;
            }
            break;
        }

        // The returned attack number is the state update runs from the next frame on.
        return attack;
    }

    /**
     * Move by the knockback speed unless that leaves the camera view
     */
    private void handleHSpeed()
    {
        // The step is skipped entirely, not clamped, when it would bring the boss within
        // edgeMargin (1536 units) of either view edge. Since + binds before <<, the camera sum is
        // shifted into fixed-point units as a whole.
        if(posX + xSpeed + edgeMargin >= MapCamera.getPosition().x + MapCamera.VIEW_WIDTH << 6)
        {
            // Stay at the right edge
        }
        else if(posX + xSpeed - edgeMargin <= MapCamera.getPosition().x << 6)
        {
            // Stay at the left edge
        }
        else
        {
            posX += xSpeed;
        }
    }
    
    /**
     * Move while knocked back
     */
    private void xJump()
    {
        // Horizontal motion goes through the view check while vertical speed gains gravity each
        // frame, so the arc starts upward from takeHit's ySpeed and then falls back.
        handleHSpeed();
        
        ySpeed += GameObject.gravity;
        posY += ySpeed;
    }
    
    /**
     * Boss drawing
     * @param g Graphics to draw on
     */
    @Override
    public final void draw(GraphicsContext g)
    {
        if(done)
        {
            return;
        }
        
        // The boss sprite is drawn only until it breaks into debris.
        if(state < 39)
        {
            GameObject.drawAnimation(g, bossAnim, posX, posY);
        }
        
        // The explosion animation shows during the phase-changing knockback (hitsLeft 4, states
        // 13-15) and during the defeat fall and wait (hitsLeft 0, states 36-37), at the
        // ground-clamped spot worked out in update.
        if((hitsLeft == 4 && state >= 13 && state <= 15) ||
                (hitsLeft == 0 && state >= 36) && state <= 37)
        {
            GameObject.drawAnimation(g, boomAnim, boomX, boomY);
        }
        
        // Explosion rendering
        if(boomEffect != null)
        {
            // Once the explosion effect exists, it is drawn here every frame.
            boomEffect.draw(g);
        }
        
        // Rendering of debris
        if(state == 39)
        {
            // Debris reuses bossAnim, switching it to animation 41 + i before each piece; from
            // state 39 on, the boss itself is no longer drawn with it.
            for(int i = 0; i < debris.length; i++)
            {
                // Set debris animation
                bossAnim.setAnimation(41 + i);
                // Draw it
                GameObject.drawAnimation(g, bossAnim, debris[i][0], debris[i][1]);
            }
        }
        
        // Boss after - render pod
        if(state == 40)
        {
            // The pod is drawn at the boss's position, which state 40 moves during the flight.
            GameObject.drawAnimation(g, podAnim, posX, posY);
            // The face is drawn 1664 units above the pod's anchor.
            GameObject.drawAnimation(g, faceAnim, posX, posY - 832 * 2);
        }
        
        // Draw platform
        shield.draw(g);
        
        // Render debug
        drawBounds(g);
    }
    
    /**
     * Set an animation facing the player
     * @param spr Animator of boss
     * @param id ID of animation
     * @param loop Loop the animation?
     */
    private void setAnim(SpriteAnimator spr, int id, boolean loop)
    {
        // Faces the player. When the player is to the right, the sprite is mirrored and moveSpeed
        // and dashSpeed are made positive; otherwise it is unmirrored and both are made negative.
        // Because of this, every call also sets the dash direction.
        if(GameObject.sonic.posX > posX)
        {
            spr.setAnimation(id);
            spr.setTransform(Sprite.TRANS_MIRROR);
            spr.loop = loop;
            
            if(moveSpeed < 0)
            {
                moveSpeed = - moveSpeed;
            }
            
            if(dashSpeed < 0)
            {
                dashSpeed = - dashSpeed;
            }
        }
        else
        {
            spr.setAnimation(id);
            spr.setTransform(Sprite.TRANS_NONE);
            spr.loop = loop;
            
            if(moveSpeed > 0)
            {
                moveSpeed = - moveSpeed;
            }
            
            if(dashSpeed > 0)
            {
                dashSpeed = - dashSpeed;
            }
        }
    }
    
    /**
     * Set an animation facing by the sign of a distance
     * @param spr Animator of boss
     * @param id ID of animation
     * @param loop Loop the animation?
     * @param dir Distance deciding the facing
     */
    private void setAnimFacing(SpriteAnimator spr, int id, boolean loop, int dir)
    {
        // Works like setAnim but faces by the sign of dir. A negative dir, such as a room center
        // to the boss's right, gives the mirrored look that setAnim uses for a player on the
        // right.
        if(dir < 0)
        {
            spr.setAnimation(id);
            spr.setTransform(Sprite.TRANS_MIRROR);
            spr.loop = loop;
            
            if(moveSpeed < 0)
            {
                moveSpeed = - moveSpeed;
            }
            
            if(dashSpeed < 0)
            {
                dashSpeed = - dashSpeed;
            }
        }
        else
        {
            spr.setAnimation(id);
            spr.setTransform(Sprite.TRANS_NONE);
            spr.loop = loop;
            
            if(moveSpeed > 0)
            {
                moveSpeed = - moveSpeed;
            }
            
            if(dashSpeed > 0)
            {
                dashSpeed = - dashSpeed;
            }
        }
    }
    
    /**
     * Set an animation without changing its facing
     * @param spr Animator of boss
     * @param id ID of animation
     * @param loop Loop the animation?
     */
    private void setAnimLoop(SpriteAnimator spr, int id, boolean loop)
    {
        // Keeps the current mirror setting, so a change in the middle of a sequence cannot flip
        // the sprite, but still re-signs both speeds by the player's side.
        spr.setAnimation(id);
        spr.loop = loop;
        
        if(GameObject.sonic.posX > posX)
        {
            if(moveSpeed < 0)
            {
                moveSpeed = - moveSpeed;
            }
            
            if(dashSpeed < 0)
            {
                dashSpeed = - dashSpeed;
            }
        }
        else
        {
            if(moveSpeed > 0)
            {
                moveSpeed = - moveSpeed;
            }
            
            if(dashSpeed > 0)
            {
                dashSpeed = - dashSpeed;
            }
        }
    }
    
    /**
     * Apply new hitbox
     * @param hx X of the boss
     * @param hy Y of the boss
     */
    @Override
    public final void updateBounds(final int hx, final int hy)
    {
        // During dashes the box sits toward the front instead of being centered. Its horizontal
        // origin is hx - 1408 for a leftward dash (xDelta > 0) and hx + 448 for a rightward one,
        // with its top at hy - hitHeight.
        if(state == 8 ||
                state == 24)
        {
            // Dashing
            if(xDelta > 0)
            {
                bounds.setAround(hx - 1408, hy - hitHeight, hitWidth, hitHeight);
            }
            else
            {
                bounds.setAround(hx + 448, hy - hitHeight, hitWidth, hitHeight);
            }
        }
        else
        {
            // Otherwise the box is centered on hx with hy as its bottom edge; for example, a width
            // of 1536 gives an origin of hx - 768.
            bounds.setAround(hx - (hitWidth >> 1), hy - hitHeight, hitWidth, hitHeight);
        }
    }
    
    /**
     * Free memory resources
     */
    @Override
    public final void release()
    {
        // Drops this instance's animators, effect and shield reference; the shared animation sets
        // stay until clearStatics.
        bossAnim = null;
        boomAnim = null;
        podAnim = null;
        faceAnim = null;
        boomEffect = null;
        shield = null;
    }
}
