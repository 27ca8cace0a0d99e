/*
 * A pipe opening that faces one of four directions, chosen from the sign of its larger offset. The
 * direction picks the sprite's rotation, the hit box layout, and which touching side counts as an
 * entry. Touching from the entry side hands the player into the pipe and plays a sound. Some sides
 * are ignored entirely, and the remaining sides treat the pipe as solid.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class PipeEntrance extends MapObject {

    /**
     * Shared by every pipe; loaded by the first one built and cleared by releaseAssets.
     */
    public static AnimationLoader pipeAnimation;

    private SpriteAnimator sprite;
    private int direction;

    /**
     * Indexed by direction 0 to 3.
     */
    private static final int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_ROT90 };

    public PipeEntrance(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);

        if (pipeAnimation == null) {
            pipeAnimation = new AnimationLoader("/animation/pipe_in");
        }

        // Vertical when |height| is larger than |width|; ties go horizontal. A positive height
        // gives 1 and a negative one 0; a positive width gives 3 and a negative one 2. Vertical
        // pipes shift 256 right, and horizontal ones shift 256 up.
        if (Math.abs(height) > Math.abs(width)) {
            if (height > 0) {
                direction = 1;
            } else {
                direction = 0;
            }
            posX += 4 << 6;
        } else {
            if (width > 0) {
                direction = 3;
            } else {
                direction = 2;
            }
            posY -= 4 << 6;
        }
        sprite = pipeAnimation.createAnimator(0, true, transforms[direction]);
    }

    public final void draw(GraphicsContext gfx) {
        drawAnimation(gfx, sprite);
        drawBounds(gfx);
    }

    public final void updateBounds(int originX, int originY) {
        // Every box is 2304 by 2560 units, or 2560 by 2304, centred across the opening. Directions
        // 0 and 2 extend forward from the origin, while 1 and 3 end at it.
        switch (direction) {
            case 0:
                bounds.setAround(originX - (9 << 7), originY, 9 << 8, 10 << 8);
                break;
            case 1:
                bounds.setAround(originX - (9 << 7), originY - (10 << 8), 9 << 8, 10 << 8);
                break;
            case 2:
                bounds.setAround(originX, originY - (9 << 7), 10 << 8, 9 << 8);
                break;
            case 3:
                bounds.setAround(originX - (10 << 8), originY - (9 << 7), 10 << 8, 9 << 8);
                break;
        }
    }

    public final void onPlayerTouch(Sonic player, int side) {
        // Touches are ignored entirely while the player is tweening.
        if (GameObject.sonic.tweening) {
            return;
        }
        // Side 0 with direction 1, 1 with 0, 2 with 3, and 3 with 2 are ignored: no entry and no
        // collision.
        switch (side) {
            case 0:
                if (direction == 1) {
                    return;
                }
                break;
            case 1:
                if (direction == 0) {
                    return;
                }
                break;
            case 2:
                if (direction == 3) {
                    return;
                }
                break;
            case 3:
                if (direction == 2) {
                    return;
                }
                break;
        }
        // The pipe's own width and height go to enterPipe. Tweening is cleared afterwards, and
        // sound 0 is played.
        if (direction == side) {
            GameObject.sonic.enterPipe(posX, posY, width, height);
            GameObject.sonic.setTweening(false);
            SoundManager.getInstance().play(0);
        } else {
            player.interact(side, this);
        }
    }

    public final void release() {
        sprite = null;
    }

    /**
     * Always drawn and handled on layer 2.
     */
    public final int getLayer() {
        return 2;
    }

    public static void releaseAssets() {
        pipeAnimation = null;
    }
}
