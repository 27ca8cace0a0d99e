/*
 * A pipe drawn from an animation loader shared by every instance; side picks the sprite transform
 * and solid decides whether the main player collides with it. moveTo sets the new bounds before
 * moving the collision segment from the old position to the new one.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BossPipe extends GimmickBase {
	private boolean interactive = false;
	public boolean visible = true;
	private int layer = 0;
	private SpriteAnimator anim;
	private static AnimationLoader loader;
	
	public BossPipe(int type, int ptX, int ptY, boolean solid, int side, int drawLayer) {
		super(type, ptX, ptY, 0, 0, 0, 0);
		interactive = solid;
		layer = drawLayer;
		if (loader == null) loader = new AnimationLoader("/animation/boss3_pipe");
		anim = loader.createAnimator();
		// Side values other than 0 to 3 keep the animator's default transform.
		switch (side) {
			case 0:
				anim.setTransform(Sprite.TRANS_MIRROR_ROT180);
				break;
			case 1:
				anim.setTransform(Sprite.TRANS_NONE);
				break;
			case 2:
				anim.setTransform(Sprite.TRANS_MIRROR_ROT90);
				break;
			case 3:
				anim.setTransform(Sprite.TRANS_ROT270);
				break;
		}
	}

	public final void onPlayerTouch(Sonic player, int side) {
		if (interactive && player == sonic) {
			player.interact(side, this);
		}
	}
	
	public final void update() {
		
	}

	public final int getLayer() {
		return layer;
	}
	
	public final void moveTo(int x, int y) {
		int oldX = this.posX;
		int oldY = this.posY;
		this.posX = x;
		this.posY = y;
		updateBounds(this.posX, this.posY);
		moveSegment(oldX, oldY, this.posX, this.posY);
	}

	public final void draw(GraphicsContext g) {
		// Bounds are refreshed on every draw; visible hides only the sprite, not the bounds or the
		// collision.
		updateBounds(posX, posY);
		if (visible) drawAnimation(g, anim, posX, posY);
		drawBounds(g);
	}

	public final void updateBounds(int x, int y) {
		// A 3584 by 2048 box centred on x and lying wholly above y.
		bounds.setAround(x - 1792, y - 2048, 3584, 2048);
	}
}
