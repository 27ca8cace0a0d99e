/*
 * A platform that takes its position from a FreefallState and does not move itself. followSource
 * moves its grid entry and then copies the source position into posX and posY. draw shows a
 * 96-pixel-wide frame, alternating between two frames every 5 frames while the source is falling.
 * release clears the source, after which followSource and draw can no longer read it. Every touch
 * is passed to the player along with its contact side.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class FreefallPlatform extends MapObject {

    private FreefallState source;
    private static Image image = null;

    public FreefallPlatform(FreefallState source, int x, int y) {
        super(0, x, y, 0, 0, 0, 0);

        this.source = source;

        if (image == null) {
            try {
                image = Image.load("/gimmick/freefall_platform.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void followSource() {
        final GridPoint position = source.position;

        // update grid location
        moveSegment(posX, posY, position.x, position.y);

        posX = position.x;
        posY = position.y;
    }

    public final void draw(GraphicsContext g) {
        if (source.falling) {
            // frameCount / 5 % 2 picks column 0 or 1, so the source x is 0 or 96: frameCount 7
            // gives 1, which is x 96, and frameCount 12 gives 2 % 2 = 0, which is x 0.
            drawImageRegion(g, image, (int) ((GameObject.frameCount / 5) % 2) * 96, 0, 96, 40, Sprite.TRANS_NONE, 17);
        } else {
            drawImageRegion(g, image, 0, 0, 96, 40, Sprite.TRANS_NONE, 17);
        }
        drawBounds(g);
    }

    public final void updateBounds(int mapx, int mapy) {
        bounds.setAround(mapx - 48 * 64, mapy + 12 * 64, 96 * 64, 28 * 64);
    }

    public final void onPlayerTouch(Sonic player, int contact_side) {
        player.interact(contact_side, this);
    }

    public final void release() {
        source = null;
    }

    public static void unloadImage() {
        image = null;
    }

    public final int getLayer() {
        return 0;
    }
}
