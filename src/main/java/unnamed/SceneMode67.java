package unnamed;

// Zone 3 background (stages 6 and 7).
public final class SceneMode67 extends SceneMode01 {
	public SceneMode67() {
		super("/map/bg_3.png");
	}
}
