/*
 * Accelerator is a map gimmick that boosts the player once along its facing direction and then
 * stays spent until reset. The constructor chooses one of two shared animation loaders by type and
 * mirrors the sprite when facing left. onPlayerTouch fires the boost and sets the fired latch, and
 * onReset clears the latch. clearCache drops both loaders, so the next construction reloads them.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Accelerator
    extends MapObject
{

    public Accelerator(int type, int x, int y, int cols, int rows, int aw, int ah)
    {
        super(type, x, y, cols, rows, aw, ah);
        fired = false;
        facingLeft = false;
        // Width zero makes the gimmick face left, which mirrors the sprite and makes the boost
        // negative.
        facingLeft = width == 0;
        if (type == 100)
        {
            if (accelAnimation2 == null)
            {
                accelAnimation2 = new AnimationLoader("/animation/accelerate2");
            }
            sprite = accelAnimation2.createAnimator(0, true, facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
            // Only type 100 is moved down, by 512 units.
            posY += 512;
        } else
        {
            if (accelAnimation == null)
            {
                accelAnimation = new AnimationLoader("/animation/accelerate");
            }
            // The type selects the animation index, so type 31 uses animation 0 and type 33 uses
            // animation 2.
            sprite = accelAnimation.createAnimator(type - 31, true, facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        }
    }

    public final void draw(GraphicsContext g)
    {
        drawAnimation(g, sprite);
        drawBounds(g);
    }

    public final void updateBounds(int x, int y)
    {
        // The 768 offset is half the 1536 width and the 640 offset is the full height, so the box
        // is centred on x and ends at y.
        bounds.setAround(x - 768, y - 640, 24 * 64, 10 * 64);
    }

    public final void release()
    {
        sprite = null;
    }

    public final void onReset()
    {
        fired = false;
    }

    public final void onPlayerTouch(Sonic player, int side)
    {
        // Once fired, further touches do nothing until onReset clears the latch.
        if (fired)
        {
            return;
        }
        // The boost is ±4000 by facing, and the gimmick counts as fired only if boost reports
        // success.
        if (player == GameObject.sonic && GameObject.sonic.boost((facingLeft ? -1 : 1) * 4000))
        {
            fired = true;
            GameObject.soundManager.play(15);
        }
    }

    public static void clearCache()
    {
        accelAnimation = null;
        accelAnimation2 = null;
    }

    private SpriteAnimator sprite;
    private boolean fired;
    private boolean facingLeft;
    private static AnimationLoader accelAnimation;
    private static AnimationLoader accelAnimation2;

	@Override
	public int getLayer() {
		return 0;
	}

}
