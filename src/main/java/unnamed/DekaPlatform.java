/*
 * A platform that swings along one axis and that the player can stand on. The constructor picks
 * the axis by comparing sizeHint with extentHint and builds a Sway over that hint. It then loads
 * the stage's image once and sizes the hit box from it. On stage 5, a platform with zero width and
 * height uses a second image and takes its size from that. Each update replaces one coordinate
 * with the sway value and reports the move through moveSegment.
 */
package unnamed;

public final class DekaPlatform extends MapObject {

    private Sway path;
    private boolean horizontal;

    private static Image image;
    private static Image image2;

    private int hitW;
    private int hitH;

    public DekaPlatform(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);

        int base = 0;
        boolean sign = false;
        // Ties go horizontal. The Sway's third argument is true when the offset along the chosen
        // axis (width or height) is non-zero.
        if (this.sizeHint >= this.extentHint) {
            horizontal = true;
            sign = false;
            if (width != 0) {
                sign = true;
            }
            base = posX;
        } else {
            horizontal = false;
            sign = false;
            if (height != 0) {
                sign = true;
            }
            base = posY;
        }
        path = new Sway(base, horizontal ? this.sizeHint : this.extentHint, sign);

        if (image == null) {
            try {
                image = Image.load("/gimmick/deka_platform_" + StageManager.getStageLevel() + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The scaled image size, shifted left by 6 into position units, gives the hit box, so the
        // image must be loaded by this point.
        hitW = TrigTable.scaleSize(image.getWidth()) << 6;
        hitH = TrigTable.scaleSize(image.getHeight()) << 6;

        // The second image's size replaces the hit box taken from the first.
        if (StageManager.getStageLevel() == 5) {
            if (height == 0 && width == 0) {
                if (image2 == null) {
                    try {
                        image2 = Image.load("/gimmick/deka_platform_" + StageManager.getStageLevel() + "_2.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                hitW = TrigTable.scaleSize(image2.getWidth()) << 6;
                hitH = TrigTable.scaleSize(image2.getHeight()) << 6;
            }
        }
    }

    public final void update() {
        int px = posX;
        int py = posY;
        if (horizontal) {
            // getSwayX serves both axes; the other coordinate stays put.
            posX = path.getSwayX();
        } else {
            posY = path.getSwayX();
        }
        moveSegment(px, py, posX, posY);
    }

    public final void draw(GraphicsContext gfx) {
        if (StageManager.getStageLevel() == 5) {
            if (height == 0 && width == 0) {
                drawImage(gfx, image2, 3);
                return;
            }
        }
        drawImage(gfx, image, 3);
    }

    public final void updateBounds(int originX, int originY) {
        // The hit box is centred on the given point.
        bounds.setAround(originX - (hitW >> 1), originY - (hitH >> 1), hitW, hitH);
    }

    public final void onPlayerTouch(Sonic player, int side) {
        player.interact(side, this);
    }

    public final void release() {
        path = null;
    }

    public static void releaseAssets() {
        image = null;
    }

    /**
     * Always drawn and handled on layer 0.
     */
    public final int getLayer() {
        return 0;
    }
}
