/*
 * Implements a stone that is solid on every side until the main player hits it on side 1 while
 * airborne with wasApart set. That hit rebounds the player, spawns debris, and stops the stone
 * being drawn or reacting.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Stone extends MapObject {
	private static Image stoneImage;

	public Stone(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		if (stoneImage == null) {
			try {
				stoneImage = Image.load("/gimmick/stone.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.triggered = false;
	}

	public final void draw(GraphicsContext g) {
		if (!this.triggered) {
			drawImage(g, stoneImage, this.posX, this.posY, 33);
		}
	}

	public final void onPlayerTouch(Sonic player, int side) {
		if (this.triggered) {
			return;
		} else {
			switch (side) {
			case 0:
			case 2:
			case 3:
				player.interact(side, this);
				break;
			case 1:
				// Any other side-1 touch falls back to the solid response.
				if (player == sonic && player.isAirborne() && this.wasApart) {
					this.triggered = true;
					player.rebound(side);
				} else {
					player.interact(side, this);
				}
				break;
			default:
				return;
			}

			if (this.triggered) {
				EffectPool.spawn(debrisAnimation, 0, this.posX >> 6, this.posY >> 6, Sprite.TRANS_NONE);
			}
		}
	}

	public final void updateBounds(int x, int y) {
		// The box is 2624 wide centred on x and 1792 tall, running from y - 1792 to y.
		bounds.setAround(x - 1312, y - 1792, 2624, 1792);
	}

	public final void release() {
	}

	public static void releaseImage() {
		stoneImage = null;
	}
}
