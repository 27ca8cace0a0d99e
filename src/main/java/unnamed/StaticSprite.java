package unnamed;

public abstract class StaticSprite extends MapObject {

    public StaticSprite(final int v1, final int v2) {
        super(0, v1, v2, 0, 0, 0, 0);
    }

    @Override
    public void onPlayerTouch(final Sonic v0, final int v1) {
        switch (v1) {
        case 1:
        	v0.notifyHit(1, this);
        	break;
        case 4:
        	if (v0.getSpeedY() > 0 && v0.getBounds().maxY < bounds.maxY) {
        		v0.notifyHit(1, this);
        	}
        }
    }
}
