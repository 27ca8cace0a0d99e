package unnamed;

public final class SpeedBoost extends MapObject {
    private boolean triggered3;
    
    public SpeedBoost(int type, int x, int y, int w, int h, int flags, int extra) {
        super(type, x, y, w, h, flags, extra);
    }
    
    public final void onPlayerTouch(Sonic player, int side) {
        if (player.underwaterFlag) {
            player.underwaterFlag = false;
        } else {
            if ((type == 28 && side == 3)
                    || (type == 29 && side == 2)) {
                if (player.state == 0) {
                    triggered3 = true;
                }
            }
        }
    }
    
    public final void onReset() {
        if (triggered3) {
            if ((type == 28 && world.getSpeedX() > 500)
                    || (type == 29 && world.getSpeedX() < -500)) {
                world.toggleWater();
            }
            triggered3 = false;
        }
    }
}
