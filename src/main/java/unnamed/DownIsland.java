/*
 * A platform that sinks 250 units per update while the player rides it, and rises by the same step
 * when left, never going above the height it was created at. Its image is loaded once into a
 * static field shared by every instance and cleared by unloadImage. Contact from side 1 makes the
 * player interact and sets triggered. Contact from side 4 does the same only while the player
 * moves down with its bottom above the island's bottom edge.
 */
package unnamed;

public final class DownIsland extends MapObject {

    private int baseY;
    private static Image image;

    public DownIsland(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);

        // Keep the spawn height so the rising branch can clamp to it and the island settles
        // exactly where it began.
        baseY = posY;
        if (image == null) {
            try {
                image = Image.load("/gimmick/down_island.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // the island sinks while stood on and rises back to its starting height otherwise
    public final void update() {
        int old_posy = posY;
        if (GameObject.sonic.isRidingOn(this)) {
            posY += 250;

            // update grid location
            moveSegment(posX, old_posy, posX, posY);
        } else {
            posY -= 250;
            // With baseY 1000 and posY 1100, one rising step gives 850, which is clamped back to
            // 1000.
            if (posY <= baseY) {
                posY = baseY;
            }
        }

        moveSegment(posX, old_posy, posX, posY);
    }

    public final void updateBounds(int mapx, int mapy) {
        // Each size is a count multiplied by 64, the scale posX and posY use, so the box is 40*64
        // on a side and its corner is offset by half that from the map point.
        bounds.setAround(mapx - 20 * 64, mapy - 20 * 64, 40 * 64, 40 * 64);
    }

    public final void draw(GraphicsContext g) {
        drawImage(g, image, 3);
    }

    public final void onPlayerTouch(Sonic player, int contact_side) {
        switch (contact_side) {
            case 1:
                player.interact(1, this);
                triggered = true;
                break;
            case 4:
                if (player.getSpeedY() > 0) {
                    // A side-4 touch counts only for a player moving down whose bottom is still
                    // above the island's bottom edge.
                    if (player.getBounds().maxY < bounds.maxY) {
                        player.interact(1, this);
                        triggered = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    public static void unloadImage() {
        image = null;
    }
}
