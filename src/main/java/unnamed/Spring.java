package unnamed;

public final class Spring extends MapObject {
	private static AnimationLoader springAnimation;
	private SpriteAnimator animPlayer;

	public Spring(int x, int y, int extentW, int extentH, int h, int w, int size) {
		super(x, y, extentW, extentH, h, w, size);
		if (springAnimation == null) {
			springAnimation = new AnimationLoader("/animation/se_toramporin_" + StageManager.getStageLevel());
		}
		animPlayer = springAnimation.createPlayer(0, false, 0);
	}

	public final void draw(GraphicsContext g) {
		drawAnimation(g, animPlayer);
		if (animPlayer.ended) {
			animPlayer.setAnimation(0);
		}
	}

	public final void onPlayerTouch(Sonic playerA, int side) {
		int speedY = GameObject.world.getSpeedY();
		playerA.interact(side, this);
		switch (side) {
			case 2:
			case 3:
				break;
			case 1: {
				if (playerA == GameObject.world) {
					int k = (Math.abs(speedY) << 2) / 3;
					if (k > 2948) {
						k = 2948;
					}
					if (k < 1082) {
						k = 1082;
					}
					GameObject.world.applyForce(k, 1);
					animPlayer.setAnimation(1);
					GameObject.world.animState = 14;
				}
				break;
			}
		}
	}

	@Override
	public final void updateBounds(int x, int y) {
		bounds.setAround(x - 23 * 64, y - 12 * 64, 46 * 64, 12 * 64);
	}

	@Override
	public final void release() {
		animPlayer = null;
	}

	public static void unloadAnimation() {
		springAnimation = null;
	}
}
