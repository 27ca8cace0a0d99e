package unnamed;

public final class Trigger extends GimmickBase {
	private boolean cooldown = false;
	private Caterpillar caterpillar;

	public Trigger(int x, int y, int extentW, int extentH, int h, int w, int size, boolean triggerOnce, Caterpillar caterpillar) {
		super(x, y, extentW, extentH, h, w, size);
		cooldown = triggerOnce;
		this.caterpillar = caterpillar;
	}

	public final void onPlayerTouch(Sonic player, int respawn) {
		if (done) {
			return;
		}
		if (player == GameObject.world) {
			if (cooldown && GameObject.world.isAttacking()) {
				GameObject.world.setFacingJump(respawn);
				destroy();
				caterpillar.finish();
				SoundManager.getInstance().play(10);
				return;
			}
			GameObject.world.hurt();
		}
	}

	public final void update() {
	}

	public final void setPosition2(int x, int y) {
		if (done) {
			return;
		}
		int x1 = posX;
		int y1 = posY;
		posX = x;
		posY = y;
		moveSegment(x1, y1, posX, posY);
	}

	public final void draw(GraphicsContext g) {
		if (done) {
			return;
		}
		drawBounds(g);
	}

	@Override
	public final void updateBounds(int offsetX, int y) {
		bounds.setAround(offsetX - 512, y - 512, 1024, 1024);
	}
}
