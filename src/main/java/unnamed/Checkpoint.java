/*
 * Checkpoint post. The first touch plays the one-shot animation 1, plays sound 14 unless
 * TitleScreen3 is active, stores its position with StageManager in game mode 0, and writes its
 * width into the player's checkpoint. A post whose width is below the player's current checkpoint
 * switches straight to looping animation 2 in update without sound. draw moves from animation 1 to
 * looping 2 once it ends.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Checkpoint extends MapObject {
	private static AnimationLoader markerAnimation;
	private SpriteAnimator animPlayer;

	public Checkpoint(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		triggered = false;
		if (markerAnimation == null) {
			markerAnimation = new AnimationLoader("/animation/se_marker");
		}
		animPlayer = markerAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
	}

	public final void onPlayerTouch(Sonic player, int side) {
		if (triggered) {
			return;
		}
		triggered = true;
		animPlayer.setAnimation(1);
		animPlayer.loop = false;
		if (!TitleScreen3.active) {
			GameObject.soundManager.play(14);
		}
		if (GameObject.gameMode == 0) {
			StageManager.setCheckpoint(posX, posY);
		}
		player.checkpoint = width;
	}

	public final void draw(GraphicsContext g) {
		GameObject.drawAnimation(g, animPlayer, posX, posY);
		if (animPlayer.ended) {
			animPlayer.setAnimation(2);
			animPlayer.loop = true;
		}
	}

	public final void update() {
		if (triggered) {
			return;
		}
		// Strictly greater, so the post just touched, whose width equals the stored value, is not
		// affected here.
		if (GameObject.sonic.checkpoint > width) {
			triggered = true;
			animPlayer.setAnimation(2);
			animPlayer.loop = true;
		}
	}

	@Override
	public final void updateBounds(int x, int y) {
		// A thin box 640 wide that extends 3200 upward from the post's position.
		bounds.setAround(x - 5 * 64, y - 50 * 64, 10 * 64, 50 * 64);
	}

	@Override
	public final void release() {
		animPlayer = null;
	}

	@Override
	public final int getLayer() {
		return 0;
	}

	public static void unloadAnimation() {
		markerAnimation = null;
	}
}
