/*
 * Circles a BallHobin around its spawn point at radius max(sizeHint, extentHint). A static angle
 * shared by every instance is stepped 4 degrees backwards by rotate, and each instance adds a
 * phase of 45 degrees per unit of width.
 */
package unnamed;

public final class OrbitObject extends BallHobin {
	private int radius = sizeHint > extentHint ? sizeHint : extentHint;
	private static int angle;
	private int phaseOffset;
	private int baseX = posX;
	private int baseY = posY;

	public OrbitObject(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		// 360 * width / 8; for example, width 3 gives 135 degrees.
		phaseOffset = 360 * width / 8;
		updatePosition();
	}

	private void updatePosition() {
		posX = baseX + radius * TrigTable.cos(angle + phaseOffset) / 100;
		posY = baseY + radius * TrigTable.sin(angle + phaseOffset) / 100;
	}

	public final void update() {
		int x1 = posX;
		int y1 = posY;
		updatePosition();
		moveSegment(x1, y1, posX, posY);
	}

	public static void rotate() {
		// Adding 360 before % keeps the angle in 0 to 359; for example, 2 becomes -2 and then 358.
		angle -= 4;
		angle += 360;
		angle %= 360;
	}

	@Override
	public final void release() {
	}

	public static void clearImage() {
	}
}
