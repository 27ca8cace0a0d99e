/*
 * An arm that carries the player upward: touching its grab box attaches the player, the arm rises
 * by 250 per update to baseY, and a jump releases the player. After 15 updates the arm sinks back
 * to its rest point 7680 below baseY. update drives this state machine, and draw tiles a vertical
 * bar from baseY down to the claw.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class UpArmGimmick extends MapObject
{
	private int                 baseY;
	private static Image armImage;
	private int                 cooldown;
	private byte                state;
	private Rect              hitBox;

	public UpArmGimmick(final int type, final int x, final int y, final int cols, final int rows, final int aw, final int ah) {
		super(type, x, y, cols, rows, aw, ah);
		// baseY is the top of the travel, 7680 above the starting position, which is also where
		// the arm rests.
		this.baseY = this.posY - 7680;
		this.posX += 128;
		if (UpArmGimmick.armImage == null) {
			try {
				UpArmGimmick.armImage = Image.load("/gimmick/up_arm.png");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void draw(final GraphicsContext graphics) {
		int iy = this.baseY;
		// The bar is drawn in 32-pixel tiles (2048 units) and then one shorter piece. At rest the
		// span is 7680 - 896 = 6784: three full tiles and a 640-unit remainder, which is 10
		// pixels.
		while (iy < this.posY - 896 - 2048) {
			GameObject.drawImageRegion(graphics, UpArmGimmick.armImage, 10, 0, 4, 32, Sprite.TRANS_NONE, this.posX, iy, 0x11);
			iy += 2048;
		}
		if (iy < this.posY - 896) {
			GameObject.drawImageRegion(graphics, UpArmGimmick.armImage, 10, 0, 4, this.posY - 896 - iy >> 6, Sprite.TRANS_NONE, this.posX, iy, 0x11);
		}
		GameObject.drawImageRegion(graphics, UpArmGimmick.armImage, 0, 32, 24, 19, Sprite.TRANS_NONE, this.posX, this.posY - 896, 0x11);
	}
	
	@Override
	public final void onPlayerTouch(final Sonic player, final int collisionType) {
		// hitBox exists only after updateBounds has run once, so this needs bounds to be set
		// before the first touch.
		if (this.hitBox.intersects(player.bounds)) {
			switch (this.state) {
				case 0: {
					this.state = 1;
					player.grab(this);
					GameObject.sonic.setPosition(this.posX, this.posY + 128);
					break;
				}
			}
		}
	}
	
	@Override
	public final void update() {
		if (this.cooldown > 0) {
			--this.cooldown;
		}
		switch (this.state) {
			case 1: {
				// Rising from rest takes 31 updates, as 7680 / 250 = 30.72 and the last step is
				// clamped to baseY.
				this.posY -= 250;
				if (this.posY < this.baseY) {
					this.posY = this.baseY;
				}
				GameObject.sonic.setPosition(this.posX, this.posY + 128);
				if (InputMask.isPressed(InputMask.jumpMask | 0x1000000)) {
					GameObject.sonic.rideFlag = false;
					GameObject.sonic.jump();
					this.state = 2;
					this.cooldown = 15;
					break;
				}
				break;
			}
			case 2: {
				// The 15-update cooldown keeps the arm at the top after the jump before it sinks.
				if (this.cooldown == 0) {
					this.state = 3;
					break;
				}
				break;
			}
			case 3: {
				this.posY += 250;
				if (this.posY >= this.baseY + 7680) {
					this.posY = this.baseY + 7680;
					this.state = 0;
					break;
				}
				break;
			}
		}
	}
	
	@Override
	public final void updateBounds(final int x, final int y) {
		// Bounds cover the bar from baseY down to the current y, with a height of at least 1; the
		// grab box is a 896 by 320 area at the claw.
		this.bounds.setAround(x - 768, this.baseY, 1536, (y - this.baseY > 0) ? (y - this.baseY) : 1);
		if (this.hitBox == null) {
			this.hitBox = new Rect();
		}
		this.hitBox.setAround(x - 448, y, 896, 320);
	}
}
