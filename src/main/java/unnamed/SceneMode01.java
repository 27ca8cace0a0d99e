package unnamed;

// Zone background (zone 1, stages 0 and 1): one image repeated across the view, scrolled at a quarter of the camera.
public class SceneMode01 extends SceneManager {
	public Image background;

	public SceneMode01() {
		this("/map/bg_1.png");
	}

	protected SceneMode01(String path) {
		background = Image.load(path);
	}

	public void release() {
		background = null;
	}

	public void render(GraphicsContext gc) {
		if (background == null) {
			return;
		}
		int w = background.getWidth();
		int x = -((MapCamera.getPosition().x >> 2) % w);
		if (x > 0) {
			x -= w;
		}
		for (; x < ScreenLayout.layoutWidth; x += w) {
			TrigTable.drawImage(gc, background, x, 0, 20);
		}
	}
}
