/*
 * A pivot that creates a swinging ship and its base, and draws a chain of six ring images from the
 * pivot toward the ship. orbit moves the ship it is given: gravity, scaled by the sine of the
 * angle minus 90, is added to swingSpeed, and rotation is lowered from it. The ship is then placed
 * 5632 units from the pivot.
 */
package unnamed;

public final class ShipRing extends MapObject {
    private int swingSpeed;
    private int rotation;
    private MapObject ship;

    public ShipRing(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        this.swingSpeed = 0;
        // rotation holds the angle times 64, so 11520 >> 6 is 180.
        this.rotation = 11520;
        this.ship = new ShipGimmick(type, x, y, this);
        GameObject.addToBucket(this.ship, posX, posY);
        GameObject.addToBucket(new ShipBase(x, y), posX, posY);
        if (shipRingImage == null) {
            try {
                shipRingImage = Image.load("/gimmick/ship_ring.png");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void draw(GraphicsContext g) {
        for (byte b = 0; b < 6; ++b) {
            // Link b sits at b fifths of the 5632 radius; trig values are read as hundredths.
            // Links run from the pivot (b 0) to 4 fifths.
            GameObject.drawImage(g, shipRingImage, this.posX + b * 5632 / 5 * TrigTable.cos(this.rotation >> 6) / 100, this.posY + b * 5632 / 5 * TrigTable.sin(this.rotation >> 6) / 100, 3);
        }
    }

    public final void orbit(ShipGimmick ship) {
        this.swingSpeed += GameObject.gravity * 2 * TrigTable.sin((this.rotation >> 6) - 90) / 100 / 3;
        this.rotation -= ((this.swingSpeed << 6) / 5632 << 6) * 180 / 201;
        int prevX = ship.posX;
        int prevY = ship.posY;
        ship.posX = this.posX + 5632 * TrigTable.cos(this.rotation >> 6) / 100;
        ship.posY = this.posY + 5632 * TrigTable.sin(this.rotation >> 6) / 100;
        ship.moveSegment(prevX, prevY, ship.posX, ship.posY);
    }

    public final void updateBounds(int x, int y) {
        this.bounds.setAround(x - 5632, y, 11264, 5632);
    }

    public final int getLayer() {
        return 0;
    }

    public final void release() {
        this.ship = null;
    }
}
