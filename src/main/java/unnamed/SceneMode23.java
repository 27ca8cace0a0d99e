package unnamed;

// Zone 2 background (stages 2 and 3).
public final class SceneMode23 extends SceneMode01 {
	public SceneMode23() {
		super("/map/bg_2.png");
	}
}
