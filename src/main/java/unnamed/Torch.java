/*
 * Draws a torch flame (type 87). Every torch shares one animator, which is advanced only through
 * tickTorchAnim(), so all flames stay in step.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Torch fire effect (map object type 87), drawn with a shared looping animation.
 */
public final class Torch extends MapObject {

    private static SpriteAnimator torchAnim;

    public Torch(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        // manualAdvance stops drawing from stepping the animation, so it moves only when
        // updateShared calls tickTorchAnim.
        if (torchAnim == null) {
            torchAnim = new AnimationLoader("/animation/torch_fire").createAnimator(0, true, Sprite.TRANS_NONE);
            torchAnim.manualAdvance = true;
        }
        // Shifts the draw point 4 pixels right and 16 pixels down.
        posX += 256;
        posY += 1024;
    }

    public static void tickTorchAnim() { torchAnim.advance(); }

    public final void draw(GraphicsContext g) { drawAnimation(g, torchAnim); }

    public final int getLayer() { return 0; }

    public static void releaseTorchAnim() { torchAnim = null; }
}
