/*
 * Touching it stores a checkpoint at a point derived from the placement arguments and ends any
 * tween running on the player.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class CaveGimmick extends MapObject {

	public static AnimationLoader loader;

	private SpriteAnimator anim;

	private int originX, originY;

	public CaveGimmick(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		// Example: width 2 and aw 8 give 64 * 512 + 512 = 33280.
		originX = (width << 5) * 512 + (aw << 6);
		originY = (height << 5) * 512 + (ah << 6);
		if (loader == null) loader = new AnimationLoader("/animation/cave");
		anim = loader.createAnimator(0, true, Sprite.TRANS_NONE);
	}

	public void updateBounds(int x, int y) {
		bounds.setAround(x - 512, y - 512, 1024, 1024);
	}

	public void draw(GraphicsContext g) {
		drawAnimation(g, anim);
	}

	public void onPlayerTouch(Sonic player, int side) {
		player.setCheckpoint(originX, originY);
		player.endTween();
	}

	public final int getLayer() {
		return 0;
	}

}
