/*
 * Animates a piece of track that, when hit while the wasApart flag is set, sends the global player
 * into a fall and plays its flip animation. draw() returns the sprite to the idle animation once
 * the flip has played through. The loader is static and shared, and each instance has its own
 * animator.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class RailFlipper
extends MapObject
{
    private static AnimationLoader animation;
    private SpriteAnimator sprite;
    
    public RailFlipper(final int type, final int x, final int y, final int cols, final int rows, final int aw, final int ah) {
        super(type, x, y, cols, rows, aw, ah);
        this.sprite = null;
        if (RailFlipper.animation == null) {
            RailFlipper.animation = new AnimationLoader("/animation/rail_flipper");
        }
        this.sprite = RailFlipper.animation.createAnimator(0, false, Sprite.TRANS_NONE);
    }
    
    public final void draw(final GraphicsContext graphicsContext) {
        this.drawAnimation(graphicsContext, this.sprite);
        // Checked after drawing, so the last frame of the flip is shown before the idle animation
        // comes back.
        if (this.sprite.animId == 1 && this.sprite.ended) {
            this.sprite.setAnimation(0);
        }
    }
    
    public final void updateBounds(final int posX, final int posY) {
        // A 512-unit square whose bottom edge sits at the given y and whose left edge sits at the
        // given x.
        this.bounds.setAround(posX, posY - 512, 512, 512);
    }
    
    public final void onHit(final Sonic sonic, final int contact) {
        // Acts on the global player rather than the sonic argument, and only when wasApart is set.
        if (this.wasApart) {
            GameObject.sonic.launchFall();
            this.sprite.setAnimation(1);
        }
    }
    
    public final void release() {
        // Clears only this instance's animator; the shared loader stays loaded until
        // releaseAnimation().
        this.sprite = null;
    }
    
    public static void releaseAnimation() {
        RailFlipper.animation = null;
    }
}
