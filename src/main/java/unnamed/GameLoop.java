package unnamed;

import com.calvotor.mobile.framework.MFMain;

import javax.microedition.lcdui.Display;

/** The game thread: start-up, then keys, update and paint every frame until exit is asked for. */
public final class GameLoop implements Runnable {

	public void run() {
		GameEngine.loadRecords();
		GraphicsContext.initFonts();
		SoundManager2.init();
		GameEngine.canvas = new GameCanvas();
		Display.getDisplay(MFMain.getInstance()).setCurrent(GameEngine.canvas);
		AppController app = GameEngine.getMenuBackup();
		GameEngine.clearMenuBackup();
		synchronized (this) {
			app.onStart();
			GameEngine.setMenu(app);
			GameEngine.markStarted();
		}
		while (!GameEngine.isUrlRequested()) {
			long frameStart = System.currentTimeMillis();
			synchronized (this) {
				FeatureFlags.update();
				GameEngine.checkOrientation();
				if (!GameEngine.isRunning()) app.update();
				else if (!GameEngine.isLandscape() && GameEngine.canvas.isShown()
						&& MFMain.getInstance().isFeatureEnabled()) GameEngine.resume();
			}
			GameEngine.repaintCanvas();
			long wait = app.getFrameRate() - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
		if (GameEngine.getUrl() != null) GameEngine.openUrl(GameEngine.getUrl(), false);
		MFMain.getInstance().notifyDestroyed();
	}
}
