/*
 * Trampoline whose animation set is chosen by stage level. Only a touch on side 1 by the player
 * bounces them upward, with force 4/3 of the incoming vertical speed clamped to 1082 to 2948,
 * plays the non-looping bounce animation and sets animState 14. draw returns to animation 0 when
 * the bounce animation ends.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Spring extends MapObject {
	private static AnimationLoader springAnimation;
	private SpriteAnimator animPlayer;

	public Spring(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		if (springAnimation == null) {
			// Loaded only when null, so the stage level read here stays in use until
			// unloadAnimation clears it.
			springAnimation = new AnimationLoader("/animation/se_toramporin_" + StageManager.getStageLevel());
		}
		animPlayer = springAnimation.createAnimator(0, false, Sprite.TRANS_NONE);
	}

	public final void draw(GraphicsContext g) {
		drawAnimation(g, animPlayer);
		if (animPlayer.ended) {
			animPlayer.setAnimation(0);
		}
	}

	public final void onPlayerTouch(Sonic player, int side) {
		int speedY = GameObject.sonic.getSpeedY();
		player.interact(side, this);
		switch (side) {
			case 2:
			case 3:
				break;
			case 1: {
				if (player == GameObject.sonic) {
					// For example, speedY -1500 gives 6000 / 3 = 2000; a slow landing at -300
					// gives 400, raised to 1082.
					int force = (Math.abs(speedY) << 2) / 3;
					if (force > 2948) {
						force = 2948;
					}
					if (force < 1082) {
						force = 1082;
					}
					GameObject.sonic.applyForce(force, 1);
					animPlayer.setAnimation(1);
					GameObject.sonic.animState = 14;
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
