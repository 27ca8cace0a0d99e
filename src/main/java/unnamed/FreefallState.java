package unnamed;

/**
 * Free-fall lift (map object 74): a bar to grab and a platform under it.
 * Once the player holds the bar the lift falls until the platform meets the ground.
 */
public final class FreefallState extends MapObject {

    /**
     * The bar and the platform follow this point in followSource.
     */
    public GridPoint position = new GridPoint();
    public boolean engaged;
    public boolean falling;

    private FreefallBar bar;
    private FreefallPlatform platform;
    private int startY;
    private int speed;

    public FreefallState(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        startY = posY;
        position.x = posX;
        position.y = posY;
        // Both parts go into the grid so the player can touch them. This object only moves them.
        bar = new FreefallBar(this, posX, posY);
        platform = new FreefallPlatform(this, posX, posY);
        GameObject.addToGrid(bar);
        GameObject.addToGrid(platform);
    }

    public void update() {
        if (engaged) {
            falling = true;
            speed += gravity;
            // platform bottom is 40 px below the position
            int groundY = findGroundY(position.x, position.y + 2560);
            position.y += speed;
            // The platform bottom snaps onto the ground. All flags clear and the player is handed
            // back in the same frame.
            if (position.y + 2560 >= groundY) {
                position.y = groundY - 2560;
                speed = 0;
                falling = engaged = false;
                // hand the player back (undo FreefallBar's grab)
                sonic.rideFlag = false;
                sonic.setControllable(true);
                sonic.inputLocked = false;
            }
            // posY and bounds follow the position so the grid sees the moved lift.
            posY = position.y;
            updateBounds(posX, posY);
        }
        // This runs every frame, even when idle, so the bar and platform stay on the source.
        bar.followSource();
        platform.followSource();
    }

    public void updateBounds(int x, int y) {
        // A box 96 px wide (48 px each side) and 80 px high, starting 40 px above the position.
        bounds.setAround(x - 3072, y - 2560, 6144, 5120);
    }

    public void resetToStart() {
        // A reset is ignored while engaged, so a running fall is never cut short.
        if (engaged) return;
        posY = position.y = startY;
        speed = 0;
        falling = false;
        // Clearing triggered lets the bar be grabbed again.
        bar.triggered = false;
    }
}
