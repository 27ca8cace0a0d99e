/*
 * Drives a ground enemy that patrols between startX and startX + sizeHint, pausing in phase 1 for
 * a one-shot turn animation at each end. Phase 2 plays a one-shot attack when three conditions
 * hold: zoneClass reports zone 0, 10 walking updates have passed, and the enemy is moving toward
 * the player. On frame 3 of the attack, the hitbox widens and shifts toward the player. Every
 * phase keeps the enemy on the ground with findGroundY and reports the move with moveSegment.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ChameleonEnemy extends GimmickBase {

    /**
     * Hitbox width, widened to 120*32 during the attack frame; updateBounds centres it on x plus
     * bodyOffset.
     */
    private int width = 90 * 32;
    private int height = 44 * 32;

    /**
     * At 128 per update, a sizeHint of 6400 would take 50 updates to cross.
     */
    private int speed = 128;

    private int startX;
    private int endX;

    private static AnimationLoader loader = null;
    private int phase;

    private int zone;

    /**
     * Passed to zoneClass together with the patrol range and the width.
     */
    private int reach = 180 * 32;
    /**
     * Walking updates since the last turn or attack, capped at 10; an attack needs it at exactly
     * 10.
     */
    private int wait;

    private int bodyOffset = 40 * 32;

    public static void clearCache() {
        loader = null;
    }

    /**
     * True when the sign of speed points toward the player's x.
     */
    private boolean isFacingPlayer() {
        if ((posX > GameObject.sonic.posX && speed < 0) || (posX < GameObject.sonic.posX
                && speed > 0)) {
            return true;
        }
        return false;
    }

    public ChameleonEnemy(int type, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
        super(type, ptX, ptY, iLeft, iTop, width, height);
        startX = posX;
        endX = posX + sizeHint;

        if (loader == null) {
            loader = new AnimationLoader("/animation/chameleon");
        }

        sprite = loader.createAnimator(0, true, Sprite.TRANS_NONE);

        wait = 0;
        // The field starts at 40*32 but is zeroed here, so the first hitbox is centred.
        bodyOffset = 0;
    }

    public void update() {
        if (done) {
            return;
        }


        // Every argument is shifted right by 6 before the call.
        zone = GimmickBase.zoneClass((posX >> 6), (posY >> 6), (reach >> 6), (startX >> 6),
                (endX >> 6), (width >> 6));

        final int px = posX;
        final int py = posY;
        switch (phase) {
            case 0:
                if (speed > 0) {
                    posX += speed;
                    sprite.setAnimation(0);
                    sprite.setTransform(Sprite.TRANS_MIRROR);
                    sprite.loop = true;
                    if (posX >= endX) {
                        posX = endX;
                        speed = -speed;
                        sprite.setAnimation(1);
                        sprite.setTransform(Sprite.TRANS_MIRROR);
                        sprite.loop = false;
                        phase = 1;
                    }
                } else {
                    posX += speed;
                    sprite.setAnimation(0);
                    sprite.setTransform(Sprite.TRANS_NONE);
                    sprite.loop = true;
                    if (posX <= startX) {
                        posX = startX;
                        speed = -speed;
                        sprite.setAnimation(1);
                        sprite.setTransform(Sprite.TRANS_NONE);
                        sprite.loop = false;
                        phase = 1;

                    }
                }
                if (wait < 10) {
                    wait++;
                }
                if (zone == 0 && wait == 10 && isFacingPlayer()) {
                    phase = 2;
                    if (posX < GameObject.sonic.getPosX()) {
                        sprite.setAnimation(2);
                        sprite.setTransform(Sprite.TRANS_MIRROR);
                        sprite.loop = false;
                    } else {
                        sprite.setAnimation(2);
                        sprite.setTransform(Sprite.TRANS_NONE);
                        sprite.loop = false;
                    }
                    wait = 0;
                }

                posY = findGroundY(posX, posY);

            moveSegment(px, py, posX, posY);
                break;
            case 1:
                // wait is held at 0 during the turn, so 10 walking updates must pass before the
                // next attack.
                if (sprite.ended) {
                    phase = 0;
                }
                wait = 0;

                posY = findGroundY(posX, posY);

            moveSegment(px, py, posX, posY);
                break;
            case 2:
                // On frame 3 the box grows from 90*32 to 120*32 and moves 20*32 toward the
                // player's side; any other frame restores the normal box.
                if (sprite.frame == 3) {
                    if (posX < GameObject.sonic.getPosX()) {
                        bodyOffset = 20 * 32;
                    } else {
                        bodyOffset = -20 * 32;
                    }
                    width = 120 * 32;
                    updateBounds(posX, posY);
                } else {
                    width = 90 * 32;
                    bodyOffset = 0;
                    updateBounds(posX, posY);
                }


                // When the attack ends, the enemy walks on in the direction it had.
                if (sprite.ended) {
                    phase = 0;
                    bodyOffset = 0;
                    width = 90 * 32;
                }


                posY = findGroundY(posX, posY);

            updateBounds(posX, posY);
            moveSegment(px, py, posX, posY);
                break;
        }

    }

    public void draw(GraphicsContext g) {
        if (done) {
            return;
        }
        drawAnimation(g, sprite);
        drawBounds(g);
    }

    public void updateBounds(int x, int y) {
        bounds.setAround(x - (width >> 1) + bodyOffset, y - height, width, height);
    }
}
