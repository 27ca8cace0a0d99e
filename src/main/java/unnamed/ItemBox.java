/*
 * Implements an item box that stays solid until the main player attacks it from side 1, 2 or 3.
 * Breaking it grants its item, plays a sound and spawns an effect. The item icon then rises for 20
 * frames before it disappears.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ItemBox extends GameObject {
	private int itemType;
	
	public static Image boxImage;
	public static Image contentImage;
	
	private static int contentSize;
	private boolean opened;
	private int openTimer;
	
	/**
	 * Converts pixels to world units by shifting left 6, so pixel 10 becomes 640. Type 0 is never
	 * created when gameMode is 1, so callers must handle null.
	 */
	public static ItemBox create(int type, int pixelX, int pixelY) {
		int x = pixelX << 6;
		int y = pixelY << 6;
		if (type == 0 && gameMode == 1) {
			return null;
		} else {
			ItemBox box;
			(box = new ItemBox(type, x, y)).updateBounds(box.posX, box.posY);
			return box;
		}
	}
	
	public static void releaseImages() {
		boxImage = null;
		contentImage = null;
	}
	
	private ItemBox(int type, int x, int y) {
		this.itemType = type;
		this.sizeHint = 1536;
		this.extentHint = 2048;
		this.posX = x;
		this.posY = y + 320;
		if (boxImage == null) {
			try {
				boxImage = Image.load("/item/item_box.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (contentImage == null) {
			try {
				contentImage = Image.load("/item/item_content.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The item icons sit side by side in one strip; contentSize is the scaled strip width
			// divided by 8, and itemType selects the cell.
			contentSize = TrigTable.scaleSize(contentImage.getWidth(), true) >> 3;
		}
		
		this.opened = false;
	}
	
	public final void onPlayerTouch(Sonic player, int side) {
		if (opened) {
			return;
		}
		
		// A touch from side 4 skips both breaking and the solid response.
		if (side != 4) {
			switch (side) {
				case 1:
					// Breaking needs the main player, an attacking state and wasApart; failing any
					// of these falls back to player.interact below.
					if (player == sonic && player.isAttacking() && wasApart) {
						player.rebound(side);
						this.opened = true;
						this.openTimer = 20;
						Sonic.grantItem(itemType);
						SoundManager.getInstance().play(10);
						if (itemType == 0) {
							SoundManager.getInstance().queueMusic(10, StageManager.getStageBgm());
						}
					}
					break;
				case 2:
				case 3:
					if (player == sonic && player.isAttacking() && wasApart) {
						player.rebound(side);
						this.opened = true;
						this.openTimer = 20;
						Sonic.grantItem(itemType);
						SoundManager.getInstance().play(10);
						if (itemType == 0) {
							SoundManager.getInstance().queueMusic(10, StageManager.getStageBgm());
						}
					}
					break;
				default:
					break;
			}

			if (!this.opened) {
				player.interact(side, this);
			}
		}

		// An opened box returns at the top of this method, so this effect only runs on the touch
		// that opened it.
		if (this.opened) {
			EffectPool.spawn(destroyAnimation, 0, this.posX >> 6, this.posY - (this.extentHint >> 1) >> 6, Sprite.TRANS_NONE);
		}

	}
	
	public final void draw(GraphicsContext graphics) {
		// openTimer counts from 20 down to 0 while the icon rises 200 units per frame; update then
		// sets it to -1, which stops the icon being drawn.
		if (!this.opened || this.openTimer >= 0) {
			drawImageRegion(graphics, contentImage, this.itemType * contentSize, 0, contentSize, contentSize, Sprite.TRANS_NONE, this.posX, this.posY - 1024, GraphicsContext.HCENTER | GraphicsContext.VCENTER);
		}

		if (!this.opened) {
			drawImage(graphics, boxImage, GraphicsContext.HCENTER | GraphicsContext.BOTTOM);
		}

	}
	
	public final void update() {
		if (this.opened) {
			if (this.openTimer > 0) {
				--this.openTimer;
				this.posY -= 200;
			}

			if (this.openTimer == 0) {
				this.openTimer = -1;
			}
		}

	}
	
	public final void updateBounds(int x, int y) {
		this.bounds.setAround(x - (this.sizeHint >> 1), y - this.extentHint, this.sizeHint, this.extentHint);
	}
	
	public final void release() {
	}
}
