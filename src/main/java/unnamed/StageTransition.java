package unnamed;

public final class StageTransition extends MapObject {

	public StageTransition(int id, int x, int y, int width, int height, int p1, int p2) {
		super(id, x, y, width, height, p1, p2);
	}

	@Override
	public final void onHit(Sonic player, int direction) {
		if (player.rideFlag) {
			if (player.rideTarget instanceof Hook) {
				GameObject h = (Hook) player.rideTarget;
				h.posX = posX;
				h.posY = posY;
			}
			if (GameObject.world.checkpointX < posX) {
				GameObject.world.checkpointX = posX;
			}
			GameObject.world.boundY = bounds.maxY;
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
