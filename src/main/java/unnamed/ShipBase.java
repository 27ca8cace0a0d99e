/*
 * Draws a fixed ship-base image from one shared static copy loaded on first construction, with a
 * 1280-unit box centered on its position. If loading fails, the image stays null and draw() does
 * nothing; the next constructor then tries again.
 */
package unnamed;

public final class ShipBase
extends StaticSprite
{
    private static Image image;
    
    public ShipBase(final int posX, final int posY) {
        super(posX, posY);
        if (ShipBase.image == null) {
            try {
                ShipBase.image = Image.load("/gimmick/ship_base.png");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Sets the bounds once here, so a base that never moves has its box from the start.
        this.updateBounds(this.posX, this.posY);
    }
    
    public final void draw(final GraphicsContext graphicsContext) {
        if (ShipBase.image == null) {
            return;
        }
        this.drawImage(graphicsContext, ShipBase.image, 3);
        this.drawBounds(graphicsContext);
    }
    
    public final void updateBounds(final int posX, final int posY) {
        this.bounds.setAround(posX - 640, posY - 640, 1280, 1280);
    }
    
    /**
     * Left empty because the image is shared; releaseImage() clears it for every instance.
     */
    public final void release() {
    }
    
    public static void releaseImage() {
        ShipBase.image = null;
    }
}
