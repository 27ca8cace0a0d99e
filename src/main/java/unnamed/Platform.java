/*
 * Movable hit box positioned from outside through setPosition. Two static flags are shared by
 * every instance. While enabled is false the box collapses to zero size and touches clear
 * playerOn. Otherwise a touch by the player sets playerOn to whether the player is attacking.
 * facing picks which side of the point the 1920-wide box extends to.
 */
package unnamed;

public final class Platform extends GimmickBase {
	private int hitWidth = 30 * 64;
	private int hitHeight = 23 * 64;
	private int facing;
	private static boolean playerOn = false;
	private static boolean enabled = false;

	public Platform(int type, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
		super(type, ptX, ptY, iLeft, iTop, width, height);
		posX -= tileLeft * 8;
		posY -= tileTop * 8;
		// Building any platform resets the shared playerOn flag.
		playerOn = false;
	}

	public final void onPlayerTouch(Sonic player, int touch) {
		if (enabled) {
			if (player == GameObject.sonic) {
				if (GameObject.sonic.isAttacking()) {
					playerOn = true;
				} else {
					playerOn = false;
				}
			}
		} else {
			playerOn = false;
		}
	}

	public final void update() {
	}

	public final void draw(GraphicsContext g) {
		drawBounds(g);
	}

	public final void setPosition(int x, int y, int direction) {
		int x1 = posX;
		int y1 = posY;
		posX = x;
		posY = y;
		facing = direction;
		// Size is decided here from the shared flag, so changing enabled takes effect on the next
		// setPosition.
		if (enabled) {
			hitWidth = (16 + 14) * 64;
			hitHeight = 23 * 64;
		} else {
			hitWidth = 0;
			hitHeight = 0;
		}
		updateBounds(posX, posY);
		moveSegment(x1, y1, posX, posY);
	}

	public static void setPlayerOn(boolean b) {
		playerOn = b;
	}

	public static void setEnabled(boolean b) {
		enabled = b;
	}

	@Override
	public final void updateBounds(int x, int y) {
		// With facing > 0 the box starts 448 left of x; otherwise it starts 1408 left, and its top
		// is hitHeight above y.
		if (facing > 0) {
			bounds.setAround(x - 7 * 64, y - hitHeight, hitWidth, hitHeight);
		} else {
			bounds.setAround(x - 22 * 64, y - hitHeight, hitWidth, hitHeight);
		}
	}

	public static boolean isPlayerOn() {
		return playerOn;
	}
}
