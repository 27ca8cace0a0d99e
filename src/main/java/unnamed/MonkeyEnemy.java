/*
 * A monkey enemy that moves up and down between minY and maxY by step each frame. Its x snaps to
 * one of two columns, depending on which side of it the player is on. State 0 climbs, faces the
 * player while zone is 0 or 1, and counts arrivals at minY made while zone is 0. State 1 plays the
 * throw animation once, spawns a shot of the constructor's type aimed by the player's distance,
 * then goes back to state 0. The move is reported through moveSegment after either state.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/** A monkey that climbs up and down and, every second time it is back at
 * its starting height, throws something towards the player. */
public final class MonkeyEnemy extends GimmickBase {

    private static AnimationLoader monkeyAnimation;

    /**
     * Signed per-frame vertical speed: positive moves towards maxY, negative back to minY.
     */
    private int step = 320;
    private int minY;
    private int maxY;
    private int leftX;
    private int rightX;
    private int shotType;
    private int state;
    private int zone;
    private int sightWidth = 256;
    private int sightHeight = 5 * 32;
    private int maxDelta = 24 * 16;
    private int bounceCount = 0;

    public static void releaseAssets() {
        monkeyAnimation = null;
    }

    public MonkeyEnemy(int type, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
        super(type, ptX, ptY, iLeft, iTop, width, height);
        // Moves the start 1024 units up before the climb range is fixed.
        posY -= 16 * 8 * 8;
        rightX = posX;
        // The two columns are 640 units apart: two steps.
        leftX = posX - step * 2;
        minY = posY;
        maxY = posY + this.extentHint;
        if (monkeyAnimation == null) {
            monkeyAnimation = new AnimationLoader("/animation/monkey");
        }
        sprite = monkeyAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
        shotType = type;
    }

    public final void update() {
        if (done) {
            return;
        }
        // The sight box is measured in position units shifted right by 6, so posX and posY are
        // divided by 64 for the test.
        zone = GimmickBase.zoneIndexRect(posX >> 6, posY >> 6, sightWidth, sightHeight);

        int prevY = posY;
        if (posX < GameObject.sonic.getPosX()) {
            posX = leftX;
        } else {
            posX = rightX;
        }
        int prevX = posX;

        switch (state) {
            case 0:
                if (zone == 0 || zone == 1) {
                    if (posX < GameObject.sonic.getPosX()) {
                        sprite.setTransform(Sprite.TRANS_MIRROR);
                    } else {
                        sprite.setTransform(Sprite.TRANS_NONE);
                    }
                }
                // For example, with minY 0 and maxY 1000, y goes 320, 640, 960, then is clamped to
                // 1000 and the step turns negative.
                if (step > 0) {
                    posY += step;
                    if (posY >= maxY) {
                        posY = maxY;
                        step = -step;
                    }
                } else {
                    posY += step;
                    if (posY <= minY) {
                        posY = minY;
                        step = -step;
                    }
                }
                // Only arrivals at minY made while zone is 0 count; the second one starts the
                // throw and resets the count.
                if (posY == minY && zone == 0) {
                    if (++bounceCount == 2) {
                        state = 1;
                        bounceCount = 0;
                    }
                }
                break;
            case 1:
                sprite.setAnimation(1);
                sprite.loop = false;
                if (posX < GameObject.sonic.getPosX()) {
                    sprite.setTransform(Sprite.TRANS_MIRROR);
                } else {
                    sprite.setTransform(Sprite.TRANS_NONE);
                }
                // The throw animation plays once with loop off; the shot leaves only when it has
                // ended.
                if (sprite.ended) {
                    // Aims the shot horizontally at one twelfth of the distance to the player,
                    // clamped to ±384. A player 1200 units to the right gives 100; one 6000 units
                    // away gives 384.
                    int sx = -(posX - GameObject.sonic.getPosX()) / 12;
                    if (Math.abs(sx) > maxDelta) {
                        sx = sx > 0 ? maxDelta : -maxDelta;
                    }
                    StageObject.spawn(shotType, posX, posY, sx, 0);
                    state = 0;
                    sprite.setAnimation(0);
                    sprite.loop = true;
                }
                break;
            default:
                // Any other state skips the move report.
                return;
        }
        moveSegment(prevX, prevY, posX, posY);
    }

    public final void draw(GraphicsContext gc) {
        if (done) {
            return;
        }
        drawAnimation(gc, sprite);
        drawBounds(gc);
    }

    public final void updateBounds(int px, int py) {
        // A 1536 by 1280 box, centred horizontally on px.
        bounds.setAround(px - 3 * 256, py, 6 * 256, 5 * 256);
    }
}
