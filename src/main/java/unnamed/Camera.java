package unnamed;

public final class Camera extends MapObject {
	private static Image image;
	private SteamGimmick steam;

	private static int velocity;

	public static int offset;

	private static boolean shaking;
	
	private static int bounces;

	public Camera(int v0, int v1, SteamGimmick v2) {
		super(0, v0, v1, 0, 0, 0, 0);
		
		baseY = posY;

		if (image == null) {
			try {
				image = Image.load("/gimmick/steam_platform.png");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		steam = v2;
	}
	
	public static void updateShake() {
		if (shaking) {
			velocity += cursorLimit;
			offset   += velocity;
			if (offset >= 0) {
				offset = 0;
				bounces--;
				if (bounces <= 0) {
					shaking = false;
					return;
				}
				velocity = -velocity / 3;
			}
		}
	}

	public static void startShake() {
		shaking = true;
		velocity = -1400;
		bounces  = 3;
	}

	public static boolean isFullShake() {
		return shaking && bounces == 3;
	}

	@Override
	public void update() {
		final int x = posX, y = posY;
		posY = baseY + offset;
		moveSegment(x, y, x, posY);
		steam.cover.updateBounds(posX, posY);
	}
	
	private int baseY;

	public void drawOverlay(GraphicsContext v0) {
		drawImage(v0, image, 0x21);
	}

	@Override
	public void updateBounds(int v1, int v2) {
		bounds.setAround(v1 - 640, v2 - 448, 1280, 448);
	}

	@Override
	public void onPlayerTouch(Sonic v0, int v1) {
		if (v1 == 1 || v1 == 4 && v0.getSpeedY() > 0) {
			v0.notifyHit(1, this);
		}
	}

	@Override
	public void release() {
		steam = null;
	}

	public static void releaseImage() {
		image = null;
	}

	public final boolean overlapsPlayer(final Sonic v0) {
		final Rect rect = v0.getBounds();
		final Rect rect2 = getBounds();
		rightProbe.setAround(rect.minX + 0xc0, rect.minY,
						rect.width() - 0x180, rect.height());
		return rect2.intersects(rightProbe);
	}

}
