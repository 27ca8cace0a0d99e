/*
 * A slanted corner piece. Its collision area is a 2816-unit square with a diagonal line across it.
 * A touch snaps the main player onto that line, pushes them away and starts a recoil, and draw
 * adds the recoil to the sprite position.
 */
package unnamed;

public final class BarCorner extends MapObject {

	private static Image image;

	private Line line;
	
	private int upward;
	
	private int facing;
	
	private int mirror;
	
	private int angle;

	private Recoil recoil;

	public BarCorner(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);

		if (image == null) {
			try {
				image = Image.load("/gimmick/barCorner.png");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		angle = -45;
		mirror = 0;
		facing = 2;
		
		// Zero width flips the piece horizontally (facing 3, mirror bit 2) and zero height flips
		// it vertically (upward 0, mirror bit 1); with both zero the angle goes -45, 225, -225 and
		// mirror ends as 3.
		if (width == 0) {
			facing = 3;
			mirror |= 2;
			angle = 180 - angle;
		}

		upward = 1;
		if (height == 0) {
			upward = 0;
			mirror |= 1;
			angle = -angle;
		}

		recoil = new Recoil();
	}
	
	@Override
	public void draw(GraphicsContext g) {
		drawImageRegion(g, image, 0, 0,
						TrigTable.scaleSize(image.getWidth()),
						TrigTable.scaleSize(image.getHeight()), mirror,
						posX + recoil.getDx(), posY + recoil.getDy(),
						(facing == 2 ? 4 : 8) | (upward == 1 ? 32 : 16));
		recoil.update();

	}


	@Override
	public void updateBounds(int x, int y) {
		// x,y is the corner the piece is anchored at: the square extends left of it when facing is
		// 3 and above it when upward is 1.
		bounds.setAround(x - (facing == 3 ? 2816 : 0), y - (upward == 1 ? 2816 :0), 2816, 2816);
		// Built on demand because release drops the line.
		if (line == null) {
			line = new Line();
		}
		if (facing == 2 && upward == 1 || facing == 3 && upward == 0) {
			line.set(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
		} else {
			line.set(bounds.minX, bounds.maxY, bounds.maxX, bounds.minY);
		}
	}
	
	@Override
	public void onPlayerTouch(Sonic player, int side) {
		if (side != 4 || player != sonic)
			return;
		boolean changed = false;
		if (upward == 1) {
			// Only a side-4 touch by the main player counts. Upward pieces stop the player's feet
			// at the line, the others stop the top of the player's bounds, and forces and recoil
			// follow only when a position was actually changed.
			if (line.yAt(sonic.posX) < sonic.posY) {
				sonic.posY = line.yAt(sonic.posX);
				changed = true;
			}
		} else if (line.yAt(sonic.posX) > sonic.getTopY()) {
			sonic.setTopY(line.yAt(sonic.posX));
			changed = true;
		}
		if (changed) {
			sonic.applyForce(700, upward);
			sonic.applyForce(700, facing);
			sonic.cancelJump();
			recoil.start(angle + 180);
		}
	}

	@Override
	public void release() {
		line = null;
	}
	
	public static void releaseAssets() {
		image = null;
	}

	public final int getLayer() {
		return 0;
	}
}
