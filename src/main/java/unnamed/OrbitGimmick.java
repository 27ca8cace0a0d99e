/*
 * Holds the main player on a circle of radius 512 around a point 256 units above its placement.
 * onPlayerTouch starts the orbit, each update moves the player 40 degrees further, and a direction
 * press allowed by width launches them with a fixed impulse.
 */
package unnamed;

public final class OrbitGimmick extends MapObject {

	private int angle;

	private boolean orbiting;

	public OrbitGimmick(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		posY -= 256;
	}

	@Override
	public void updateBounds(int x, int y) {
		bounds.setAround(x - 512, y - 512, 1024, 1024);
	}

	@Override
	public void update() {
		if (!orbiting) {
			return;
		}
		// Clearing wasApart on each step keeps onPlayerTouch from grabbing the player again while
		// they are held.
		wasApart = false;
		// angle is kept in 64ths of a degree: 2560 is 40 degrees and 23040 one full turn; >> 6
		// gives whole degrees for the table, whose result is divided by 100.
		angle += 2560;
		angle %= 23040;
		sonic.posX = posX + (512 * TrigTable.cos(angle >> 6)) / 100;
		sonic.setPosY(posY + (512 * TrigTable.sin(angle >> 6)) / 100);
		boolean launch = false;
		int impulseX = 0;
		int impulseY = 0;
		// Width 0 allows down or right, 1 left or right, 2 right, 3 down; any other width never
		// launches.
		switch (width) {
		case 0:
			if (InputMask.isPressed(InputMask.downMask)) {
				launch = true;
				impulseX = 0;
				impulseY = 2700;
			} else if (InputMask.isPressed(InputMask.rightMask)) {
				launch = true;
				impulseX = 2700;
				impulseY = -gravity;
				sonic.facingRight = true;
			}
			break;
		case 1:
			if (InputMask.isPressed(InputMask.leftMask)) {
				launch = true;
				impulseX = -2700;
				impulseY = 2700 - gravity;
				sonic.facingRight = false;
			} else if (InputMask.isPressed(InputMask.rightMask)) {
				launch = true;
				impulseX = 2700;
				impulseY = 2700 - gravity;
				sonic.facingRight = true;
			}
			break;
		case 2:
			if (InputMask.isPressed(InputMask.rightMask)) {
				launch = true;
				impulseX = 2700;
				impulseY = -gravity;
				sonic.facingRight = true;
			}
			break;
		case 3:
			if (InputMask.isPressed(InputMask.downMask)) {
				launch = true;
				impulseX = 0;
				impulseY = 2700;
			}
			break;
		}
		if (launch) {
			sonic.rideFlag = false;
			orbiting = false;
			sonic.posX = posX;
			sonic.state = 1;
			sonic.animState = 4;
			sonic.setVelocityX(impulseX);
			sonic.setVelocityY(impulseY);
		}
	}

	@Override
	public void onPlayerTouch(Sonic player, int side) {
		if (wasApart) {
			orbiting = true;
			sonic.grab(this);
		}
	}
}
