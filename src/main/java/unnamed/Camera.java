/*
 * A platform whose vertical bob comes from one shake shared by every instance through static
 * fields: startShake throws the offset upward, updateShake applies gravity and bounces it, and
 * each instance's update places itself at baseY plus that offset and then refreshes its owner's
 * cover bounds.
 */
package unnamed;

public final class Camera extends MapObject {
	private static Image image;
	private SteamGimmick steam;

	private static int velocity;

	public static int offset;

	private static boolean shaking;
	
	private static int bounces;

	public Camera(int x, int y, SteamGimmick owner) {
		super(0, x, y, 0, 0, 0, 0);
		
		baseY = posY;

		if (image == null) {
			try {
				image = Image.load("/gimmick/steam_platform.png");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		steam = owner;
	}
	
	public static void updateShake() {
		if (shaking) {
			velocity += gravity;
			offset   += velocity;
			// Each time the offset returns to zero it is clamped and one bounce is used up; a
			// landing velocity v comes back as -v/3, and the third landing ends the shake.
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

	/**
	 * True from startShake until the first landing.
	 */
	public static boolean isFullShake() {
		return shaking && bounces == 3;
	}

	@Override
	public void update() {
		final int x = posX, y = posY;
		posY = baseY + offset;
		moveSegment(x, y, x, posY);
		// The cover follows the new position, so this has to come after posY is set.
		steam.cover.updateBounds(posX, posY);
	}
	
	private int baseY;

	public void drawOverlay(GraphicsContext g) {
		drawImage(g, image, 0x21);
	}

	@Override
	public void updateBounds(int x, int y) {
		bounds.setAround(x - 640, y - 448, 1280, 448);
	}

	@Override
	public void onPlayerTouch(Sonic player, int side) {
		// Treated as a top landing on side 1, or on side 4 only while the player's vertical speed
		// is positive.
		if (side == 1 || side == 4 && player.getSpeedY() > 0) {
			player.interact(1, this);
		}
	}

	@Override
	public void release() {
		steam = null;
	}

	public static void releaseImage() {
		image = null;
	}

	public final boolean overlapsPlayer(final Sonic player) {
		final Rect rect = player.getBounds();
		final Rect rect2 = getBounds();
		// The player's box is narrowed by 0xc0 on each side, written into the shared
		// verticalProbe, before the overlap test.
		verticalProbe.setAround(rect.minX + 0xc0, rect.minY,
						rect.width() - 0x180, rect.height());
		return rect2.intersects(verticalProbe);
	}

}
