/*
 * A platform that follows a Sway along one axis and lets the player land on it; the axis depends
 * on whether sizeHint or extentHint is larger. All platforms share one image, loaded for the
 * current stage with platform0 as the fallback. While the player rides it, offset is 256 instead
 * of 0, which pushes both the drawn image and the bounds down by that amount.
 */
package unnamed;

/**
 * 水平または垂直に往復移動する足場。sonic に占有されている間は
 * 描画位置と当たり判定を下へずらす。
 */
public class MovingPlatform extends MapObject {

    protected int offset;
    private boolean horizontal;
    public Sway mover;
    public boolean active;

    public MovingPlatform(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        offset = 0;
        if (platformImage == null) {
            try {
                platformImage = Image.load("/gimmick/platform" + StageManager.getStageLevel() + ".png");
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    platformImage = Image.load("/gimmick/platform0.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        boolean hasDirection = false;
        // Equal hints count as horizontal. The direction flag comes from width on the horizontal
        // axis and from height on the vertical one.
        if (sizeHint >= extentHint) {
            horizontal = true;
            hasDirection = width != 0;
        } else {
            horizontal = false;
            hasDirection = height != 0;
        }
        mover = new Sway(horizontal ? posX : posY, horizontal ? sizeHint : extentHint, hasDirection);
        active = true;
    }

    public void onPlayerTouch(Sonic player, int event) {
        if (!active) return;
        if (GameObject.sonic.isRidingOn(this)) return;
        switch (event) {
            case 1:
                player.interact(1, this);
                triggered = true;
                break;
            case 4:
                // For event 4 the player is attached only while moving down (positive speedY) and
                // with its bottom above the platform's bottom.
                if (player.getSpeedY() > 0 && player.getBounds().maxY < bounds.maxY) {
                    player.interact(1, this);
                    triggered = true;
                }
                break;
        }
    }

    public void draw(GraphicsContext g) {
        if (!active) return;
        GameObject.drawImage(g, platformImage, posX, posY + 768 + offset, 33);
    }

    public void update() {
        if (!active) return;
        int prevX = posX;
        int prevY = posY;
        if (horizontal) {
            posX = mover.getSwayX();
        } else {
            posY = mover.getSwayX();
        }
        offset = GameObject.sonic.isRidingOn(this) ? 256 : 0;
        moveSegment(prevX, prevY, posX, posY);
    }

    public final void updateBounds(int x, int y) {
        // The box is 3072 wide and centred on x. Its top is 512 above y plus offset, and it is 960
        // tall.
        bounds.setAround(x - 1536, y + 256 - 768 + offset, 3072, 960);
    }

    public final boolean isStandingOn(Sonic player) {
        Rect pb = player.getBounds();
        Rect r = getBounds();
        // The probe is the player's box narrowed by 192 on each side, so a 1024-wide player is
        // tested with a 640-wide probe. verticalProbe is a shared scratch rectangle.
        GameObject.verticalProbe.setAround(pb.minX + 192, pb.minY, pb.width() - 384, pb.height());
        return r.intersects(GameObject.verticalProbe);
    }

    public final int getLayer() {
        return 0;
    }
}
