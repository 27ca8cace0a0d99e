/*
 * Terminal is the stage goal. A visible terminal plays its animation and has a bounds box the size
 * of the object. A hidden one is shifted 512 units right and gets a 16 × 144-pixel box. On touch,
 * a player who has not finished reaches the goal, and the shared sprite switches to animation 1
 * with a sound. The sprite is static, so touches work whenever any visible terminal has loaded it.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Terminal
    extends MapObject
{

    public Terminal(int type, int x, int y, int cols, int rows, int aw, int ah)
    {
        super(type, x, y, cols, rows, aw, ah);
        // A terminal is visible only with width 1 on an even stage index.
        visible = width == 1 && StageManager.getStageIndex() % 2 == 0;
        if (visible)
        {
            if (terminalSprite == null)
            {
                // One non-looping animator is shared by every terminal.
                terminalSprite = (new AnimationLoader("/animation/terminal")).createAnimator(0, false, Sprite.TRANS_NONE);
            }
        } else
        {
            posX += 512;
        }
    }

    public final void draw(GraphicsContext g)
    {
        if (visible)
        {
            drawAnimation(g, terminalSprite);
        }
    }

    public final void updateBounds(int x, int y)
    {
        if (visible)
        {
            bounds.setAround(x, y - extentHint, sizeHint, extentHint);
        } else
        {
            bounds.setAround(x, y, 16 * 64, 9 * 16 * 64);
        }
    }

    public final void release()
    {
    }

    public final void onPlayerTouch(Sonic player, int side)
    {
        // A finished player triggers nothing, so the goal fires once.
        if (player.finished)
        {
            return;
        }
        // The check is on the shared sprite, not on visible, so a hidden terminal also triggers
        // once a visible one has created the sprite.
        if (terminalSprite != null)
        {
            player.reachGoal();
            terminalSprite.setAnimation(1);
            GameObject.soundManager.play(9);
        }
    }

    public static void clearCache()
    {
        terminalSprite = null;
    }

    private boolean visible;
    private static SpriteAnimator terminalSprite;

	@Override
	public int getLayer() {
		return 0;
	}

}
