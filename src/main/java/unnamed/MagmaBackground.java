/*
 * A magma strip that draws a shared animation, but only on stage level 2. The first instance on
 * that stage builds the animator once in a static field, and each instance points bgAnim at it.
 * Frames advance only through the static updateAnim, so every strip stays in step. Touching the
 * strip hurts the player when width is 0 and kills the player otherwise.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class MagmaBackground extends MapObject {

    private static SpriteAnimator magmaAnim;
    private SpriteAnimator bgAnim;

    public MagmaBackground(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);

        if (StageManager.getStageLevel() == 2) {
            if (magmaAnim == null) {
                magmaAnim = new AnimationLoader("/animation/magma_bg").createAnimator(0, true, Sprite.TRANS_NONE);
                magmaAnim.manualAdvance = true;
            }
            bgAnim = magmaAnim;
        }
    }

    public final void draw(GraphicsContext g) {
        if (bgAnim == null) {
            return;
        }

        GameObject.drawAnimation(g, magmaAnim, posX, posY - (16 * 64));
        // A second copy, drawn 96*64 to the right, appears only when sizeHint exceeds 96*64.
        if (sizeHint > 96 * 64) {
            GameObject.drawAnimation(g, magmaAnim, posX + 96 * 64, posY - (16 * 64));
        }
    }

    public final void onPlayerTouch(Sonic player, int contact_side) {
        if (width == 0) {
            player.hurt();
        } else {
            player.kill();
        }
    }

    public final void release() {
        bgAnim = null;
    }

    public static void updateAnim() {
        if (magmaAnim != null) {
            magmaAnim.advance();
        }
    }

    public static void unloadAnim() {
        magmaAnim = null;
    }
}
