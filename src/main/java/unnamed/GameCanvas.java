/*
 * Full-screen canvas that passes key events to FeatureFlags, pauses the engine when hidden, and
 * paints while holding GameEngine.gameLoop, the lock that GameLoop takes around each update.
 */
package unnamed;

import com.calvotor.mobile.framework.MFMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The full-screen canvas: hands keys to FeatureFlags and paints the current frame. */
public final class GameCanvas extends Canvas {

	public GameCanvas() {
		setFullScreenMode(true);
	}

	protected void keyPressed(int key) {
		FeatureFlags.press(key);
	}

	protected void keyReleased(int key) {
		FeatureFlags.release(key);
	}

	/**
	 * MIDP calls this when the canvas leaves the screen.
	 */
	protected void hideNotify() {
		GameEngine.pause();
	}

	protected void paint(Graphics g) {
		synchronized (GameEngine.gameLoop) {
			boolean landscape = GameEngine.isLandscape();
			// In landscape the real canvas size is used; in portrait, the logical size.
			int w = landscape ? getWidth() : GameEngine.getLogicalWidth();
			int h = landscape ? getHeight() : GameEngine.getLogicalHeight();
			GraphicsContext screen = GameEngine.getScreen();
			// every paint brings a new Graphics: bind it again
			if (screen == null) GameEngine.setScreen(screen = GraphicsContext.create(g, w, h));
			else screen.init(g, w, h);
			// Only one thing is painted: the orientation message first, then the pause prompt,
			// then the menu.
			if (landscape) MFMain.drawOrientationMessage(screen, w, h);
			else if (GameEngine.isPaused()) MFMain.getInstance().drawPrompt(screen);
			else if (GameEngine.getMenu() != null) GameEngine.getMenu().render(screen);
		}
	}
}
