package unnamed;

public interface Constants {
	/** Height of a menu row. */
	public static final int ITEM_HEIGHT = 32;
	public static final int itemHeight = ITEM_HEIGHT;
	/** Row spacing of the best-time table. */
	public static final int bc = ITEM_HEIGHT;
}
