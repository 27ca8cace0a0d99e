/*
 * A one-shot platform. The first top contact (side 1) starts its Mover from the current position
 * with stepCount 2. From then on, each update moves the grid entry and copies the mover's position
 * into posX and posY. Once the mover reports finished, the platform stops drawing and reacting. If
 * the player is still riding it at that moment, the player is detached and a debris effect is
 * spawned at the position shifted right by 6. Each top contact makes the player interact, whether
 * or not the platform is already active.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class SubeyukaPlatform extends MapObject {

    private static Image image;
    private boolean activated;
    private Mover mover;
    private boolean finished;

    public SubeyukaPlatform(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);

        if (image == null) {
            try {
                image = Image.load("/gimmick/subeyuka_5.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mover = new Mover(posX, posY, 0, 0, this, this.width);
    }

    public final void draw(GraphicsContext g) {
        if (finished) {
            return;
        }

        // The image is drawn 6*64 below posY.
        GameObject.drawImage(g, image, posX, posY + (6 * 64), 33);
    }

    public final void onPlayerTouch(Sonic player, int contact_side) {
        if (finished) {
            return;
        }

        if (contact_side == 1) {
            // activated guards the start, so later top contacts don't restart the mover.
            if (!activated) {
                activated = true;
                mover.start(posX, posY, 0, 0, this);
                mover.stepCount = 2;
            }
            player.interact(contact_side, this);
        }
    }

    public final void update() {
        if (activated && !finished) {
            mover.update();
            // The grid entry moves before posX and posY are overwritten, because it is filed under
            // the old location.
            moveSegment(posX, posY, mover.getX(), mover.getY());
            posX = mover.getX();
            posY = mover.getY();
            if (mover.isFinished()) {
                finished = true;
                if (GameObject.sonic.isRidingOn(this)) {
                    GameObject.sonic.detach();
                    EffectPool.spawn(GameObject.debrisAnimation, 0, posX >> 6, posY >> 6, Sprite.TRANS_NONE);
                }
            }
        }
    }

    public final void updateBounds(int mapx, int mapy) {
        bounds.setAround(mapx - 24 * 64, mapy - 26 * 64, 48 * 64, 26 * 64);
    }

    public final void release() {
        mover = null;
    }

    public static void unloadImage() {
        image = null;
    }
}
