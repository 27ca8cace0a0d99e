package unnamed;

/**
 * A ring knocked out of the player: it bounces over the terrain, can be collected
 * again, blinks and vanishes after a while.
 */
public final class Projectile extends Ring {

    private Mover mover;
    private long spawnFrame;

    public Projectile(int x, int y, int vx, int vy, int plane, long spawnFrame) {
        super(x, y);
        this.spawnFrame = spawnFrame;
        mover = new Mover(x, y, vx, vy, this, plane);
    }

    public void update() {
        mover.update();
        posX = mover.getX();
        posY = mover.getY();
        updateBounds(posX, posY);
    }

    public boolean isDead() {
        return super.isDead() || frameCount - spawnFrame > 256;
    }

    public void draw(GraphicsContext g) {
        if (frameCount - spawnFrame < 192 || (frameCount & 2) == 0)
            super.draw(g);
    }
}
