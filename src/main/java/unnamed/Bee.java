/*
 * Patrols between its spawn x and spawn x plus sizeHint, reversing at each end, and while not
 * active may stop to shoot one bullet per patrol leg at the player. update runs a two-state
 * machine: state 0 moves the bee and checks zone, vertical distance, slope and heading. When all
 * of these hold, it plays the attack animation, stores a velocity aimed at the player and switches
 * to state 1. State 1 waits for that animation to end, spawns a bullet of bulletType and returns
 * to state 0. The animation sheet is static and shared by all bees.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 Enemy that patrols horizontally and shoots bullets at the player.
 */
public final class Bee extends GimmickBase
{
    /**
     * Signed step added to posX each update; its sign is the heading and flips at each end of the
     * range.
     */
    private int speed = 192;
    /**
     * The patrol range is fixed at construction, from the spawn x to spawn x plus sizeHint.
     */
    private int startX, endX;
    
    private static AnimationLoader animation;
    private int state;
    
    private int zone;
    
    /**
     * Passed to zoneIndexRect with the bee position shifted right by 6; a shot is only considered
     * when it returns zone 0.
     */
    private int sightWidth = 128, sightHeight = 108;
    /**
     * Angle limits for isSlopeInRange; the sums evaluate to 36 and 373.
     */
    private int minSlope = 38 - 2, maxSlope = 337 + 36;
    /**
     * The bullet velocity is stored when the attack starts and used when the bullet spawns, so the
     * shot aims at where the player was at the start of the animation.
     */
    private int chaseVelX = 0, chaseVelY = 0;
    
    /**
     * Set after a shot and cleared at each turn-around, which limits the bee to one shot per
     * patrol leg.
     */
    private boolean justAttacked = false;
    
    private int bulletType;
    
    /**
     * Drops the shared sheet; the next bee constructed reloads it.
     */
    public static void clearAnimation() {
        animation = null;
    }
    
    public Bee( int type, int ptX, int ptY, int iLeft, int iTop, int width, int height)  {
        super( type, ptX, ptY, iLeft, iTop, width, height);
        
        startX = posX;
        endX = posX + sizeHint;
        
        if( animation==null) {
            animation = new AnimationLoader("/animation/bee");
        }
        
        sprite = animation.createAnimator( 1, true, Sprite.TRANS_NONE);
        
        // The constructor's type doubles as the object type passed to StageObject.spawn for the
        // bullet.
        bulletType = type;
    }
    
    public final void update() {
        
        // While active the bee neither moves nor attacks, and draw also returns early.
        if( active) {
            return; // do not move in active position
        }
        
        // can launch bullet onto the player
        
        zone = zoneIndexRect( posX >> 6, posY >> 6, sightWidth, sightHeight);
        
        // The old position is kept so that moveSegment gets both ends of this frame's move.
        int oldX = posX;
        int oldY = posY;
        
        switch( state) {
            
            case 0: // move horizontally
            
                if( speed > 0) { // move to the right
                    posX += speed;
                    sprite.setAnimation( 0);
                    sprite.setTransform( Sprite.TRANS_MIRROR);
                    sprite.loop = true;
                    
                    // Overshoot is clamped to the end, the heading is reversed and the non-looping
                    // animation 1 is started; e.g. with startX 0, sizeHint 1000 and speed 192, the
                    // sixth step reaches 1152, which is clamped to 1000, and speed becomes -192.
                    if( posX >= endX) {
                        posX = endX;
                        speed = -speed;
                        sprite.setAnimation( 1);
                        sprite.setTransform( Sprite.TRANS_NONE);
                        sprite.loop = false;
                        
                        justAttacked = false;
                    }
                    
                }
                else {
                    posX += speed;
                    sprite.setAnimation( 0);
                    sprite.setTransform( Sprite.TRANS_NONE);
                    sprite.loop = true;
                    
                    // The same turn-around happens at the left end, clamping to startX.
                    if( posX <= startX) {
                        posX = startX;
                        speed = -speed;
                        
                        sprite.setAnimation( 1);
                        sprite.setTransform( Sprite.TRANS_NONE);
                        sprite.loop = false;
                        
                        justAttacked = false;
                    }
                }
                
                
                // Shooting needs zone 0, a player y more than 24 * 64 beyond the bee's, no shot
                // yet on this leg, a slope in range and a heading toward the player; if the x
                // positions are equal, neither inner branch fires.
                if( zone==0 && posY + 24 * 64 < GameObject.sonic.getPosY() && !justAttacked && isSlopeInRange( posX>>6, posY>>6, minSlope, maxSlope) && isFacingPlayer()) {
                        
                    if( posX < GameObject.sonic.getPosX()) { // player is at the right
                        
                        if( speed > 0) { // moving right

                            sprite.setAnimation( 2);
                            sprite.setTransform( Sprite.TRANS_MIRROR);
                            sprite.loop = false;
                            
                            state = 1; // queue bullet
                            
                            // The velocity is one twentieth of the offset to the player, truncated
                            // toward zero; e.g. offsets of 2000 in x and 1280 in y give 100 and 64
                            // per step.
                            chaseVelX = -( posX - GameObject.sonic.getPosX()) / 20;
                            chaseVelY = -( posY - GameObject.sonic.getPosY()) / 20;
                        }
                    }
                    else if( posX > GameObject.sonic.getPosX()) { // player is at the leftside
                        
                        if( speed < 0) {
                            sprite.setAnimation( 2);
                            sprite.setTransform( Sprite.TRANS_NONE);
                            sprite.loop = false;
                            
                            state = 1; // queue bullet
                            
                            chaseVelX = -( posX - GameObject.sonic.getPosX()) / 20;
                            chaseVelY = -( posY - GameObject.sonic.getPosY()) / 20;
                        }
                    }
                }
                
                moveSegment( oldX, oldY, posX, posY);
                break;
                
            case 1: // attack sequence
                
                // sprite.ended marks the end of the non-looping attack animation; until then the
                // bee holds its position. The bullet then appears 12 * 64 below the bee.
                if( sprite.ended) {
                    
                    // now shoot bullet
                    StageObject.spawn( bulletType, posX, posY + 12 * 64, chaseVelX, chaseVelY);
                    
                    state = 0;
                    
                    justAttacked = true;
                }
                
                moveSegment( oldX, oldY, posX, posY);
                break;
        }
    }
    
    /**
     * True only when the player's x lies on the side the bee is heading toward; false when both x
     * values are equal.
     */
    private boolean isFacingPlayer() {
        if( (posX > GameObject.sonic.posX && speed < 0)|| (posX < GameObject.sonic.posX && speed > 0)) // heading toward the player
            return true;
        
        return false;
    }
    
    public final void draw( GraphicsContext _graphics) {
        
        if( active) return; // not drwing
        
        drawAnimation( _graphics, sprite);
        drawBounds( _graphics);
    }
    
    public final void updateBounds( int _x, int _y) {
        // A 24 * 64 square centred on the point.
        bounds.setAround( _x - 12 * 64, _y - 12 * 64, 24 * 64, 24 * 64);
    }
}
