/*
 * A boss run by a state machine that update steps once per frame. State -1 waits for the player to
 * pass a trigger x and then locks the camera. State 0 drops the boat to the ground, and states 1
 * to 4 play a wind-up. States 5 to 8 repeat a rest, crouch, jump and land cycle, gated by the
 * Spring3 tail's launched flag. State 9 bounces the wreck under an explosion, and state 10 flies
 * an escape pod off screen. Each hit lowers hitsLeft from 8, which shortens the rests and jumps;
 * from 4 hits left, a charge jump enters the rotation through attackIndex.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BoatBoss extends ActorBase {

    /**
     * maxX and minX bound the airborne x; the constructor sets them to the camera limits shifted
     * left by 6, for example rightLimit 9484 << 6 = 606976.
     */
    private int maxX;
    private int minX;

    private int startY = -384;

    private static AnimationLoader boatAnim;
    private static AnimationLoader boatFaceAnim;
    private static AnimationLoader podAnim;
    private static AnimationLoader podFaceAnim;
    private SpriteAnimator boatSprite;
    private SpriteAnimator boatFaceSprite;
    private SpriteAnimator podSprite;
    private SpriteAnimator podFaceSprite;
    /**
     * Damage counter: it reaches 0 after 8 hits, and update then starts the death sequence.
     */
    private int hitsLeft = 8;

    /**
     * The constructor lifts the boat this far above its placed position (16640 >> 6 is 260
     * pixels), so state 0 drops it into place.
     */
    private int riseOffset = 16640;
    private int state;
    private int faceState;
    private int boatState;
    private int animMode;
    private int sideSpeed = 0;
    private int verticalSpeed = 0;
    private int jumpFactor = 19;
    /**
     * The division runs before the multiplication, so an odd gravity is rounded toward zero before
     * it is scaled; update recomputes this every frame from jumpFactor.
     */
    private int jumpSpeed = -GameObject.gravity / 2 * 19;

    private int chargeJumpSpeed = -2600;

    private Spring3 tail;
    private int bobOffset;
    private int tailOffset;
    private boolean deathStarted;
    private int bounceCount;
    private int frameCounter;
    private int restFrames = 5;
    private int maxSide = 4096;
    private int faceFrame;
    private int boatFrame;

    private BoomEffect explosion;

    private int explosionOffset = 1088;

    private int retreatSpeed = 512;
    private int savedY;
    private int savedX;

    private int distanceLimit = 4096;

    private int escapePhase;

    /**
     * These are static, so each constructor overwrites them for every instance, choosing one set
     * for stage 5 and another for all other stages.
     */
    private static int phaseOneTrigger;
    private static int leftLimit;
    private static int rightLimit;
    private static int introY;
    private static int startX;

    private boolean introDone = false;
    private int introTimer = 0;

    private int armTimer;

    private int waitCount = 0;

    private int hoverTimer = 0;
    private boolean aimed = false;

    /**
     * -1 means no charge rotation yet; the first hit that leaves 4 sets it to 0, and each landing
     * after that cycles it 0, 1, 2, 3, 0.
     */
    private int attackIndex = -1;
    private int maxAttackIndex = 3;

    public static void clearAnimations() {
        boatAnim = null;
        boatFaceAnim = null;
        podAnim = null;
        podFaceAnim = null;
    }

    public BoatBoss(int type, int x, int y, int iLeft, int iTop, int width, int height) {
        super(type, x, y, iLeft, iTop, width, height);

        posX -= tileLeft * 8;
        posY -= tileTop * 8;

        int stage = StageManager.getStageLevel();

        if (stage == 5) {
            phaseOneTrigger = 591616;
            leftLimit = 9184;
            rightLimit = 9484;
            introY = 1136;
            startX = 603136;
        } else {
            phaseOneTrigger = 561152;
            leftLimit = 8708;
            rightLimit = 9008;
            introY = 1430;
            startX = 572672;
        }

        // Camera limits are in pixels, while positions use 64 units per pixel, as the >> 6 shifts
        // elsewhere show.
        this.maxX = rightLimit << 6;
        this.minX = leftLimit << 6;

        updateBounds(posX, posY);

        if (boatAnim == null) {
            boatAnim = new AnimationLoader("/animation/boss2_boat");
        }
        boatSprite = boatAnim.createAnimator(0, true, Sprite.TRANS_NONE);

        if (boatFaceAnim == null) {
            boatFaceAnim = new AnimationLoader("/animation/boss2_face");
        }
        boatFaceSprite = boatFaceAnim.createAnimator(0, true, Sprite.TRANS_NONE);

        if (podAnim == null) {
            podAnim = new AnimationLoader("/animation/pod_boat");
        }
        podSprite = podAnim.createAnimator(0, true, Sprite.TRANS_NONE);

        if (podFaceAnim == null) {
            podFaceAnim = new AnimationLoader("/animation/pod_face");
        }
        podFaceSprite = podFaceAnim.createAnimator(4, true, Sprite.TRANS_NONE);

        // Applied after updateBounds, so the first bounds use the unlifted position until update
        // recomputes them.
        posY -= riseOffset;

        tail = new Spring3(32, x, y, iLeft, iTop, width, height);
        // The tail is placed in the bucket separately, but update moves it each frame with moveTo.
        GameObject.addToBucket(tail, x, y);

        deathStarted = false;

        state = -1;
        attackIndex = -1;
    }

    @Override
    public final void onPlayerTouch(Sonic actor, int side) {
        if (done) return;

        if (actor == GameObject.sonic) {
            // Touches count only from state 5 on, so the player cannot hit or be hurt by the boss
            // during the intro or the wind-up.
            if (state > 4) {
                if (GameObject.sonic.isAttacking()) {
                    // faceState 2 blocks a second hit until advanceFaces clears it after nine
                    // calls, so one contact cannot remove several hits.
                    if (hitsLeft > 0 && faceState != 2) {
                        hitsLeft--;

                        if (hitsLeft == 4) {
                            attackIndex = 0;
                        }

                        GameObject.sonic.bounceOff();
                        faceState = 2;
                        boatState = 1;
                        SoundManager.getInstance().play(12);
                    }
                    return;
                }

                // The player is not hurt during death, during the escape, or while boatState 1
                // still shows a recent hit.
                if (state != 9 && state != 10 && boatState != 1) {
                    GameObject.sonic.hurt();
                    faceState = 1;
                }
            }
        }
    }

    @Override
    public final void update() {
        if (done) return;

        bobOffset = tail.getOffset();
        int oldX = this.posX;
        int oldY = this.posY;

        // This runs once: deathStarted stops the setup from repeating while state 9 plays out.
        if (hitsLeft == 0 && !deathStarted) {
            state = 9;
            tail.released = true;
            // The wreck snaps to the ground, lifted by the last tail offset recorded while
            // airborne.
            this.posY = findGroundY(this.posX, this.posY) - tailOffset;

            explosion = new BoomEffect(23, this.posX >> 6, this.posY >> 6, 0, 0, 0, 0);
            GameObject.addToBucket(explosion, this.posX >> 6, this.posY >> 6);

            deathStarted = true;
            verticalSpeed = 0;

            SoundManager.getInstance().play(10);

            // lock the camera to the current view
            int left = MapCamera.getPosition().x;
            int right = left + MapCamera.VIEW_WIDTH;

            MapCamera.setLeftBound(left);
            MapCamera.setRightBound(right);
        }

        if (state > 4) {
            tail.armed = true;
        }

        // Difficulty rises as hits land; for example, 2 hits left gives a 6-frame rest and
        // jumpFactor 14, and at 0 hits the values from 1 hit remain. The first update replaces the
        // initial restFrames of 5 with 8.
        if (hitsLeft >= 5) {
            restFrames = 8;
            jumpFactor = 19;
        } else if (hitsLeft == 4 || hitsLeft == 3) {
            restFrames = 7;
            jumpFactor = 16;
        } else if (hitsLeft == 2) {
            restFrames = 6;
            jumpFactor = 14;
        } else if (hitsLeft == 1) {
            restFrames = 5;
            jumpFactor = 12;
        }

        jumpSpeed = -GameObject.gravity / 2 * jumpFactor;

        switch (state) {
            case -1:
                // introDone keeps the trigger from firing again, and active keeps the music and
                // camera setup from repeating if the boss is rebuilt after it was already set.
                if (GameObject.sonic.posX >= phaseOneTrigger && !introDone) {
                    if (!active) {
                        GameObject.bossBattle = true;
                        SoundManager.getInstance().playMusic(9, true);

                        MapCamera.setLeftBound(leftLimit);
                        MapCamera.setRightBound(rightLimit);

                        MapCamera.setTopBound(introY + ((MapCamera.VIEW_HEIGHT * 1) / 4));

                        active = true;
                    }
                    introDone = true;
                }

                if (introDone) {
                    // After the trigger, the timer counts up to 35 before the boat moves to startX
                    // and starts falling from its lifted height.
                    if (introTimer >= 35) {
                        state = 0;
                        this.posX = startX;
                    } else {
                        introTimer++;
                    }
                }
                break;

            case 0:
                verticalSpeed += GameObject.gravity;
                this.posY += verticalSpeed;

                // The ground check looks one step ahead, so the boat snaps onto the ground instead
                // of sinking into it.
                if (this.posY + verticalSpeed >= findGroundY(this.posX, this.posY)) {
                    this.posY = findGroundY(this.posX, this.posY);
                    state = 1;
                    animMode = 2;

                    tail.launch(2, false);
                }
                break;

            case 1:
                if (tail.launched) {
                    state = 2;
                    animMode = 1;

                    tail.launch(1, true);
                }
                break;

            case 2:
                // The same armTimer is reset here and then reused by state 4 for another 16
                // frames.
                if (armTimer < 16) {
                    armTimer++;
                } else {
                    state = 3;
                    setFaceSprite(boatFaceSprite, 1, true);
                    armTimer = 0;
                }
                break;

            case 3:
                if (waitCount < 10) {
                    waitCount++;
                } else {
                    state = 4;
                    setFaceSprite(boatFaceSprite, 0, true);
                }
                break;

            case 4:
                if (armTimer < 16) {
                    armTimer++;
                } else {
                    state = 6;
                    animMode = 2;

                    tail.launch(2, false);

                    armTimer = 0;
                }

                setFaceSprite(boatSprite, boatState, true);
                setFaceSprite(boatFaceSprite, faceState, true);
                break;

            case 5:
                advanceFaces();
                // Waits restFrames updates on the ground before crouching for the next jump.
                if (frameCounter < restFrames) {
                    ++frameCounter;
                } else {
                    state = 6;
                    animMode = 2;

                    tail.launch(2, false);

                    frameCounter = 0;
                }

                setSprite(boatSprite, boatState, true);
                setSprite(boatFaceSprite, faceState, true);
                break;

            case 6:
                advanceFaces();
                if (tail.launched) {
                    state = 7;
                    animMode = 0;

                    tail.launch(0, true);

                    // A normal jump aims at the player. Within maxSide, the side speed is a fixed
                    // ±maxSide/jumpFactor (4096/19 = 215). Farther away it is dx/jumpFactor, so dx
                    // 9500 gives 500. A dx of exactly 0 keeps the previous sideSpeed.
                    if (!isCharging()) {
                        // jump towards the player, with a capped horizontal speed
                        if ((GameObject.sonic.posX - this.posX) <= maxSide && (GameObject.sonic.posX - this.posX) >= -maxSide) {
                            if ((GameObject.sonic.posX - this.posX) <= maxSide && (GameObject.sonic.posX - this.posX) > 0) {
                                sideSpeed = maxSide / jumpFactor;
                            } else if ((GameObject.sonic.posX - this.posX) >= -maxSide && (GameObject.sonic.posX - this.posX) < 0) {
                                sideSpeed = -maxSide / jumpFactor;
                            }
                        } else {
                            sideSpeed = ((GameObject.sonic.posX - this.posX) / jumpFactor);
                        }

                        verticalSpeed = jumpSpeed;
                    } else {
                        sideSpeed = 0;
                        verticalSpeed = chargeJumpSpeed;
                        aimed = false;
                    }
                }

                setFaceSprite(boatSprite, boatState, true);
                setFaceSprite(boatFaceSprite, faceState, true);
                break;

            case 7:
                advanceFaces();

                if (this.posY + verticalSpeed > findGroundY(this.posX, this.posY)) {
                    this.posY = findGroundY(this.posX, this.posY);
                    state = 8;
                    animMode = 2;
                    tail.launch(2, false);

                    // A charge landing shakes the camera and hurts the player only when their y
                    // equals the ground height at their x.
                    if (isCharging()) {
                        MapCamera.setShakeTime(8);
                    }

                    if (isCharging() && (GameObject.sonic.posY == findGroundY(GameObject.sonic.posX, GameObject.sonic.posY))) {
                        GameObject.sonic.hurt();
                        faceState = 1;
                    }

                    // attackIndex advances only after the fourth hit; the landing that moves it
                    // from 3 back to 0 makes the next jump a charge, so every fourth jump is a
                    // charge.
                    if (hitsLeft < 5) {
                        if (attackIndex < maxAttackIndex) {
                            ++attackIndex;
                        } else {
                            attackIndex = 0;
                        }
                    }
                } else {
                    // Horizontal motion is clamped to the minX..maxX arena.
                    if (this.posX + sideSpeed >= maxX) {
                        this.posX = maxX;
                    } else if (this.posX + sideSpeed <= this.minX) {
                        this.posX = this.minX;
                    } else {
                        this.posX += sideSpeed;
                    }

                    // While a charge is above the top of the view, y stops changing for 35
                    // updates; the boat then jumps to the player's x and starts falling at double
                    // gravity.
                    if (isChargingAboveView() && !aimed) {
                        if (hoverTimer < 34) {
                            ++hoverTimer;
                        } else {
                            this.posX = GameObject.sonic.posX;
                            verticalSpeed = 0;
                            verticalSpeed += GameObject.gravity * 2;

                            aimed = true;
                        }
                    } else {
                        verticalSpeed += GameObject.gravity;
                        this.posY += verticalSpeed;
                        // Leaving the hover branch resets the count, so a later charge waits the
                        // full time again.
                        hoverTimer = 0;
                    }

                    // Recorded every airborne frame so the death setup can lift the wreck by the
                    // last value.
                    tailOffset = tail.getOffset();
                }

                setSprite(boatSprite, boatState, true);
                setSprite(boatFaceSprite, faceState, true);
                break;

            case 8:
                advanceFaces();

                // Once the landing tail motion finishes, the cycle returns to the rest in state 5.
                if (tail.launched) {
                    state = 5;
                    animMode = 1;
                    tail.launch(1, true);
                }

                setSprite(boatSprite, boatState, true);
                setSprite(boatFaceSprite, faceState, true);
                break;

            case 9:
                advanceFaces();
                // The explosion follows the wreck, 1088 units (17 pixels) above it.
                explosion.setOrigin(this.posX, this.posY - explosionOffset);

                bobOffset = 0;

                // The wreck bounces twice, at -640 and then -320, and stops falling after the
                // third ground contact.
                if (this.posY + verticalSpeed > findGroundY(this.posX, this.posY) && bounceCount == 0) {
                    this.posY = findGroundY(this.posX, this.posY);
                    verticalSpeed = -640;
                    bounceCount = 1;
                } else if (this.posY + verticalSpeed > findGroundY(this.posX, this.posY) && bounceCount == 1) {
                    this.posY = findGroundY(this.posX, this.posY);
                    verticalSpeed = -320;
                    bounceCount = 2;
                } else if (this.posY + verticalSpeed > findGroundY(this.posX, this.posY) && bounceCount == 2) {
                    this.posY = findGroundY(this.posX, this.posY);
                    bounceCount = 3;
                } else if (bounceCount != 3) {
                    verticalSpeed += GameObject.gravity;

                    this.posY += verticalSpeed;
                }

                // When the explosion ends, the position is saved as the start of the escape, the
                // boss flag is cleared, 1000 points are added and the stage music returns.
                if (explosion.finished) {
                    state = 10;
                    savedY = this.posY;
                    savedX = this.posX;
                    frameCounter = 0;

                    GameObject.bossBattle = false;

                    Sonic.addScore1000();

                    SoundManager.getInstance().playMusic(StageManager.getStageBgm(), true);
                }

                setSprite(boatFaceSprite, faceState, true);
                break;

            case 10:
                bobOffset = 0;

                ++frameCounter;

                // After restFrames updates, the pod rises 512 units per frame until it is 4096
                // units (64 pixels) above savedY, which takes 8 frames.
                if (frameCounter >= restFrames && (this.posY >= savedY - distanceLimit)) {
                    this.posY -= retreatSpeed;
                }

                // escapePhase steps 1 to 3 each wait for a one-shot pod animation to end, first
                // unmirrored and then mirrored, before the looping flight animation starts.
                if (this.posY <= savedY - distanceLimit && escapePhase == 0) {
                    this.posY = savedY - distanceLimit;

                    podFaceSprite.setAnimation(0);
                    podSprite.setAnimation(1);
                    podSprite.loop = false;

                    escapePhase = 1;
                }

                if (escapePhase == 1 && podSprite.ended) {
                    podFaceSprite.setAnimation(0);
                    podFaceSprite.setTransform(Sprite.TRANS_MIRROR);
                    podFaceSprite.loop = true;

                    podSprite.setAnimation(1);
                    podSprite.setTransform(Sprite.TRANS_MIRROR);
                    podSprite.loop = false;

                    escapePhase = 2;
                }

                if (escapePhase == 2 && podSprite.ended) {
                    podSprite.setAnimation(0);
                    podSprite.setTransform(Sprite.TRANS_MIRROR);
                    podSprite.loop = true;

                    escapePhase = 3;
                }

                if (escapePhase == 3 || escapePhase == 4) {
                    this.posX += retreatSpeed;
                }

                // Once the pod is more than 4096 units right of savedX, a ClearMarker is placed at
                // the view's horizontal centre, converted back to position units, and the camera
                // freezes. Phase 4 keeps the pod moving.
                if ((this.posX - savedX) > distanceLimit && escapePhase == 3) {
                    GameObject.addToGrid(new ClearMarker((MapCamera.getPosition().x + (MapCamera.VIEW_WIDTH >> 1)) << 6, MapCamera.getPosition().y << 6));

                    MapCamera.setFrozen(true);
                    escapePhase = 4;
                }
                break;
        }

        // The tail follows the boat in the current animMode and is pressed only while boatState
        // shows a hit.
        tail.moveTo(this.posX, this.posY, animMode);
        tail.pressed = boatState == 1;

        updateBounds(this.posX, this.posY);

        // oldX and oldY were captured before any state logic, so moveSegment gets the full
        // movement of this frame.
        moveSegment(oldX, oldY, this.posX, this.posY);
    }

    private boolean isCharging() {
        // A charge is chosen only once at most 4 hits remain and the rotation sits at slot 0.
        if (hitsLeft < 5 && attackIndex == 0) {
            return true;
        }
        return false;
    }

    private boolean isChargingAboveView() {
        // Compares in pixels, since the camera position is in pixels.
        if (isCharging() && posY >> 6 < MapCamera.getPosition().y) {
            return true;
        }
        return false;
    }

    @Override
    public final void draw(GraphicsContext g) {
        if (done) return;

        // During the escape the pod replaces the boat; both faces are drawn 1664 units (26 pixels)
        // above the body, and the boat parts are lifted by bobOffset.
        if (state != 10) {
            GameObject.drawAnimation(g, boatSprite, posX, posY - bobOffset);

            GameObject.drawAnimation(g, boatFaceSprite, posX, (posY - 1664) - bobOffset);
        } else {
            GameObject.drawAnimation(g, podSprite, posX, posY);
            GameObject.drawAnimation(g, podFaceSprite, posX, posY - 1664);
        }

        drawBounds(g);

        // The tail is hidden once the boss is wrecked.
        if (state != 9 && state != 10) {
            tail.draw(g);
        }

        if (explosion != null) {
            explosion.draw(g);
        }
    }

    /**
     * Each temporary expression lasts nine calls: the frame counter rises from 0 to 8, and the
     * next call resets the state to 0.
     */
    private void advanceFaces() {
        if (faceState != 0) {
            if (faceFrame < 8) {
                faceFrame++;
            } else {
                faceState = 0;
                faceFrame = 0;
            }
        }

        if (boatState == 1) {
            if (boatFrame < 8) {
                boatFrame++;
            } else {
                boatState = 0;
                boatFrame = 0;
            }
        }
    }

    /**
     * Mirrors the sprite whenever the player is to the right of the boss, so the face turns toward
     * them.
     */
    private void setFaceSprite(SpriteAnimator sprite, int animation, boolean loop) {
        if (GameObject.sonic.getPosX() > this.posX) {
            sprite.setAnimation(animation);
            sprite.setTransform(Sprite.TRANS_MIRROR);
            sprite.loop = loop;
        } else {
            sprite.setAnimation(animation);
            sprite.setTransform(Sprite.TRANS_NONE);
            sprite.loop = loop;
        }
    }

    /**
     * Unlike setFaceSprite, this leaves the current transform in place.
     */
    private static void setSprite(SpriteAnimator sprite, int animation, boolean loop) {
        sprite.setAnimation(animation);
        sprite.loop = loop;
    }

    @Override
    public final void updateBounds(int x, int y) {
        // 3072 units wide centred on x, 2368 tall ending at y, lifted by the current bobOffset.
        bounds.setAround(x - 1536, y - 2368 - bobOffset, 3072, 2368);
    }

    /**
     * Only the per-instance animators are dropped; the shared loaders remain until
     * clearAnimations.
     */
    @Override
    public final void release() {
        boatSprite = null;
        boatFaceSprite = null;
        podSprite = null;
        podFaceSprite = null;
    }
}
