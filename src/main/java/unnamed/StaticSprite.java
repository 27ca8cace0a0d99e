/*
 * Base for stationary objects the player can stand on: a side-1 touch always lands them, and a
 * side-4 touch does so only while the player's vertical speed is positive and their bottom is
 * still above this object's bottom.
 */
package unnamed;

public abstract class StaticSprite extends MapObject {

    public StaticSprite(final int x, final int y) {
        super(0, x, y, 0, 0, 0, 0);
    }

    @Override
    public void onPlayerTouch(final Sonic player, final int side) {
        switch (side) {
        case 1:
        	player.interact(1, this);
        	break;
        case 4:
        	if (player.getSpeedY() > 0 && player.getBounds().maxY < bounds.maxY) {
        		player.interact(1, this);
        	}
        }
    }
}
