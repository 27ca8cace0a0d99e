/*
 * A touch from side 3 (type 28) or side 2 (type 29) while the player's state is 0 arms the boost.
 * On reset, the player's water state toggles if speed passes 500 in that type's direction, and the
 * boost disarms either way.
 */
package unnamed;

public final class SpeedBoost extends MapObject {
    private boolean armed;
    
    public SpeedBoost(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
    }
    
    public final void onPlayerTouch(Sonic player, int side) {
        // A touch while underwaterFlag is set only clears that flag.
        if (player.underwaterFlag) {
            player.underwaterFlag = false;
        } else {
            if ((type == 28 && side == 3)
                    || (type == 29 && side == 2)) {
                if (player.state == 0) {
                    armed = true;
                }
            }
        }
    }
    
    public final void onReset() {
        if (armed) {
            if ((type == 28 && sonic.getSpeedX() > 500)
                    || (type == 29 && sonic.getSpeedX() < -500)) {
                sonic.toggleWater();
            }
            armed = false;
        }
    }
}
