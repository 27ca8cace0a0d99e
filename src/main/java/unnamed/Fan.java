/*
 * Lifts the main player while its position lies inside the fan's area, and draws the fan image
 * centred on the bottom edge of that area.
 */
package unnamed;

/** Fan (enemy id 6): pushes a player inside its area upward. */
public final class Fan extends GimmickBase {

    /**
     * The upward speed cap; more negative is faster upward.
     */
    private static final int MAX_RISE = -300 - gravity;
    private static Image image;

    public static void clearCache() {
        image = null;
    }

    public Fan(int t, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
        super(t, ptX, ptY, iLeft, iTop, width, height);
        if (image == null) image = Image.load("/gimmick/fan.png");
    }

    public void update() {}

    public void draw(GraphicsContext g) {
        if (image != null) drawImage(g, image, posX + (sizeHint >> 1), posY + extentHint, 33);
        drawBounds(g);
    }

    public void updateBounds(int x, int y) {
        bounds.setAround(x, y, sizeHint, extentHint);
    }

    public void onPlayerTouch(Sonic player, int side) {
        // The test uses the player's single position point, not the whole body.
        if (player != GameObject.sonic || !bounds.containsPoint(player.getPosX(), player.getPosY())) return;
        // Starting at speed 0 the player gets -2 gravity per touch until it reaches MAX_RISE; a
        // player already rising faster than MAX_RISE is left as it is.
        player.detach();
        // same lift as map object 90: counter gravity, up to MAX_RISE
        if (player.getSpeedY() > MAX_RISE) player.setVelocityY(Math.max(MAX_RISE, player.getSpeedY() - gravity * 2));
    }
}
