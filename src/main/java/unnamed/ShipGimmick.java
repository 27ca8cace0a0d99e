/*
 * A ship that the player can stand on, whose position is set each update by its owning ShipRing.
 * Its image is loaded once and shared by all ships.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ShipGimmick extends MapObject
{
	private static Image shipImage;
	private ShipRing     owner;
	
	public ShipGimmick(final int type, final int x, final int y, final ShipRing parent) {
		super(type, x, y, 0, 0, 0, 0);
		this.owner = parent;
		if (ShipGimmick.shipImage == null) {
			try {
				// On a load failure the trace is printed and the image stays null, so the next
				// constructed ship tries again.
				ShipGimmick.shipImage = Image.load("/gimmick/ship.png");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void update() {
		this.owner.orbit(this);
	}
	
	@Override
	public final void updateBounds(final int x, final int y) {
		// Collision is a thin strip 4224 wide and 192 high starting 768 below the position, whose
		// lower edge is where draw anchors the image.
		this.bounds.setAround(x - 2112, y + 768, 4224, 192);
	}
	
	@Override
	public final void draw(final GraphicsContext graphics) {
		// With MIDP anchor bits, 40 is bottom-right and 36 bottom-left, so the plain and mirrored
		// copies meet at posX as the two halves of the hull.
		GameObject.drawImage(graphics, ShipGimmick.shipImage, this.posX, this.posY + 768 + 192, 40);
		GameObject.drawImageRegion(graphics, ShipGimmick.shipImage, 0, 0, TrigTable.scaleSize(ShipGimmick.shipImage.getWidth()), TrigTable.scaleSize(ShipGimmick.shipImage.getHeight()), Sprite.TRANS_MIRROR, this.posX, this.posY + 768 + 192, 36);
		this.drawBounds(graphics);
	}
	
	@Override
	public final void onPlayerTouch(final Sonic player, final int collisionType) {
		// A player already riding the ship gets no further interaction; only collision type 1 is
		// passed on.
		if (GameObject.sonic.isRidingOn(this)) {
			return;
		}
		switch (collisionType) {
			case 1: {
				player.interact(collisionType, this);
				break;
			}
		}
	}
	
	@Override
	public final void release() {
		this.owner = null;
	}
	
	public static void unloadImage() {
		ShipGimmick.shipImage = null;
	}
}
