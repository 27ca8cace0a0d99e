package unnamed;

public final class SpikeIsland extends MapObject {

	private static Image upImage;

	private static Image downImage;

	private Sway sway;

	private Image image;
	
	private int hitId;
	
	private int hitW;
	
	private int hitH;
	
	private boolean vertical;

	public SpikeIsland(int v0, int v1, int v2, int v3, int v4, int v5, int v6) {
		super(v0, v1, v2, v3, v4, v5, v6);
		
		try {
			switch (StageManager.getStageLevel()) {
			case 3:
				if (upImage == null) {
					upImage = Image.load("/gimmick/hari_island_up_3.png");
				}
				hitId = 1;
				image = upImage;
				break;
			case 5:
				if (width == 0) {
					if (upImage == null) {
						upImage = Image.load("/gimmick/hari_island_up_5.png");
					}
					hitId = 1;
					image = upImage;
				} else {
					if (downImage == null) {
						downImage = Image.load("/gimmick/hari_island_down_5.png");
					}
					hitId = 0;
					image = downImage;
				}
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		switch (StageManager.getStageLevel()) {
		case 3:
			hitId = 1;
			break;
		case 5:
			if (width == 0) {
				hitId = 1;
			} else {
				hitId = 0;
			}
			break;
		}
		
		hitW = TrigTable.toTiles(image.getWidth()) << 6;
		hitH = TrigTable.toTiles(image.getHeight()) << 6;
		
		int swayOffset = 0;
		boolean swayFlip;
		if (sizeHint >= extentHint) {
			vertical = true;
			swayFlip = width != 0;
		} else {
			vertical = false;
			swayFlip = height != 0;
		}
		sway = new Sway(vertical ? posX : posY, vertical ? sizeHint : extentHint, swayFlip);
	}

	public final int getLayer() {
		return 0;
	}

	public final void updateBounds(int v1, int v2) {
		bounds.setAround(v1 - (hitW >> 1), v2 - (hitH >> 1), hitW, hitH);
	}

	public final void onPlayerTouch(Sonic v0, int v1) {
		v0.notifyHit(v1, this);
		if (v1 == hitId) {
			v0.hurt();
		}
	}

	public final void draw(GraphicsContext v0) {
		drawImage(v0, image, 3);
	}

	public final void update() {
		final int x = posX, y = posY;
		if (vertical) {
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
