package unnamed;

/** The cage that drops after a boss: it falls to the floor, puts a button on
 * its top, and the act is clear once the player has pressed the button. */
public final class ClearMarker extends MapObject {

    private int fallSpeed;
    private CageButton button;
    private boolean cleared;

    public ClearMarker(int x, int y) {
        super(0, x, y, 0, 0, 0, 0);
    }

    public void update() {
        // Until the button exists, the cage falls. The button is made only once, when the cage
        // lands.
        if (button == null) {
            fallSpeed += GameObject.gravity;
            int groundY = findGroundY(posX, posY);
            if (posY + fallSpeed < groundY) {
                posY += fallSpeed;
                return;
            }
            posY = groundY;
            button = new CageButton(posX, posY);
            GameObject.addToGrid(button);
        } else if (button.triggered && !cleared) {
            cleared = true;
            GameObject.sonic.reachGoal();
        }
    }
}
