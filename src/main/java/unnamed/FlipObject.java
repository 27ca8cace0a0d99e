/*
 * Flipper gimmick. Side 1 touches are only passed to the player's interact. Side 2 or 3 touches
 * also start the one-shot animation 1 (mirrored for side 3) when isSpeedAbove passes with 3000 or
 * -3000. Touches are ignored unless animId is 0, so none register while animation 1 plays. draw
 * returns to looping, unmirrored animation 0 once it ends.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class FlipObject extends MapObject {
	private static AnimationLoader flipAnimation;
	private SpriteAnimator sprite;

	public FlipObject(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		if (flipAnimation == null) {
			flipAnimation = new AnimationLoader("/animation/flip");
		}
		sprite = flipAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
	}

	public final void draw(GraphicsContext g) {
		drawAnimation(g, sprite);
		if (sprite.ended) {
			sprite.setAnimation(0);
			sprite.loop = true;
			sprite.setTransform(Sprite.TRANS_NONE);
		}
	}

	@Override
	public final void updateBounds(int x, int y) {
		// The box starts 512 left of and above the position and is 1088 wide and 3072 high.
		bounds.setAround(x - 512, y - 512, 64 * 17, 64 * 48);
	}

	@Override
	public final void onPlayerTouch(Sonic player, int side) {
		if (player != GameObject.sonic) {
			return;
		}
		if (this.sprite.animId != 0) {
			return;
		}
		switch (side) {
			case 1: {
				GameObject.sonic.interact(side, this);
				break;
			}
			case 2: {
				GameObject.sonic.interact(side, this);
				if (GameObject.sonic.isSpeedAbove(3000)) {
					this.sprite.setAnimation(1);
					this.sprite.loop = false;
				}
				break;
			}
			case 3: {
				GameObject.sonic.interact(side, this);
				if (GameObject.sonic.isSpeedAbove(-3000)) {
					this.sprite.setAnimation(1);
					this.sprite.loop = false;
					this.sprite.setTransform(Sprite.TRANS_MIRROR);
				}
				break;
			}
		}
	}

	@Override
	public final void release() {
		sprite = null;
	}

	public static void unloadAnimation() {
		flipAnimation = null;
	}
}
