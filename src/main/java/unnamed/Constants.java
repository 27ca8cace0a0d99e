package unnamed;

/**
 * Sonic's pause menu is 20 px plus 7 rows of ITEM_HEIGHT.
 */
public interface Constants {
	/** Height of a menu row. */
	public static final int ITEM_HEIGHT = 32;
}
