/*
 * Runs the game thread: it sets up records, fonts, sound and the canvas, starts the pending menu,
 * then runs a fixed-rate loop of input, update and repaint until exit is requested, and finally
 * opens any stored URL and ends the MIDlet.
 */
package unnamed;

import com.calvotor.mobile.framework.MFMain;

import javax.microedition.lcdui.Display;

/** The game thread: start-up, then keys, update and paint every frame until exit is asked for. */
public final class GameLoop implements Runnable {

	public void run() {
		GameEngine.loadRecords();
		GraphicsContext.initFonts();
		SoundManager.init();
		GameEngine.canvas = new GameCanvas();
		Display.getDisplay(MFMain.getInstance()).setCurrent(GameEngine.canvas);
		// The pending menu must be set before this thread starts; app stays this same object for
		// the whole loop.
		AppController app = GameEngine.getPendingMenu();
		GameEngine.clearPendingMenu();
		synchronized (this) {
			app.onStart();
			GameEngine.setMenu(app);
			GameEngine.markStarted();
		}
		while (!GameEngine.isExitRequested()) {
			long frameStart = System.currentTimeMillis();
			synchronized (this) {
				FeatureFlags.update();
				GameEngine.checkOrientation();
				// A paused game resumes only in portrait, with the canvas shown, once MFMain
				// reports a resume request.
				if (!GameEngine.isPaused()) app.update();
				else if (!GameEngine.isLandscape() && GameEngine.canvas.isShown()
						&& MFMain.getInstance().isResumeRequested()) GameEngine.resume();
			}
			GameEngine.repaintCanvas();
			// Frame time minus time already spent: a 50 ms frame that took 38 ms sleeps 12 ms; an
			// overrun still sleeps 1 ms.
			long wait = app.getFrameMillis() - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
		if (GameEngine.getUrl() != null) GameEngine.openUrl(GameEngine.getUrl(), false);
		MFMain.getInstance().notifyDestroyed();
	}
}
