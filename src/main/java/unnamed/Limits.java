package unnamed;

public interface Limits
{
	/**
	 * Base spacing, equal to the font height.
	 */
	public static final int BASE = ScreenLayout.fontHeight;

	/**
	 * Base spacing plus two.
	 */
	public static final int EXTENT = BASE + 2;
}
