package unnamed;

public final class CaveGimmick extends MapObject {

	public static AnimationLoader loader;

	private SpriteAnimator anim;

	private int originX, originY;

	public CaveGimmick(int v0, int v1, int v2, int v3, int v4, int v5, int v6) {
		super(v0, v1, v2, v3, v4, v5, v6);
		originX = (width << 5) * 512 + (v5 << 6);
		originY = (height << 5) * 512 + (v6 << 6);
		if (loader == null) loader = new AnimationLoader("/animation/cave");
		anim = loader.createAnimator(0, true, 0);
	}

	public void updateBounds(int v1, int v2) {
		bounds.setAround(v1 - 512, v2 - 512, 1024, 1024);
	}

	public void draw(GraphicsContext v0) {
		drawAnimation(v0, anim);
	}

	public void onPlayerTouch(Sonic v0, int v1) {
		v0.setCheckpoint(originX, originY);
		v0.endTween();
	}

	public final int getLayer() {
		return 0;
	}

}
