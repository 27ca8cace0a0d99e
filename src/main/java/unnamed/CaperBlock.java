/*
 * A block that launches the main character when touched from certain sides, then plays a recoil
 * offset on its own image. Touches are ignored until the last recoil ends. Draw applies the
 * recoil's current offset and then steps it. The image depends on the stage level and is shared by
 * every block until releaseImage clears it.
 */
package unnamed;

public final class CaperBlock extends MapObject {
    private static Image blockImage;
    private Recoil bounce;

    public CaperBlock(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        this.posY -= 512;
        if (blockImage == null) {
            try {
                // A failed load is only printed, so blockImage stays null and the next block built
                // tries again.
                blockImage = Image.load(new StringBuffer().append("/gimmick/caper_block_")
                        .append(StageManager.getStageLevel()).append(".png").toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.bounce = new Recoil();
    }

    public final void draw(GraphicsContext g) {
        GameObject.drawImage(g, blockImage, this.posX + this.bounce.getDx(), this.posY + this.bounce.getDy(), 17);
        this.bounce.update();
    }

    public final void onPlayerTouch(Sonic s, int boundType) {
        // While a recoil plays, the block neither calls interact nor launches again, so one touch
        // gives at most one launch.
        if (!this.bounce.isFinished()) {
            return;
        }
        s.interact(boundType, this);
        switch (boundType) {
            case 4: {
                // For side 4 the launch needs positive vertical speed and a box bottom smaller
                // than the block's bottom.
                if (s.getSpeedY() <= 0 || s.getBounds().maxY >= this.bounds.maxY || s != GameObject.sonic) {
                    break;
                }
                GameObject.sonic.applyForce(1350, 1);
                this.bounce.start(90);
                break;
            }
            case 1: {
                if (s != GameObject.sonic) {
                    break;
                }
                GameObject.sonic.applyForce(1350, 1);
                this.bounce.start(90);
                break;
            }
        }
    }

    public final void updateBounds(int x, int y) {
        this.bounds.setAround(x - 1024, y + 192, 2048, 1024);
    }

    public final void release() {
        this.bounce = null;
    }

    public static void releaseImage() {
        blockImage = null;
    }
}
