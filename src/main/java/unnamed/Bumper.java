/*
 * Loads one bumper image shared by every Bumper, draws it, and on contact throws the main player
 * straight away from the bumper's centre. clearCache drops the image so the next constructor loads
 * it again.
 */
package unnamed;

/** Round bumper (enemy id 3): throws a touching player away from its centre. */
public final class Bumper extends GimmickBase {

    private static Image image;

    public static void clearCache() {
        image = null;
    }

    public Bumper(int t, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
        super(t, ptX, ptY, iLeft, iTop, width, height);
        if (image == null) image = Image.load("/gimmick/bumper.png");
    }

    public void update() {}

    public void draw(GraphicsContext g) {
        if (image != null) drawImage(g, image, 3);
        drawBounds(g);
    }

    public void updateBounds(int x, int y) {
        // A 2048 by 2048 square centred on (x, y); at 1/64 px per unit that is 32 px across.
        bounds.setAround(x - 1024, y - 1024, 2048, 2048);
    }

    public void onPlayerTouch(Sonic player, int side) {
        if (player != GameObject.sonic) return;
        int dx = player.getPosX() - bounds.centerX();
        int dy = player.getPosY() - bounds.centerY();
        // A player exactly on the centre has no direction to be thrown in, so nothing happens.
        if (dx == 0 && dy == 0) return;
        // Adding 360 before the modulo keeps the angle non-negative, for example -90 becomes 270.
        int angle = (FixedMath.atan2Degrees(dy, dx) + 360) % 360;
        // Detach first so the player no longer stands on anything before the air state is set.
        player.detach();
        player.state = 1;
        // push the player away from the centre, as BallHobin does
        player.setVelocityX(1100 * TrigTable.cos(angle) / 100);
        player.setVelocityY(1100 * TrigTable.sin(angle) / 100);
        player.cancelJump();
    }
}
