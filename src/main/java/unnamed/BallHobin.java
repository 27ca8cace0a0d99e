package unnamed;

public class BallHobin extends GimmickBase {

    private static Image ballImage = null;
    private boolean needsReset = true;

    @Override
    public final int getKind() {
        return 0;
    }

    public BallHobin(int type, int x, int y, int w, int h, int arg, int extra) {
        super(type, x, y, w, h, arg, extra);

        if (ballImage == null) {
            try {
                ballImage = Image.load("/gimmick/ball_hobin.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void setBounds(int x, int y) {
        hitBox.setAround(x - 768, y - 768, 1536, 1536);
    }

    @Override
    public void release() {
    }

    @Override
    public final void draw(GraphicsContext g) {
        GameContext.drawImage(g, ballImage, posX + sway.getOffsetX(), posY + sway.getOffsetY(), 3);
        sway.advance();
    }

    public final void onTouch(Actor actor, int side) {
        GameContext.world.clearFocus();
        if (GameContext.world.state == 1) {
            actor.handleGimmick(side, this);
        }

        if (side == 3) {
            GameContext.world.spawnedObjects = false;
        } else if (side == 2) {
            GameContext.world.launching = false;
        }

        if (GameContext.world.state != 0) {
            GameContext.world.state = 1;
        }

        int dx = GameContext.world.getPosX() - hitBox.centerX();
        int dy = GameContext.world.getPosY() - hitBox.centerY();

        if (dx != 0 || dy != 0) {
            int angle = FixedMath.atan2Degrees(dy, dx);
            angle += 360;
            angle %= 360;

            sway.setAngle(angle + 180);

            if (needsReset) {
                Actor.resetScore();
                needsReset = false;
            }

            // push the player away from the ball's centre
            int moveX = 1100 * TrigTable.cos(angle) / 100;
            int moveY = 1100 * TrigTable.sin(angle) / 100;

            GameContext.world.setScreenX(moveX);
            GameContext.world.setScreenY(moveY);

            GameContext.world.move();
        }
    }

    public final void resetFlag() {
        needsReset = true;
    }

    public static void clearImage() {
        ballImage = null;
    }
}
