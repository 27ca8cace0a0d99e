package unnamed;

// Zone 5 background (stages 4 and 5).
public final class SceneMode45 extends SceneMode01 {
	public SceneMode45() {
		super("/map/bg_5.png");
	}
}
