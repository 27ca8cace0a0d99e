/*
 * Moves a player standing on it sideways every frame, draws its image repeated across its width,
 * and is solid through Sonic.interact.
 */
package unnamed;

/** Conveyor belt (enemy id 5): carries a player standing on it; iLeft 0 runs left, else right (as Conveyor's width). */
public final class Conveyor2 extends GimmickBase {

    private static Image image;
    private int speed;

    public static void clearCache() {
        image = null;
    }

    public Conveyor2(int t, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
        super(t, ptX, ptY, iLeft, iTop, width, height);
        // 128 units is 2 px per frame; iLeft 0 runs left, any other value runs right.
        speed = iLeft == 0 ? -128 : 128;
        if (image == null) image = Image.load("/gimmick/conveyor2.png");
    }

    public void update() {
        // isRidingOn is true only after interact has landed the player on top (side 1).
        if (GameObject.sonic.isRidingOn(this))
            GameObject.sonic.setPosition(GameObject.sonic.posX + speed, GameObject.sonic.posY);
    }

    public void draw(GraphicsContext g) {
        // The image width in pixels shifted by 6 gives 1/64 px units; without an image step stays
        // 0, which ends the loop at once.
        int step = image == null ? 0 : image.getWidth() << 6;
        for (int x = 0; step > 0 && x < sizeHint; x += step)
            drawImage(g, image, posX + x, posY, 20);
        drawBounds(g);
    }

    public void updateBounds(int x, int y) {
        // A zero or negative extentHint falls back to 1024 units (16 px) of height.
        bounds.setAround(x, y, sizeHint, extentHint > 0 ? extentHint : 1024);
    }

    public void onPlayerTouch(Sonic player, int side) {
        if (player == GameObject.sonic) player.interact(side, this);
    }
}
