/*
 * A round bumper: touching it pushes the player straight out from its centre, starts its Recoil at
 * the opposite angle, and gives 100 points once until onReset is called. The image is a static
 * field shared by every instance; the first constructor loads it and clearImage drops it.
 */
package unnamed;

public class BallHobin extends MapObject {

    private static Image ballImage = null;
    private boolean canScore = true;
    private Recoil sway = new Recoil();

    @Override
    public final int getLayer() {
        return 0;
    }

    public BallHobin(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);

        if (ballImage == null) {
            try {
                ballImage = Image.load("/gimmick/ball_hobin.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void updateBounds(int x, int y) {
        // A 1536-unit square centred on the position, because each offset is half the size.
        bounds.setAround(x - 768, y - 768, 1536, 1536);
    }

    @Override
    public void release() {
    }

    @Override
    public final void draw(GraphicsContext g) {
        GameObject.drawImage(g, ballImage, posX + sway.getDx(), posY + sway.getDy(), 3);
        // The Recoil advances after drawing, so each frame is drawn with the offset left by the
        // previous step.
        sway.update();
    }

    public final void onPlayerTouch(Sonic actor, int side) {
        GameObject.sonic.detach();
        if (GameObject.sonic.state == 1) {
            actor.interact(side, this);
        }

        if (side == 3) {
            GameObject.sonic.spawnedObjects = false;
        } else if (side == 2) {
            GameObject.sonic.launching = false;
        }

        if (GameObject.sonic.state != 0) {
            GameObject.sonic.state = 1;
        }

        int dx = GameObject.sonic.getPosX() - bounds.centerX();
        int dy = GameObject.sonic.getPosY() - bounds.centerY();

        // At the exact centre there is no direction, so no push, score or recoil happens.
        if (dx != 0 || dy != 0) {
            int angle = FixedMath.atan2Degrees(dy, dx);
            // Folds the result into 0 to 359; for example, -90 becomes 270.
            angle += 360;
            angle %= 360;

            sway.start(angle + 180);

            // canScore makes the 100 points a one-time award until onReset sets it back.
            if (canScore) {
                Sonic.addScore100();
                canScore = false;
            }

            // push the player away from the ball's centre
            int moveX = 1100 * TrigTable.cos(angle) / 100;
            int moveY = 1100 * TrigTable.sin(angle) / 100;

            GameObject.sonic.setVelocityX(moveX);
            GameObject.sonic.setVelocityY(moveY);

            GameObject.sonic.cancelJump();
        }
    }

    public final void onReset() {
        canScore = true;
    }

    public static void clearImage() {
        ballImage = null;
    }
}
