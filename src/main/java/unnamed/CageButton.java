/*
 * Implements a button that presses down once when the player touches it with contact 1. It then
 * stays 10*32 units below the height it had at that moment.
 */
package unnamed;

public final class CageButton extends MapObject {

    /**
     * Shared image loaded by the first instance; a load failure is printed and leaves it null.
     */
    private static Image image = null;
    private int releasedY;

    public static void clearCache() {
        image = null;
    }

    public CageButton(int px, int py) {
        super(0, px , py, 0, 0, 0, 0);
        if (image == null) {
            try {
                image = Image.load("/gimmick/cage_button.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void update() {
        // Once triggered, the button is held at the pressed height on every update, with the move
        // reported before posY changes.
        if (triggered) {
            moveSegment(posX, posY, posX, releasedY + 10 * 32);
            posY = releasedY + 10 * 32;
            return;
        }
        moveSegment(posX, posY, posX, posY);
    }


    public void draw(GraphicsContext g) {
        drawImage(g,image,33);
    }

    public void updateBounds(int x, int y) {
        bounds.setAround(x - 24 * 32, y - 28 * 32, 48 * 32, 28 * 32);
    }

    public void onPlayerTouch(Sonic sonic, int contact) {
        if (contact != 0) {
            sonic.interact(contact, this);
        }
        if ((contact == 1) && !triggered) {
            triggered = true;
            releasedY = posY;
            sonic.resetLaunchFlags();
        }
    }
    public void release() {

    }
}
