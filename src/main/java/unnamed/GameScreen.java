package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.game.Sprite;

/**
 * The creatures freed from destroyed enemies (they hop away on the ground or fly off),
 * and the static layer of the game screen that runs and draws them.
 */
public abstract class GameScreen extends GameObject {

    /**
     * Creatures live only in this list and never in the grid.
     */
    private static Vector creatures = new Vector();

    public Mover mover;
    public int state;              // 0 falling, 1 hopping, 2 flying
    public SpriteAnimator sprite;

    // kind: the destroyed enemy's orientation (0 frees a hopper, 1 a flyer)
    public static void spawnDestroyEffect(int x, int y, int kind) {
        // Each creature is 1024 (16 px) in size and starts at the spawn y, with a range of 4096
        // (64 px) each side of x.
        creatures.addElement(new WanderingEnemy(x, y, 1024, y, kind, x - 4096, x + 4096));
    }

    public static void updateScreen() {
        for (int i = 0; i < creatures.size(); ++i) {
            GameScreen creature = (GameScreen)creatures.elementAt(i);
            creature.update();

            // A faller turns into a hopper once its Mover is done. Only state 0 has a Mover.
            if (creature.state == 0 && creature.mover.isFinished())
                creature.state = 1;

            // hop(0) runs every frame, in every state.
            creature.hop(0);

            if (creature.isOffScreen()) {
                creature.release();
                // i-- keeps the element that shifted into slot i from being skipped.
                creatures.removeElementAt(i--);
            }
        }
    }

    public static void drawScreen(GraphicsContext gfx) {
        for (int i = 0; i < creatures.size(); ++i) {
            GameScreen creature = (GameScreen)creatures.elementAt(i);
            if (creature.isOnScreen())
                creature.draw(gfx);
        }
    }

    public static void clear() {
        for (int i = 0; i < creatures.size(); ++i)
            ((GameScreen)creatures.elementAt(i)).release();

        creatures.removeAllElements();
    }

    // the shared effect sheets; loadLevel loads them again
    public static void releaseResources() {
        // After this, no creature may be built until the sheets are loaded again; the constructor
        // uses destroyAnimation.
        destroyAnimation = null;
        debrisAnimation = null;
    }

    // stage start: the camera follows the (new) player again, even if a boss froze it
    public static void resetScreen() {
        clear();
        // The list is cleared first, so no creature from the last stage stays.
        MapCamera.setTarget(sonic);
    }

    public GameScreen(int x, int y, int size, int baseY, int kind) {
        posX = x;
        posY = y;
        sizeHint = extentHint = size;
        // Kind 0 starts falling with a Mover; any other kind flies and has no Mover.
        state = kind == 0 ? 0 : 2;
        mover = state == 0 ? new Mover(this, 0) : null;
        // The creature uses action 1 + kind of the shared destroy sheet.
        sprite = destroyAnimation.createAnimator(1 + kind, true, Sprite.TRANS_NONE);
        updateBounds(x, y);
    }

    public abstract void hop(int direction);

    public void updateBounds(int x, int y) {
        // The box is centred on x and runs from y - extentHint up to y.
        bounds.setAround(x - (sizeHint >> 1), y - extentHint, sizeHint, extentHint);
    }

    // creatures are harmless and never in the grid
    public void onPlayerTouch(Sonic player, int side) {}

    public void release() {
        // A released creature keeps no Mover or sprite, so it must no longer be updated.
        mover = null;
        sprite = null;
    }
}
