/*
 * Shows a looping tutorial icon whose animation index is taken from width, drawn on layer 0. The
 * animation set is loaded by the first icon and shared by every icon until unloadAnimation clears
 * it.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class TutorialIcon extends MapObject {

	private static AnimationLoader iconAnimation;
	private SpriteAnimator iconPlayer;

	public TutorialIcon(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		if (iconAnimation == null) {
			iconAnimation = new AnimationLoader("/animation/tutorial_icon");
		}
		if (iconAnimation != null) {
			iconPlayer = iconAnimation.createAnimator(width, true, Sprite.TRANS_NONE);
		}
	}

	public final void draw(GraphicsContext g) {
		// draw skips the icon while no animator exists, such as after release.
		if (iconPlayer != null) {
			drawAnimation(g, iconPlayer);
		}
	}

	@Override
	public final void updateBounds(int x, int y) {
		// A 2048-square box centred on the icon position.
		bounds.setAround(x - 2 * 512, y - 2 * 512, 4 * 512, 4 * 512);
	}

	@Override
	public final int getLayer() {
		return 0;
	}

	@Override
	public final void release() {
		iconPlayer = null;
	}

	public static void unloadAnimation() {
		iconAnimation = null;
	}
}
