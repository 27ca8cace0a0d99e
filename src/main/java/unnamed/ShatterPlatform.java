/*
 * On first touch the platform jumps 3072 up with a narrow, tall box, then sinks 600 per update
 * back to its start height; touches after that act as contact. onReset restores it only while it
 * is off screen.
 */
package unnamed;

/**
 * 最初の接触で状態を切り替え、位置を 3072 上げてから毎フレーム下降して元の高さへ戻る足場。
 * 画面外に出ると初期状態に戻る。
 */
public final class ShatterPlatform extends MapObject {

    private boolean shattering;
    private int raisedY;
    private static Image shatterImage;

    public ShatterPlatform(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        shattering = false;
        raisedY = posY - 3072;
        if (shatterImage == null) {
            try {
                shatterImage = Image.load("/gimmick/shatter.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void draw(GraphicsContext g) {
        if (shattering) {
            drawImage(g, shatterImage, 17);
        }
        drawBounds(g);
    }

    public final void onPlayerTouch(Sonic player, int event) {
        if (!shattering) {
            shattering = true;
            // This first touch only moves the platform and rebuilds its bounds; the player is not
            // interacted with until a later touch.
            posY = raisedY;
            updateBounds(posX, posY);
            return;
        }
        if (event == 2 || event == 3) {
            player.interact(event, this);
        } else {
            // Events other than 2 and 3 are passed on as 2.
            player.interact(2, this);
        }
    }

    public final void onReset() {
        if (shattering && !isOnScreen()) {
            shattering = false;
            posY = raisedY + 3072;
            updateBounds(posX, posY);
        }
    }

    public final void update() {
        if (shattering) {
            int prevY = posY;
            posY += 600;
            // From the raised point it takes 6 updates to return: five steps reach 3000, and the
            // sixth is clamped at 3072.
            if (posY >= raisedY + 3072) {
                posY = raisedY + 3072;
            }
            moveSegment(posX, prevY, posX, posY);
        }
    }

    public final void updateBounds(int x, int y) {
        if (!shattering) {
            bounds.setAround(x + 512, y, sizeHint, extentHint);
        } else {
            bounds.setAround(x - 512, y, 1024, 3072);
        }
    }

    public final void release() {
    }

    public static void releaseImage() {
        shatterImage = null;
    }
}
