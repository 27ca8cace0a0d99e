/*
 * Runs a ground enemy that idles, faces the player, and hops toward them without leaving a fixed
 * horizontal strip. The constructor records the strip's edges, centres the frog in it and snaps it
 * to the ground. After that, update() runs a three-state machine each frame. State 0 faces the
 * player, runs a millisecond timer and can start a jump. State 1 moves the frog along a gravity
 * arc until it lands. State 2 waits for a one-shot animation to finish. Moves from states 0 and 1
 * are passed to moveSegment. State 2 returns early, so the frog does not move during it.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Frog enemy.
 * States: 0 = idle on the ground, 1 = jumping, 2 = playing a one-shot
 * animation after the idle timer expires. Jumps toward the player while
 * staying within its range of 5120.
 */
public final class Frog extends GimmickBase {

    /**
     * Horizontal step per frame while jumping. Only its sign changes, set toward the player before
     * each jump, so its size stays 192.
     */
    private int speedX = 192;
    /**
     * Vertical velocity during a jump. It is -1100 at take-off and grows by gravity each frame.
     * Negative is upward, because landing is detected when posY + fallSpeed passes below the
     * ground.
     */
    private int fallSpeed = 0;
    /**
     * Left and right edges of the strip, fixed in the constructor. endX is startX + 5120, and
     * resetToStart recentres from startX.
     */
    private int startX, endX;

    /**
     * One loader is shared by every frog. The first constructor loads it, and it is loaded again
     * after releaseSharedAnim() clears it.
     */
    private static AnimationLoader sharedAnim = null;

    private int state;
    private int zone;
    private boolean charging = false;
    /**
     * Timestamp from Sonic.getTimeMillis() taken when the frog first appears on screen. The timer
     * is not restarted until charging is cleared again by the constructor or resetToStart.
     */
    private int chargeStart = 0;
    /**
     * Starts at 1 rather than 0, so the jump test in state 0, which needs a non-zero value, can
     * pass before the timer has ever run.
     */
    private int chargeTime = 1;

    public static void releaseSharedAnim() { sharedAnim = null; }

    public Frog(int type, int x, int y, int iLeft, int iTop, int width, int height) {
        super(type, x, y, iLeft, iTop, width, height);
        sizeHint = 5120;
        startX = posX;
        endX = posX + sizeHint;
        if (sharedAnim == null) sharedAnim = new AnimationLoader("/animation/frog");
        sprite = sharedAnim.createAnimator(0, true, Sprite.TRANS_NONE);
        // Moves the frog to the middle of its strip. For example, startX 10000 gives posX 12560.
        posX += sizeHint >> 1;
        posY = findGroundY(posX, posY);
        charging = false;
    }

    /**
     * Recentres and re-grounds the frog and stops the timer, but leaves state and sprite as they
     * are.
     */
    public final void resetToStart() {
        posX = startX + (sizeHint >> 1);
        posY = findGroundY(posX, posY);
        charging = false;
        updateBounds(posX, posY);
    }

