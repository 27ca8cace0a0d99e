/*
 * Swinging hook the player hangs from. The first touch stores the magnitude of the player's
 * horizontal speed, makes the player grab the hook and marks it triggered. While the player rides
 * it, update adds gravity times the sine of the angle to the speed, damps it 30 toward zero, moves
 * the hook along its fixed angle, and holds the player 1408 below with matching velocity. reverse
 * mirrors the angle and speed and caps the speed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Hook extends MapObject {
	/**
	 * Computed once for the class from atan2Degrees(1, 2) and shared by every hook.
	 */
	private static final int startAngle = FixedMath.atan2Degrees(1, 2);
	private int swingSpeed;
	public int angle;

	public Hook(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		if (MapObject.hookImage == null) {
			try {
				MapObject.hookImage = Image.load("/gimmick/hook.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		triggered = false;
		// A width of 0 mirrors the slope to 180 minus startAngle.
		if (width == 0) {
			angle = 180 - startAngle;
		} else {
			angle = startAngle;
		}
	}

	public final void draw(GraphicsContext g) {
		GameObject.drawImageRegion(g, MapObject.hookImage, 0, 0, 16, 24, Sprite.TRANS_NONE, posX, posY, Graphics.HCENTER | Graphics.TOP);
	}

	@Override
	public final void onPlayerTouch(Sonic player, int side) {
		if (triggered) {
			return;
		}
		swingSpeed = Math.abs(player.getSpeedX());
		triggered = true;
		player.grab(this);
		player.launching = true;
		player.state = 1;
		player.facingRight = true;
	}

	public final void update() {
		if (GameObject.sonic.rideFlag && GameObject.sonic.rideTarget == this) {
			swingSpeed += GameObject.gravity * TrigTable.sin(angle) / 100;
			// Damping never crosses zero; for example, a speed of 20 becomes 0, not -10.
			if (swingSpeed > 0) {
				swingSpeed -= 30;
				if (swingSpeed < 0) {
					swingSpeed = 0;
				}
			}
			if (swingSpeed < 0) {
				swingSpeed += 30;
				if (swingSpeed > 0) {
					swingSpeed = 0;
				}
			}
			// The angle itself never changes here, so the hook travels along a straight line at
			// that slope.
			posX += swingSpeed * TrigTable.cos(angle) / 100;
			posY += swingSpeed * TrigTable.sin(angle) / 100;
			updateBounds(posX, posY);
			if (GameObject.sonic.rideFlag) {
				int prevX = GameObject.sonic.posX;
				int prevY = GameObject.sonic.posY;
				// The player hangs 22 * 64 = 1408 below the hook, and recordMove logs the step
				// from the player's previous position.
				GameObject.sonic.setPosition(posX, posY + 22 * 64);
				GameObject.sonic.setVelocityX(swingSpeed * TrigTable.cos(angle) / 100);
				GameObject.sonic.setVelocityY(swingSpeed * TrigTable.sin(angle) / 100);
				GameObject.sonic.recordMove(prevX, prevY, GameObject.sonic.posX, GameObject.sonic.posY);
			}
		}
	}

	@Override
	public final void updateBounds(int x, int y) {
		bounds.setAround(x, y, 16 * 64, 40 * 64);
	}

	public final void reverse() {
		angle = 180 - angle;
		swingSpeed = -swingSpeed;
		// Magnitude is capped at 1800; for example, -2500 becomes -1800.
		if (Math.abs(swingSpeed) > 4 * 450) {
			if (swingSpeed < 0) {
				swingSpeed = -450 * 4;
			} else {
				swingSpeed = 450 * 4;
			}
		}
	}
}
