/*
 * Moves platforms in circles around their spawn points, all driven by one static phase that
 * advancePhase() steps by 320 units and wraps at 23040, so a full turn takes 72 calls. update()
 * adds a fixed offset per platform, reverses the angle for platforms that turn the other way, and
 * places the platform on the circle before moving its collision segment. The player lands on it
 * from above, and the image is one shared static loaded for the current stage.
 */
package unnamed;

public final class RotatingPlatform
extends MapObject
{
    /**
     * Shared by every platform, so they all turn at the same rate and keep their relative offsets.
     */
    public static int phase;
    private int radius;
    private int centerX;
    private int centerY;
    private boolean clockwise;
    
    public RotatingPlatform(final int type, final int x, final int y, final int cols, final int rows, final int aw, final int ah) {
        super(type, x, y, cols, rows, aw, ah);
        // The larger of sizeHint and extentHint becomes the radius, and which one is larger sets
        // the direction; on a tie, extentHint is used and clockwise is true.
        if (this.sizeHint > this.extentHint) {
            this.radius = this.sizeHint;
            this.clockwise = false;
        }
        else {
            this.radius = this.extentHint;
            this.clockwise = true;
        }
        // The spawn position is the circle's center.
        this.centerX = this.posX;
        this.centerY = this.posY;
        if (MapObject.platformImage == null) {
            try {
                // Tries a stage-specific image first and falls back to the stage 0 image if
                // loading fails; if both fail, the image stays null.
                MapObject.platformImage = Image.load(new StringBuffer().append("/gimmick/platform").append(StageManager.getStageLevel()).append(".png").toString());
                return;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                try {
                    MapObject.platformImage = Image.load("/gimmick/platform0.png");
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }
    
    public static void advancePhase() {
        RotatingPlatform.phase += 320;
        RotatingPlatform.phase %= 23040;
    }
    
    public final void update() {
        // angle in 1/64 degree steps (23040 = 360 * 64), spread by the platform's index
        int angle = RotatingPlatform.phase + this.width * 23040 / 16;
        final int oldX = this.posX;
        final int oldY = this.posY;
        // Adding 23040 before the modulo keeps the result in 0 to 23039. For example, phase 0 and
        // width 2 give 2880, which shifted right by 6 is 45; the reversed direction gives 20160,
        // which shifted is 315.
        int normalized = (angle + 23040) % 23040;
        if (!this.clockwise) {
            normalized = ((-normalized + 23040) % 23040);
        }
        // The center is multiplied by 100 before adding radius times the table value, so there is
        // a single division by 100 and no separate rounding of the center.
        this.posX = (this.centerX * 100 + this.radius * TrigTable.cos(normalized >> 6)) / 100;
        this.posY = (this.centerY * 100 + this.radius * TrigTable.sin(normalized >> 6)) / 100;
        this.moveSegment(oldX, oldY, this.posX, this.posY);
    }
    
    public final void onPlayerTouch(final Sonic sonic, final int contact) {
        // A player already riding the platform is ignored, so landing is not triggered again.
        if (GameObject.sonic.isRidingOn(this)) {
            return;
        }
        switch (contact) {
            case 1: {
                sonic.interact(1, this);
                this.triggered = true;
                return;
            }
            case 4: {
                // A side or bottom contact (code 4) counts as landing only while the player is
                // moving down and the player's bottom is above the platform's bottom.
                if (sonic.getSpeedY() > 0 && sonic.getBounds().maxY < this.bounds.maxY) {
                    sonic.interact(1, this);
                    this.triggered = true;
                    break;
                }
                break;
            }
        }
    }
    
    public final void draw(final GraphicsContext graphicsContext) {
        GameObject.drawImage(graphicsContext, MapObject.platformImage, this.posX, this.posY, 3);
    }
    
    public final void updateBounds(final int posX, final int posY) {
        // A box 3072 wide centered on x, running from 512 above y to 448 below it.
        this.bounds.setAround(posX - 1536, posY + 256 - 768, 3072, 960);
    }
    
    public final int getLayer() {
        return 0;
    }
}
