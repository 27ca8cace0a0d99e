package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import BeldeVel.Main;

/** The phone as a test sees it, inside the emulator: the MIDlet, frames of the game and its keys. */
public final class Phone {
	/**
	 * Static for the whole run: every test class in the JVM shares one MIDlet and controller once
	 * booted.
	 */
	public static Main midlet;
	public static AppController app;
	public static GraphicsContext screen;

	/** The start the game thread makes (GameLoop), without the thread: the tests step the frames. */
	public static AppController boot() {
		midlet = new Main();
		MIDletBridge.setCurrentMIDlet(midlet);
		// Records before sound: the sound prompt later reports the saved volume.
		GameEngine.loadRecords();
		// Fonts before anything that loads Screen, whose initialiser measures them.
		GraphicsContext.initFonts();
		SoundManager.init();
		screen = GraphicsContext.create(Image.createImage(240, 320).getGraphics(), 240, 320);
		app = new AppController(midlet);
		app.onStart();
		GameEngine.setMenu(app);
		GameEngine.markStarted();
		return app;
	}

	/** One frame, as the game loop runs it: keys, update, paint. */
	public static void frame() {
		// Keys first, so this frame's update sees the presses and releases made since the last
		// one.
		FeatureFlags.update();
		app.update();
		app.render(screen);
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/** Presses a key (a MIDP key code) for one frame, then lets it go for one frame. */
	public static void tap(int key) {
		FeatureFlags.press(key);
		frame();
		FeatureFlags.release(key);
		// The frame after the release lets the key read as let go before the next tap; a tap takes
		// two frames.
		frame();
	}

	public static void hold(int key, int n) {
		FeatureFlags.press(key);
		frames(n);
		// No frame after the release: the caller's next frame sees it.
		FeatureFlags.release(key);
	}

	/**
	 * Starts stage i as the stage select does (a new story game) and plays frames until the player stands in it.
	 * A stage already shown is left for the title first, as the pause menu's "return to title" does.
	 */
	public static Sonic playStage(int i) {
		if (current() instanceof TitleScreen3) {
			// Leaving a stage for the title first, with one frame for the change, before the new
			// stage starts.
			Screen.setScene(0);
			frame();
		}
		GameObject.gameMode = 0;
		// The stage index must be set before setScene(1) loads the stage.
		StageManager.setStageIndex(i);
		Screen.setScene(1);
		Sonic.resetScore();
		// So the spawn, not a checkpoint passed in an earlier test, is the start.
		StageManager.clearCheckpoint();
		// Up to 400 frames; on a timeout the player may still be loading, which callers can check
		// in loadState.
		for (int n = 0; n < 400 && (state() != 0 || GameObject.sonic == null || GameObject.sonic.loadState != 0); n++) frame();
		return GameObject.sonic;
	}

	/** The state of the current screen (TitleScreen or TitleScreen3). */
	public static int state() {
		return getInt(current(), "state");
	}

	/** A private field of the game, for looking, not for setting up. */
	public static Object get(Object owner, String name) {
		try {
			// A Class owner means a static field, read with a null instance.
			Class c = owner instanceof Class ? (Class) owner : owner.getClass();
			for (; ; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException e) {
					// Fields are looked up through the superclasses; only at the top is a missing
					// field an error.
					if (c.getSuperclass() == null) throw e;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int getInt(Object owner, String name) {
		// Accepts any numeric field: byte, short or int.
		return ((Number) get(owner, name)).intValue();
	}

	public static Screen current() {
		return (Screen) get(Screen.class, "current");
	}
}
