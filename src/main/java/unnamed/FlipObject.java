package unnamed;

public final class FlipObject extends MapObject {
	private static AnimationLoader flipAnimation;
	private SpriteAnimator player;

	public FlipObject(int x, int y, int extentW, int extentH, int h, int w, int size) {
		super(x, y, extentW, extentH, h, w, size);
		if (flipAnimation == null) {
			flipAnimation = new AnimationLoader("/animation/flip");
		}
		player = flipAnimation.createPlayer(0, true, 0);
	}

	public final void draw(GraphicsContext g) {
		drawAnimation(g, player);
		if (player.ended) {
			player.setAnimation(0);
			player.loop = true;
			player.setSpeed(0);
		}
	}

	@Override
	public final void updateBounds(int x, int y) {
		bounds.setAround(x - 512, y - 512, 64 * 17, 64 * 48);
	}

	@Override
	public final void onPlayerTouch(Sonic player, int flag) {
		if (player != GameObject.world) {
			return;
		}
		if (this.player.animId != 0) {
			return;
		}
		switch (flag) {
			case 1: {
				GameObject.world.interact(flag, this);
				break;
			}
			case 2: {
				GameObject.world.interact(flag, this);
				if (GameObject.world.isSpeedAbove(3000)) {
					this.player.setAnimation(1);
					this.player.loop = false;
				}
				break;
			}
			case 3: {
				GameObject.world.interact(flag, this);
				if (GameObject.world.isSpeedAbove(-3000)) {
					this.player.setAnimation(1);
					this.player.loop = false;
					this.player.setSpeed(2);
				}
				break;
			}
		}
	}

	@Override
	public final void release() {
		player = null;
	}

	public static void unloadAnimation() {
		flipAnimation = null;
	}
}
