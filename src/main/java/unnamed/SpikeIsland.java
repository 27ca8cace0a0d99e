/*
 * A spiked platform that sways along one axis. The stage level and width choose an upward or
 * downward image and the side that hurts, and the image size sets the hit box. Each update moves
 * the platform to the position given by its Sway and drags its collision segment along.
 */
package unnamed;

public final class SpikeIsland extends MapObject {

	private static Image upImage;

	private static Image downImage;

	private Sway sway;

	private Image image;
	
	private int hurtSide;
	
	private int hitW;
	
	private int hitH;
	
	private boolean horizontal;

	public SpikeIsland(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		
		try {
			switch (StageManager.getStageLevel()) {
			case 3:
				// The up image is cached statically and loaded only when null, so releaseAssets
				// has to run between stage 3 and stage 5 for each stage to get its own picture.
				if (upImage == null) {
					upImage = Image.load("/gimmick/hari_island_up_3.png");
				}
				hurtSide = 1;
				image = upImage;
				break;
			case 5:
				if (width == 0) {
					if (upImage == null) {
						upImage = Image.load("/gimmick/hari_island_up_5.png");
					}
					hurtSide = 1;
					image = upImage;
				} else {
					if (downImage == null) {
						downImage = Image.load("/gimmick/hari_island_down_5.png");
					}
					hurtSide = 0;
					image = downImage;
				}
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		switch (StageManager.getStageLevel()) {
		case 3:
			hurtSide = 1;
			break;
		case 5:
			if (width == 0) {
				hurtSide = 1;
			} else {
				hurtSide = 0;
			}
			break;
		}
		
		// The hit box is the scaled image size times 64, centred on the position.
		hitW = TrigTable.scaleSize(image.getWidth()) << 6;
		hitH = TrigTable.scaleSize(image.getHeight()) << 6;
		
		boolean swayFlip;
		// The larger of sizeHint and extentHint picks the axis: horizontal sways posX over
		// sizeHint, otherwise posY over extentHint, reversed when width or height is nonzero.
		if (sizeHint >= extentHint) {
			horizontal = true;
			swayFlip = width != 0;
		} else {
			horizontal = false;
			swayFlip = height != 0;
		}
		sway = new Sway(horizontal ? posX : posY, horizontal ? sizeHint : extentHint, swayFlip);
	}

	public final int getLayer() {
		return 0;
	}

	public final void updateBounds(int x, int y) {
		bounds.setAround(x - (hitW >> 1), y - (hitH >> 1), hitW, hitH);
	}

	public final void onPlayerTouch(Sonic player, int side) {
		player.interact(side, this);
		// Every side collides, but only hurtSide hurts: 1 for upward images, 0 for the downward
		// one.
		if (side == hurtSide) {
			player.hurt();
		}
	}

	public final void draw(GraphicsContext g) {
		drawImage(g, image, 3);
	}

	public final void update() {
		final int x = posX, y = posY;
		if (horizontal) {
			posX = sway.getSwayX();
		} else {
			posY = sway.getSwayX();
		}
		moveSegment(x, y, posX, posY);
	}

	public final void release() {
		image = null;
		sway = null;
	}

	public static void releaseAssets() {
		upImage = null;
		downImage = null;
	}
}
