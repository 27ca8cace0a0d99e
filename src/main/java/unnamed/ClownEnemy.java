package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Ground enemy that patrols between its spawn x and spawn x plus sizeHint at 192 per frame,
 * snapping to the ground each step and mirroring its sprite to face its travel direction. A touch
 * is handled at most once until onReset clears hitHandled. An attacking player in the air bounces
 * off and destroys it, an attacking player on the ground is handled by attackPlayer, and a
 * non-attacking player is hurt.
 */
public final class ClownEnemy extends GimmickBase {
	private int moveSpeed = 192;
	/**
	 * Field initialisers run after the superclass constructor, so these read the posX and sizeHint
	 * it set.
	 */
	private int minX = posX;
	private int maxX = posX + sizeHint;
	private static AnimationLoader clownAnimation;
	private boolean hitHandled;

	public static void unloadAnimation() {
		clownAnimation = null;
	}

	public ClownEnemy(int type, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
		super(type, ptX, ptY, iLeft, iTop, width, height);
		if (clownAnimation == null) {
			clownAnimation = new AnimationLoader("/animation/clown");
		}
		sprite = clownAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
	}

	public final void onPlayerTouch(Sonic player, int touch) {
		if (done) {
			return;
		}
		if (player == GameObject.sonic && !hitHandled) {
			if (GameObject.sonic.isAttacking()) {
				if (GameObject.sonic.isOnGround()) {
					attackPlayer(player, touch);
				} else {
					GameObject.sonic.rebound(touch);
					destroy();
					SoundManager.getInstance().play(10);
				}
			} else {
				GameObject.sonic.hurt();
			}
			hitHandled = true;
		}
	}

	public final void onReset() {
		hitHandled = false;
	}

	private void attackPlayer(Sonic player, int side) {
		// The player's horizontal speed is saved negated before interact, so the later addSpeedX
		// cancels it; for example, a speedX of 800 gets -800 added.
		int speed = -GameObject.sonic.getSpeedX();
		// The patrol direction is turned to match the player's direction of motion.
		if (moveSpeed > 0) {
			if (GameObject.sonic.getSpeedX() < 0) {
				moveSpeed = -moveSpeed;
				sprite.setAnimation(0);
				sprite.setTransform(Sprite.TRANS_MIRROR);
			}
		} else if (GameObject.sonic.getSpeedX() > 0) {
			moveSpeed = -moveSpeed;
			sprite.setAnimation(0);
			sprite.setTransform(Sprite.TRANS_NONE);
		}
		// The player's animation state is saved here and restored after interact and the speed
		// change.
		int state = GameObject.sonic.animState;
		switch (side) {
			case 0: {
				player.interact(side, this);
				break;
			}
			case 1:
			case 4: {
				player.interact(side, this);
				break;
			}
			case 2: {
				player.interact(side, this);
				break;
			}
			case 3: {
				player.interact(side, this);
				break;
			}
		}
		GameObject.sonic.addSpeedX(speed);
		GameObject.sonic.animState = state;
	}

	public final void update() {
		if (done) {
			return;
		}
		int x1 = posX;
		int y1 = posY;
		if (moveSpeed > 0) {
			posX += moveSpeed;
			sprite.setAnimation(0);
			sprite.setTransform(Sprite.TRANS_MIRROR);
			// Reaching either patrol end clamps the position and reverses moveSpeed for the next
			// frame.
			if (posX >= maxX) {
				posX = maxX;
				moveSpeed = -moveSpeed;
			}
		} else {
			posX += moveSpeed;
			sprite.setAnimation(0);
			sprite.setTransform(Sprite.TRANS_NONE);
			if (posX <= minX) {
				posX = minX;
				moveSpeed = -moveSpeed;
			}
		}
		// The ground is found after the horizontal step, and moveSegment then records the move
		// from the old point.
		posY = findGroundY(posX, posY);
		moveSegment(x1, y1, posX, posY);
	}

	public final void draw(GraphicsContext g) {
		if (done) {
			return;
		}
		drawAnimation(g, sprite);
		drawBounds(g);
	}

	@Override
	public final void updateBounds(int x, int y) {
		// A box 1792 wide centred on x, extending 3072 upward from the feet.
		bounds.setAround(x - (14 << 6), y - (48 << 6), 28 << 6, 48 << 6);
	}
}
