package unnamed;

public final class ClearTrigger extends MapObject {

	public ClearTrigger(int x, int y, int z, int hintOld, int hintNew, int v6, int v7) {
		super(x, y, z, hintOld, hintNew, v6, v7);
	}

	@Override
	public void updateBounds(int v1, int v2) {
		bounds.setAround(v1 - 1024, v2 - 2560, 2048, 2560);
	}

	@Override
	public void onHit(Sonic v0, int v1) {
		if (!triggered) {
			world.setPosition(posX, posY);
			triggered = true;
		}
	}

	@Override
	public void onPlayerTouch(Sonic v0, int v1) {
		switch (v1) {
		case 1: case 2: case 3:
			v0.notifyHit(v1, this);
			break;
		}
	}

	@Override
	public void onReset() {
		triggered = false;
	}
}
