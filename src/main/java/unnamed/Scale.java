/*
 * Scales the magnitude of a value per axis and drops its sign: with xScale 2, -3 becomes 6.
 */
package unnamed;

public final class Scale {
	private int xScale;
	private int yScale;

	public Scale(int xScale, int yScale) {
		this.xScale = xScale;
		this.yScale = yScale;
	}

	public final int scaledX(int value) {
		return this.xScale * Math.abs(value);
	}

	public final int scaledY(int value) {
		return this.yScale * Math.abs(value);
	}
}
