/*
 * Keeps one scene object selected by mode and forwards rendering to it. Each pair of modes (0-1,
 * 2-3, 4-5, 6-7) shares a scene class.
 */
package unnamed;

public abstract class SceneManager implements Constants {
	public static int currentMode;
	private static SceneManager current;
	public static final int PRIMARY = SharedValues.PRIMARY;
	public static final int SECONDARY = SharedValues.SECONDARY;
	public static final int TERTIARY = SharedValues.TERTIARY;
	public static final int QUATERNARY = SharedValues.QUATERNARY;

	public static void setMode(int mode) {
		// The previous scene is released only when the mode changes. If the new mode is unknown,
		// no scene is left and renderScene draws nothing.
		if (currentMode != mode && current != null) {
			current.release();
			current = null;
		}
		currentMode = mode;
		switch (currentMode) {
			case 0:
			case 1:
				current = new SceneMode01();
				return;
			case 2:
			case 3:
				current = new SceneMode23();
				return;
			case 4:
			case 5:
				current = new SceneMode45();
				break;
			case 6:
			case 7:
				current = new SceneMode67();
				return;
			default:
				break;
		}
	}

	public static void renderScene(GraphicsContext gc) {
		if (current != null) {
			current.render(gc);
		}
	}

	public abstract void release();

	public abstract void render(GraphicsContext gc);
}
