package unnamed;

public final class OrbitGimmick extends MapObject {

	private int angle;

	private boolean released;

	public OrbitGimmick(int v1, int v2, int v3, int v4, int v5, int v6, int v7) {
		super(v1, v2, v3, v4, v5, v6, v7);
		posY -= 256;
	}

	@Override
	public void updateBounds(int v1, int v2) {
		bounds.setAround(v1 - 512, v2 - 512, 1024, 1024);
	}

	@Override
	public void update() {
		if (!released) {
			return;
		}
		wasHidden = false;
		angle += 2560;
		angle %= 23040;
		world.posX = posX + (512 * TrigTable.cos(angle >> 6)) / 100;
		world.setScreenY(posY + (512 * TrigTable.sin(angle >> 6)) / 100);
		boolean flag = false;
		int impulseX = 0;
		int impulseY = 0;
		switch (width) {
		case 0:
			if (InputMask.isHeld(InputMask.mask8)) {
				flag = true;
				impulseX = 0;
				impulseY = 2700;
			} else if (InputMask.isHeld(InputMask.mask32)) {
				flag = true;
				impulseX = 2700;
				impulseY = -cursorLimit;
				world.facingRight = true;
			}
			break;
		case 1:
			if (InputMask.isHeld(InputMask.mask16)) {
				flag = true;
				impulseX = -2700;
				impulseY = 2700 - cursorLimit;
				world.facingRight = false;
			} else if (InputMask.isHeld(InputMask.mask32)) {
				flag = true;
				impulseX = 2700;
				impulseY = 2700 - cursorLimit;
				world.facingRight = true;
			}
			break;
		case 2:
			if (InputMask.isHeld(InputMask.mask32)) {
				flag = true;
				impulseX = 2700;
				impulseY = -cursorLimit;
				world.facingRight = true;
			}
			break;
		case 3:
			if (InputMask.isHeld(InputMask.mask8)) {
				flag = true;
				impulseX = 0;
				impulseY = 2700;
			}
			break;
		}
		if (flag) {
			world.rideFlag = false;
			released = false;
			world.posX = posX;
			world.state = 1;
			world.animState = 4;
			world.setVelocityX(impulseX);
			world.setVelocityY(impulseY);
		}
	}

	@Override
	public void onPlayerTouch(Sonic v0, int v1) {
		if (wasHidden) {
			released = true;
			world.grab(this);
		}
	}
}
