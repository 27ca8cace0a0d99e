/*
 * A one-shot marker: the first onHit moves the main player to its position and sets triggered, and
 * onReset rearms it. onPlayerTouch collides on sides 1 to 3 only.
 */
package unnamed;

public final class ClearTrigger extends MapObject {

	public ClearTrigger(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
	}

	@Override
	public void updateBounds(int x, int y) {
		bounds.setAround(x - 1024, y - 2560, 2048, 2560);
	}

	@Override
	public void onHit(Sonic player, int side) {
		if (!triggered) {
			sonic.setPosition(posX, posY);
			triggered = true;
		}
	}

	@Override
	public void onPlayerTouch(Sonic player, int side) {
		switch (side) {
		case 1: case 2: case 3:
			player.interact(side, this);
			break;
		}
	}

	@Override
	public void onReset() {
		triggered = false;
	}
}
