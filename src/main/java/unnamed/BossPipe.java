package unnamed;

public final class BossPipe extends GimmickBase {
	private boolean interactive = false;
	public boolean visible = true;
	private int layer = 0;
	private SpriteAnimator anim;
	private static AnimationLoader loader;
	
	public BossPipe(int v0, int v1, int v2, boolean v3, int v4, int v5) {
		super(v0, v1, v2, 0, 0, 0, 0);
		interactive = v3;
		layer = v5;
		if (loader == null) loader = new AnimationLoader("/animation/boss3_pipe");
		anim = loader.createAnimator();
		switch (v4) {
			case 0:
				anim.setSpeed(1);
				break;
			case 1:
				anim.setSpeed(0);
				break;
			case 2:
				anim.setSpeed(7);
				break;
			case 3:
				anim.setSpeed(6);
				break;
		}
	}

	public final void onPlayerTouch(Sonic v0, int v1) {
		if (interactive && v0 == world) {
			v0.notifyHit(v1, this);
		}
	}
	
	public final void update() {
		
	}

	public final int getLayer() {
		return layer;
	}
	
	public final void setPosition2(int v0, int v1) {
		int posX = this.posX;
		int posY = this.posY;
		this.posX = v0;
		this.posY = v1;
		updateBounds(this.posX, this.posY);
		moveSegment(posX, posY, this.posX, this.posY);
	}

	public final void draw(GraphicsContext v0) {
		updateBounds(posX, posY);
		if (visible) drawAnimation(v0, anim, posX, posY);
		drawBounds(v0);
	}

	public final void updateBounds(int v0, int v1) {
		bounds.setAround(v0 - 1792, v1 - 2048, 3584, 2048);
	}
}
