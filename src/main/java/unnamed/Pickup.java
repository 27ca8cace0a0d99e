/*
 * Invisible marker that, once wasApart is set, calls turnInPipe with its position and three times
 * its width and height and plays sound 0 on touch. The special variant acts only while the player
 * is tweening, and records it so onReset can end the tween.
 */
package unnamed;

public final class Pickup extends MapObject {
	private boolean special;
	private boolean collected;

	public Pickup(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		// The special variant is chosen by an ah value of exactly 127.
		special = ah == 127;
	}

	@Override
	public final void updateBounds(int x, int y) {
		bounds.setAround(x - 8 * 64, y - 8 * 64, 16 * 64, 16 * 64);
	}

	@Override
	public final void onPlayerTouch(Sonic player, int side) {
		if (wasApart) {
			if (special) {
				if (GameObject.sonic.tweening) {
					GameObject.sonic.turnInPipe(posX, posY, width * 3, height * 3);
					collected = true;
					SoundManager.getInstance().play(0);
				}
			} else {
				GameObject.sonic.turnInPipe(posX, posY, width * 3, height * 3);
				SoundManager.getInstance().play(0);
			}
		}
	}

	@Override
	public final void onReset() {
		// Only a special marker that fired calls endTween on reset, and the flag is cleared so
		// this happens once.
		if (collected) {
			GameObject.sonic.endTween();
			collected = false;
		}
	}

	public final void draw(GraphicsContext g) {
		drawBounds(g);
	}
}
