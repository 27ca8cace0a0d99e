/*
 * Map object that ends a player's ride when touched: a ridden Hook moves onto it, the player's
 * checkpointX is raised to it, and boundY is set to its lower edge. The player is then stopped and
 * input locked.
 */
package unnamed;

public final class StageTransition extends MapObject {

	public StageTransition(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
	}

	@Override
	public final void onHit(Sonic player, int direction) {
		if (player.rideFlag) {
			if (player.rideTarget instanceof Hook) {
				GameObject h = player.rideTarget;
				h.posX = posX;
				h.posY = posY;
			}
			if (GameObject.sonic.checkpointX < posX) {
				GameObject.sonic.checkpointX = posX;
			}
			GameObject.sonic.boundY = bounds.maxY;
			player.rideFlag = false;
			player.state = 1;
			player.velocityX = 0;
			player.velocityY = 0;
			player.inputLocked = true;
			player.launching = false;
		}
	}

	@Override
	public final void updateBounds(int centerX, int centerY) {
		bounds.setAround(centerX, centerY, 1024, 2560);
	}
}
