/*
 * Runs a stage boss as a phase machine that is updated once per frame. Phase 0 waits for the
 * player to reach the arena and fixes the camera range. Phases 1 to 4 patrol or follow the
 * companion Boss segments while taking hits, phase 5 plays the defeat fall with bouncing side
 * pieces, and phase 6 flies an escape pod away and places a ClearMarker. onPlayerTouch lowers
 * health and sets eggState and carState; update counts those states back to 0 and picks the phase
 * from health. The animation loaders are static and shared until clearCache drops them, and draw
 * picks sprites by phase.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Boss1 extends ActorBase {

    private int rightLimit;
    private int leftLimit;

    /**
     * Horizontal move per update, negative when moving left; its sign also picks mirroring in
     * setFacing. At 240 per update, the 32000-unit span between leftLimit and rightLimit takes
     * about 134 updates.
     */
    private int speed = -(160 * 3 / 2);


    /**
     * Loaded once and shared by all instances; the constructor reloads any loader that clearCache
     * set to null.
     */
    private static AnimationLoader carLoader;
    private static AnimationLoader eggLoader;
    private static AnimationLoader bodyLoader;

    private static AnimationLoader podBoatLoader;
    private static AnimationLoader podFaceLoader;

    private SpriteAnimator carSprite;
    private SpriteAnimator eggSprite;
    private SpriteAnimator bodySprite;

    private SpriteAnimator podBoatSprite;
    private SpriteAnimator podFaceSprite;
    /**
     * Hits left. Each hit while the player attacks removes one; health 1 switches the attack phase
     * and health 0 starts the defeat sequence.
     */
    private int health = 8;

    /**
     * Vertical gap between this actor and the point handed to boss.updateSegments in phases 1 to
     * 4; phase 3 adds it back to the returned point.
     */
    private int hoverHeight = 66 * 32;
    private int phase;
    /**
     * 0 is the resting value, 1 follows hurting the player and 2 follows a hit. While it is 2,
     * further hits are ignored, and update returns any non-zero value to 0 after the timer runs
     * out.
     */
    private int eggState;

    /**
     * Set to 1 by a hit; while it is 1, touching the boss does not hurt the player.
     */
    private int carState;

    /**
     * Rises to 8 while eggState is non-zero, and the next update resets both, so each egg state
     * lasts 9 updates.
     */
    private int eggTimer;

    private int carTimer;

    private Boss boss;

    private int[] bossPos = new int[2];

    private int bossSpeed = 5 * 64;

    private int jumpHeight = 36 * 32;

    private BoomEffect boomEffect;
    /**
     * Keeps the defeat setup in update from running more than once.
     */
    private boolean triggered;

    /**
     * Sideways drift of the falling body in phase 5: -150 or 150, following the sign of the
     * player's horizontal speed at defeat.
     */
    private int driftX = 0;
    private int fallVelocity = 0;
    /**
     * Ground contacts in phase 5. The first two relaunch the body with smaller upward speeds
     * (-450, then -300). From 2 on, the body stays down and the side pieces are no longer drawn.
     */
    private int bounceCount;

    /**
     * The two side pieces start 147456 units either side of the body and spread by sideStep on
     * each airborne update.
     */
    private int sideLeft;
    private int sideRight;
    private int sideY;

    private int sideStep;
    private int sideVelocity;

    private int landTimer;
    private int landDelay = 10;

    private int riseStep = 8 * 64;

    /**
     * Where the body settled when the boom effect finished; phase 6 measures both the rise and the
     * escape flight from this point.
     */
    private int landY;
    private int landX;
    private int escapeDistance = 80 * 64;

    /**
     * Pod step in phase 6: 0 while rising, 1 and 2 while playing one-shot pod animations, 3 while
     * flying away, and 4 after the ClearMarker is placed, while it keeps flying.
     */
    private int escapeState;

    private boolean alarmed = false;
    private int alarmCount = 0;

    /**
     * Drops the shared loaders so their animations can be freed; later instances load them again.
     */
    public static void clearCache() {
        carLoader = null;
        eggLoader = null;
        bodyLoader = null;

        podBoatLoader = null;
        podFaceLoader = null;
    }

    public Boss1(int t, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
        super(t, ptX, ptY, iLeft, iTop, width, height);
        // Shifts the spawn point by tileLeft*8 and tileTop*8 before the bounds are first placed.
        posX -= tileLeft * 8;
        posY -= tileTop * 8;
        rightLimit = 702336;
        leftLimit = 670336;

        updateBounds(posX, posY);
        if (carLoader == null) {
            carLoader = new AnimationLoader("/animation/boss1_car");
        }
        carSprite = carLoader.createAnimator(0, true, Sprite.TRANS_NONE);
        if (eggLoader == null) {
            eggLoader = new AnimationLoader("/animation/boss1_egg");
        }
        eggSprite = eggLoader.createAnimator(0, true, Sprite.TRANS_NONE);
        if (bodyLoader == null) {
            bodyLoader = new AnimationLoader("/animation/boss1_body");
        }

        bodySprite = bodyLoader.createAnimator(2, true, Sprite.TRANS_NONE);

        if (podBoatLoader == null) {
            podBoatLoader = new AnimationLoader("/animation/pod_boat");
        }
        podBoatSprite = podBoatLoader.createAnimator(0, true, Sprite.TRANS_NONE);

        if (podFaceLoader == null) {
            podFaceLoader = new AnimationLoader("/animation/pod_face");
        }
        podFaceSprite = podFaceLoader.createAnimator(4, true, Sprite.TRANS_NONE);
        // The companion Boss gets the same spawn data and its own bucket entry; update drives it
        // every frame through updateSegments.
        boss = new Boss(31, ptX, ptY, iLeft, iTop, width, height);
        GameObject.addToBucket(boss, ptX, ptY);

        triggered  = false;
        escapeState = 0;

        alarmed = false;


    }

        public void onPlayerTouch (Sonic sonic,int contact){
            if (done) {
                return;
            }
            if (sonic == GameObject.sonic) {
                // An attacking player scores a hit unless health is spent or eggState is 2, which
                // gives a 9-update grace after each hit; the player then bounces off.
                if (GameObject.sonic.isAttacking()) {
                    if (health > 0 && eggState != 2) {
                        health--;
                        GameObject.sonic.bounceOff();
                        eggState = 2;
                        carState = 1;
                        SoundManager.getInstance().play(12);
                        return;
                    }
                } else {
                    // Touching without attacking hurts the player, except in phases 5 and 6 or
                    // while carState is 1 after a hit.
                    if (phase != 5 && phase != 6 && carState != 1) {
                        GameObject.sonic.hurt();
                        eggState = 1;
                    }
                }
            }
        }

        public void update () {
            if (done) {
                return;
            }


            // Start-of-frame position, passed to moveSegment at the end together with the new
            // position.
            int px = posX;

            final int py = posY;

            int sx = posX;
            final int sy = posY;


            // At one health left, phase 1 jumps straight to 4. Otherwise the Boss companion's
            // state picks the phase: phase 3, with bossSpeed 914 handed over once under the
            // boss.ready guard, or phase 4.
            if (health == 1) {
                if (phase == 1) {
                    phase = 4;
                } else if (boss.state == 3 && !boss.ready) {
                    phase = 3;
                    bossSpeed = 914;
                    boss.ready = true;
                    boss.speed = bossSpeed;
                } else if (boss.state == 4 && !boss.ready) {
                    phase = 4;

                }

            } else if (health == 0 && !triggered) {
                // Defeat setup. The body is lifted by jumpHeight and launched upward at -600 with
                // a drift. The two side pieces are placed 147456 apart on opposite sides, in an
                // order set by the facing. A BoomEffect starts at posX >> 6, posY >> 6, the scale
                // addToBucket takes, and the camera bounds are set to the current view.
                phase = 5;
                //bossfinsh
                setFacing(eggSprite, 2);
                setFacing(bodySprite, 2);
                posY -= jumpHeight;
                fallVelocity = -600;
                if (GameObject.sonic.getSpeedX() < 0) {
                    driftX = -150;
                } else {
                    driftX = 150;

                }
                if (speed > 0) {
                    sideLeft = posX - 147456;
                    sideRight = posX + 147456;
                } else {
                    sideLeft = posX + 147456;
                    sideRight = posX - 147456;
                }
                // The side pieces start a further jumpHeight above the already lifted body.
                sideY = posY - jumpHeight;

                sideStep = 300;
                sideVelocity = -300;
                boomEffect = new BoomEffect(22, posX >> 6, posY >> 6, 0, 0, 0, 0);
                GameObject.addToBucket(boomEffect, posX >> 6, posY >> 6);
                triggered  = true;

                SoundManager.getInstance().play(10);

                    // Left and right bounds equal the current view edges, so the camera holds its
                    // horizontal position for the rest of the sequence.
                    int left = MapCamera.getPosition().x;
                    int right = left + MapCamera.VIEW_WIDTH;
                    MapCamera.setLeftBound(left);
                    MapCamera.setRightBound(right);

            }

            switch (phase) {
                case 0:
                    // Past this x the camera range is fixed to the arena. Passing 10720 << 6
                    // raises the alarm, and phase 1 starts on the 33rd update counting the alarm
                    // frame, once alarmCount has reached 32.
                    if(GameObject.sonic.posX >= 678912){
                        MapCamera.setLeftBound(10544);
                        System.out.println("CAMERA_SIDE_RIGHT:10904");
                        MapCamera.setRightBound(10904);
                    }
                    if(GameObject.sonic.posX >= 10720<<6){
                        alarmed = true;
                    }
                    if(alarmed){
                        if(alarmCount < 32){
                        alarmCount++;
                        }else{
                            phase = 1;
                        }
                    }
                    break;
                case 1:
                case 2:
                    // After a hit or a touch, eggState and carState count back to 0 over 9
                    // updates, and are then applied as animations.
                    if (eggState != 0) {
                        if (eggTimer < 8) {
                            eggTimer++;
                        } else {
                            eggState = 0;
                            eggTimer = 0;
                        }
                    }
                    if (carState == 1) {
                        if (carTimer < 8) {
                            carTimer++;
                        } else {
                            carState = 0;
                            carTimer = 0;
                        }
                    }
                    setFacing(carSprite, carState);
                    setFacing(eggSprite, eggState);

                    // Patrols between leftLimit and rightLimit, clamping at each limit and
                    // reversing speed.
                    if (phase != 4) {
                        if (speed > 0) {
                            posX += speed;
                            if (posX >= rightLimit) {
                                posX = rightLimit;
                                speed = -speed;
                            }
                        } else {
                            posX += speed;
                            if (posX <= leftLimit) {
                                posX = leftLimit;
                                speed = -speed;
                            }
                        }
                    } else {
                        if (speed > 0) {

                            if (posX >= rightLimit) {
                                posX = rightLimit;
                                speed = -speed;
                            }

                        } else {
                            if (posX <= leftLimit) {
                                posX = leftLimit;
                                speed = -speed;
                            }

                        }

                    }

                    // The segments are placed hoverHeight above this actor.
                    boss.updateSegments(posX, posY - hoverHeight, phase, speed);
                    break;
                case 3:
                    if (eggState != 0) {
                        if (eggTimer < 8) {
                            eggTimer++;
                        } else {
                            eggState = 0;
                            eggTimer = 0;
                        }
                    }
                    if (carState == 1) {
                        if (carTimer < 8) {
                            carTimer++;
                        } else {
                            carState = 0;
                            carTimer = 0;
                        }
                    }
                    setFacing(carSprite, carState);
                    setFacing(eggSprite, eggState);
                    // In phase 3 the Boss segments lead: their returned point, moved down by
                    // hoverHeight, becomes this actor's position.
                    bossPos = boss.updateSegments(posX, posY - hoverHeight, phase, speed);

                    posX = bossPos[0];
                    posY = bossPos[1] + hoverHeight;

                    break;
                case 4:

                    if(eggState != 0){
                      if(eggTimer < 8){
                        eggTimer++;
                      }else{
                        eggState = 0;
                        eggTimer = 0;
                      }
                    }
                    if(carState == 1){
                      if(carTimer < 8){
                        carTimer++;
                      }else{
                        carState = 0;
                        carTimer = 0;
                      }
                    }
                    setFacing(carSprite, carState);
                    setFacing(eggSprite, eggState);

                    posX = sx;
                    posY = sy;

                    if (speed > 0) {
                            posX += speed;
                            if (posX >= rightLimit) {
                                posX = rightLimit;
                                speed = -speed;
                            }
                    } else {
                        posX += speed;
                        if (posX <= leftLimit) {
                            posX = leftLimit;
                            speed = -speed;
                        }
                    }
                    boss.updateSegments(posX, posY - hoverHeight, phase, speed);

                    break;
                case 5:



                    if (eggState != 0) {
                        if (eggTimer < 8) {
                            eggTimer++;
                        } else {
                            eggState = 0;
                            eggTimer = 0;
                        }
                    }
                    setFacing(eggSprite, eggState);

                    // If the next step would reach the ground, the body snaps to it and is
                    // relaunched on the first two contacts. After that no case matches, so the
                    // positive landing velocity stays and this branch keeps the body grounded.
                    // Drift and gravity only act while it is airborne.
                    if (posY + fallVelocity >= findGroundY(posX, posY)) {
                        posY = findGroundY(posX, posY);
                        switch (bounceCount) {
                            case 0:
                                fallVelocity = -450;
                                bounceCount = 1;
                                break;

                            case 1:
                                fallVelocity = -300;
                                bounceCount = 2;
                                break;
                        }


                    } else {
                        posX += driftX;
                        fallVelocity += GameObject.gravity;
                        posY += fallVelocity;
                    }
                    // The side pieces use sideY offset by jumpHeight, half gravity, and the ground
                    // height under sideLeft for both pieces.
                    if (sideY - jumpHeight >= findGroundY(sideLeft, sideY)) {
                        sideY = findGroundY(sideLeft, sideY) + jumpHeight ;
                    } else {
                        if (speed > 0) {
                            sideLeft -= sideStep;
                            sideRight += sideStep;
                        } else {
                            sideLeft += sideStep;
                            sideRight -= sideStep;
                        }
                        sideVelocity +=  GameObject.gravity >> 1;
                        sideY += sideVelocity;
                    }
                    boss.updateSegments(posX, posY, phase, speed);
                    boomEffect.setOrigin(posX, posY);

                    // When the explosion finishes, the landing point is recorded, the boss battle
                    // ends, 1000 points are added and the stage music resumes.
                    if (boomEffect.finished) {
                        phase = 6;
                        landY = posY;
                        landX = posX;

                        GameObject.bossBattle = false;
                        Sonic.addScore1000();

                        SoundManager.getInstance().playMusic(StageManager.getStageBgm(),true);
                    }
                    break;

                case 6:

                    // After landDelay (10) updates, the pod rises riseStep (512) per update while
                    // it is not above landY - escapeDistance. The first time it gets there it is
                    // clamped to that height and the one-shot pod animations begin.
                    landTimer++;

                    if (landTimer >= landDelay && posY >= landY - escapeDistance) {
                        posY -= riseStep;
                    }

                    if (posY <= landY - escapeDistance && escapeState == 0) {
                        posY = landY - escapeDistance;
                        podFaceSprite.setAnimation(0);

                        podBoatSprite.setAnimation(1);
                        podBoatSprite.loop = false;
                        escapeState = 1;
                    }
                    // Each one-shot animation hands over when podBoatSprite reports ended. The
                    // second plays mirrored, and then the mirrored looping animation flies right.
                    if (escapeState == 1 && podBoatSprite.ended) {
                        podFaceSprite.setAnimation(0);
                        podFaceSprite.setTransform(Sprite.TRANS_MIRROR);
                        podFaceSprite.loop = true;

                        podBoatSprite.setAnimation(1);
                        podBoatSprite.setTransform(Sprite.TRANS_MIRROR);
                        podBoatSprite.loop = false;

                        escapeState = 2;
                    }
                    if (escapeState == 2 && podBoatSprite.ended) {

                        podBoatSprite.setAnimation(0);
                        podBoatSprite.setTransform(Sprite.TRANS_MIRROR);
                        podBoatSprite.loop = true;

                        escapeState = 3;

                    }
                    if (escapeState == 3 || escapeState == 4) {
                        // At riseStep per update, the pod needs 11 updates past landX to exceed
                        // escapeDistance (5120).
                        posX += riseStep;
                    }

                    // once the pod has flown far enough, end the stage and lock the camera
                    if (posX - landX > escapeDistance && escapeState == 3) {
                        // The marker goes at the horizontal centre of the view at its top edge,
                        // scaled by << 6 into position units.
                        GameObject.addToGrid(
                                new ClearMarker(((MapCamera.getPosition().x + (MapCamera.VIEW_WIDTH >> 1)) << 6) , ((MapCamera.getPosition().y) << 6)));
                        MapCamera.setFrozen(true);
                        escapeState = 4;
                    }
                    break;
            }

                // Reports the move from the start-of-frame position to the new one.
                moveSegment(px,py,posX,posY);
           
        }

        public void draw (GraphicsContext g){
            if (done) {
                return;
            }

            // Before defeat the car and egg are drawn. Phase 5 draws the body plus, until the
            // second landing, the two side pieces. Phase 6 draws the pod boat and face.
            if (phase < 5) {
                drawAnimation(g, carSprite);
                GameObject.drawAnimation(g, eggSprite, posX - 0 * 32,
                        posY - (94 * 32));
            } else if (phase == 5) {
                // setFacing changes animations here during draw, using the current speed sign for
                // mirroring.
                setFacing(bodySprite, 2);
                drawAnimation(g, bodySprite);
                if (bounceCount < 2) {
                    setFacing(bodySprite, 0);

                    GameObject.drawAnimation(g, bodySprite, sideLeft, sideY);
                    setFacing(bodySprite, 1);

                    GameObject.drawAnimation(g, bodySprite, sideRight, sideY);
                }

                GameObject.drawAnimation(g, eggSprite, posX - 0 * 32,
                        posY - (78 * 32));

            }else if (phase == 6){
                GameObject.drawAnimation(g, podBoatSprite, posX - 0 * 32,
                        posY - (30 * 32));
                GameObject.drawAnimation(g, podFaceSprite, posX - 0 * 32,
                        posY - (82 * 32));
            }
            // The Boss segments and any boom effect are drawn in every phase.
            boss.drawSegments(g);
            if (boomEffect != null) {
                boomEffect.draw(g);
            }

            drawBounds(g);
        }

      public void updateBounds(int x, int y) {
            // Box 144*32 wide centred on x, and 96*32 tall ending at y.
            bounds.setAround(x - (72*32), y - (96*32), (144*32), (96<<5));
      }
        /**
         * Sets the animation looping, mirrored when moving right (speed > 0).
         */
        private void setFacing (SpriteAnimator sprite,int animation){
            if (speed > 0) {
                sprite.setAnimation(animation);
                sprite.setTransform(Sprite.TRANS_MIRROR);
                sprite.loop = true;
            } else {
                sprite.setAnimation(animation);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.loop = true;
            }
        }

        /**
         * Drops this instance's animators; the shared loaders stay until clearCache.
         */
        public void release () {
            carSprite = null;
            eggSprite = null;
            bodySprite = null;
            podBoatSprite = null;
            podFaceSprite = null;

            super.release();
        }

    }