    public final void update() {
        if (done) return;
        // Positions are fixed point with 64 units per pixel, so the >> 6 shifts hand zoneBoxClass
        // pixel coordinates. A jump is considered only when it returns 0.
        zone = GimmickBase.zoneBoxClass(posX >> 6, posY >> 6, 88, 160, startX >> 6, endX >> 6, 20);
        int previousX = posX, previousY = posY;
        switch (state) {
            case 0:
                // Mirrors the sprite while the player is to the right. States 1 and 2 copy this
                // transform, so the frog keeps facing the way it looked before the jump or
                // animation.
                if (posX < sonic.getPosX()) {
                    sprite.setAnimation(0);
                    sprite.setTransform(Sprite.TRANS_MIRROR);
                    sprite.loop = true;
                } else {
                    sprite.setAnimation(0);
                    sprite.setTransform(Sprite.TRANS_NONE);
                    sprite.loop = true;
                }
                if (isOnScreen() && !charging) {
                    chargeStart = Sonic.getTimeMillis();
                    charging = true;
                }
                if (charging) {
                    // This is 0 only when elapsed + 1 is an exact multiple of 5000. For example,
                    // 4999 ms after chargeStart, (4999 + 1) % 5000 = 0 switches to state 2.
                    chargeTime = (Sonic.getTimeMillis() - chargeStart + 1) % 5000;
                    if (chargeTime == 0) {
                        state = 2;
                        if (sprite.transform == Sprite.TRANS_MIRROR) {
                            sprite.setAnimation(2);
                            sprite.setTransform(Sprite.TRANS_MIRROR);
                            sprite.loop = false;
                        } else if (sprite.transform == Sprite.TRANS_NONE) {
                            sprite.setAnimation(2);
                            sprite.setTransform(Sprite.TRANS_NONE);
                            sprite.loop = false;
                        }
                    }
                }
                // The chargeTime != 0 test stops a frame that has just entered state 2 from also
                // starting a jump.
                if (zone == 0 && chargeTime != 0) {
                    if (posX < sonic.getPosX()) { if (speedX < 0) speedX = -speedX; }
                    else { if (speedX > 0) speedX = -speedX; }
                    // The landing point ten frames ahead must lie strictly inside the strip. With
                    // speedX 192 that is 1920 units away, so a frog within 1920 of an edge will
                    // not jump past it.
                    if (posX + speedX * 10 > startX && posX + speedX * 10 < startX + sizeHint) {
                        state = 1;
                        if (sprite.transform == Sprite.TRANS_MIRROR) {
                            sprite.setAnimation(1);
                            sprite.setTransform(Sprite.TRANS_MIRROR);
                            sprite.loop = false;
                        } else if (sprite.transform == Sprite.TRANS_NONE) {
                            sprite.setAnimation(1);
                            sprite.setTransform(Sprite.TRANS_NONE);
                            sprite.loop = false;
                        }
                        fallSpeed = -1100;
                    }
                }
                posY = findGroundY(posX, posY);
                break;
            case 1:
                posX += speedX;
                // Landing happens when the next vertical step would go past the ground. The frog
                // is then placed exactly on the ground rather than below it.
                if (posY + fallSpeed > findGroundY(posX, posY)) {
                    posY = findGroundY(posX, posY);
                    state = 0;
                    if (posX < sonic.getPosX()) {
                        sprite.setAnimation(2);
                        sprite.setTransform(Sprite.TRANS_MIRROR);
                        sprite.loop = false;
                    } else {
                        sprite.setAnimation(2);
                        sprite.setTransform(Sprite.TRANS_NONE);
                        sprite.loop = false;
                    }
                } else {
                    fallSpeed += gravity;
                    posY += fallSpeed;
                }
                // When the jump animation ends, the frog also returns to state 0, even in mid-air.
                // State 0 then re-snaps posY with findGroundY on the next frame.
                if (sprite.ended) {
                    state = 0;
                    if (posX < sonic.getPosX()) {
                        sprite.setAnimation(2);
                        sprite.setTransform(Sprite.TRANS_MIRROR);
                        sprite.loop = false;
                    } else {
                        sprite.setAnimation(2);
                        sprite.setTransform(Sprite.TRANS_NONE);
                        sprite.loop = false;
                    }
                }
                break;
            case 2:
                if (sprite.ended) {
                    state = 0;
                    if (sprite.transform == Sprite.TRANS_MIRROR) {
                        sprite.setAnimation(0);
                        sprite.setTransform(Sprite.TRANS_MIRROR);
                        sprite.loop = true;
                    } else if (sprite.transform == Sprite.TRANS_NONE) {
                        sprite.setAnimation(0);
                        sprite.setTransform(Sprite.TRANS_NONE);
                        sprite.loop = true;
                    }
                }
                // Returns rather than breaks, so moveSegment is not called while the one-shot
                // animation plays.
                return;
            default:
                return;
        }
        moveSegment(previousX, previousY, posX, posY);
    }

    public final void draw(GraphicsContext g) {
        if (done) return;
        drawAnimation(g, sprite);
        drawBounds(g);
    }

    /**
     * The box is offset by half its width (640) and its full height (1280), so it hangs above the
     * given point.
     */
    public final void updateBounds(int x, int y) { bounds.setAround(x - 640, y - 1280, 1280, 1280); }
}
