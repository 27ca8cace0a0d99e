/*
 * Runs the MIDlet with its own game thread and checks start-up, pausing and exit. Keys are sent
 * from the test thread and the state is polled. These tests step no frames themselves: each tap is
 * followed by a sleep, and waitFor polls the title screen's state under the game loop's lock. The
 * three tests run in name order on one MIDlet kept in a static field: the first starts it, the
 * second pauses and resumes it, and the third exits it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import BeldeVel.Main;

/** The MIDlet as MicroEmulator runs it: startApp starts the game thread (GameLoop), keys reach it between its frames. */
@RunWith(Emulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	/**
	 * Set by the first test and used by the later ones.
	 */
	private static Main midlet;

	/** A tap as a quick thumb makes it: down and up again before the game's next frame. */
	private static void tap(int key) throws InterruptedException {
		// Press and release both happen before the game's next update, so the test relies on the
		// press still counting there. The 300 ms sleep gives the game thread time to act on it.
		FeatureFlags.press(key);
		FeatureFlags.release(key);
		Thread.sleep(300);
	}

	/**
	 * Waits up to 30 s for the title screen's state (its fade-in done). Nothing of Screen is read before the game
	 * thread has started the game (its menu set, under the lock, after the fonts that Screen's initialiser measures).
	 */
	private static void waitFor(int state) throws InterruptedException {
		// Checks every 50 ms for up to 30 s.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			synchronized (GameEngine.gameLoop) {
				// transitioning must also be false, so a state reached in the middle of a fade
				// does not count.
				if (GameEngine.getMenu() != null && Phone.current() instanceof TitleScreen && Phone.state() == state && !Screen.transitioning) return;
			}
		}
		throw new AssertionError("title state " + state + " not reached");
	}

	@Test
	public void a_startShowsSplashSoundPromptIntroAndTitleThenTheMainMenu() throws Exception {
		// startApp starts the game thread, and from here on the test only sends keys and waits.
		midlet = new Main();
		org.microemu.MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
		waitFor(0);
		// A separate wait of up to 10 s on TitleScreen2's state, read outside the lock.
		for (long end = System.currentTimeMillis() + 10000; Phone.getInt(TitleScreen2.class, "state") != 2 && System.currentTimeMillis() < end; ) Thread.sleep(50);
		assertEquals("the sound prompt", 2, Phone.getInt(TitleScreen2.class, "state"));
		// Answers the sound prompt. By state 3 the volume is above 0, so sound was switched on.
		tap(-6);
		waitFor(3);
		assertTrue("sound on: the saved volume, or 5", SaveRecord.volume > 0);
		tap(-6);
		waitFor(1);
		tap(-5);
		waitFor(2);
	}

	@Test
	public void b_aPhonePauseOrAnotherScreenPausesTheGameUntilItIsBackThenShowsThePausedPanel() throws Exception {
		// A pause from the phone leads to the paused panel, state 16. A tap there goes back to the
		// main menu, state 2.
		midlet.pauseApp();
		waitFor(16);
		tap(-7);
		waitFor(2);
		// Covering the canvas with another Displayable pauses the game but leaves the screen state
		// at 2. Showing the canvas again brings up the paused panel.
		Display.getDisplay(midlet).setCurrent(new Form("call"));
		Thread.sleep(500);
		assertTrue("paused while the canvas is hidden", GameEngine.isPaused());
		assertEquals(2, Phone.state());
		Display.getDisplay(midlet).setCurrent(GameEngine.canvas);
		waitFor(16);
		assertFalse(GameEngine.isPaused());
		tap(-7);
		waitFor(2);
		// Resizing to 320x240 turns the screen sideways, and GameEngine then reports landscape and
		// pauses.
		rotate(320, 240);
		Thread.sleep(500);
		assertTrue("turned sideways: paused", GameEngine.isLandscape() && GameEngine.isPaused());
		Image img = Image.createImage(320, 240);
		((GameCanvas) GameEngine.canvas).paint(img.getGraphics());
		int[] px = new int[320 * 240];
		img.getRGB(px, 0, 320, 0, 0, 320, 240);
		int lit = 0;
		for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) != 0) lit++;
		// The count must exceed 500 pixels but stay under a tenth of the 76800 pixels, which is
		// 7680, so the frame is text on black and not a full picture.
		assertTrue("the turn-your-phone notice: lines of text on black", lit > 500 && lit < px.length / 10);
		rotate(240, 320);
		waitFor(16);
		tap(-7);
		waitFor(2);
	}

	/** Turns the phone: the display takes the new size, as MicroEmulator's resizable device does. */
	private static void rotate(int w, int h) throws Exception {
		// MicroEmulator's classes are looked up through the class loader of Canvas and called by
		// reflection.
		ClassLoader host = javax.microedition.lcdui.Canvas.class.getClassLoader();
		Object device = host.loadClass("org.microemu.device.DeviceFactory").getMethod("getDevice").invoke(null);
		Object display = host.loadClass("org.microemu.device.Device").getMethod("getDeviceDisplay").invoke(device);
		Class rect = host.loadClass("org.microemu.device.impl.Rectangle");
		Object r = rect.getConstructor(int.class, int.class, int.class, int.class).newInstance(0, 0, w, h);
		// Both the display rectangle and the paintable rectangle take the new size, then
		// sizeChanged passes it on to the MIDlet's display.
		display.getClass().getMethod("setDisplayRectangle", rect).invoke(display, r);
		display.getClass().getMethod("setDisplayPaintable", rect).invoke(display, r);
		Object access = host.loadClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess").invoke(null);
		Object displayAccess = host.loadClass("org.microemu.MIDletAccess").getMethod("getDisplayAccess").invoke(access);
		host.loadClass("org.microemu.DisplayAccess").getMethod("sizeChanged").invoke(displayAccess);
	}

	@Test
	public void c_exitWithItsConfirmEndsTheGameThreadAndTheMidlet() throws Exception {
		// Up is expected to land on exit, the last of the eight items at index 7.
		tap(-1);
		Thread.sleep(700);
		assertEquals("the last item: exit", 7, Phone.current().selectedIndex);
		tap(-5);
		// State 12 asks to confirm the exit. Left then confirm reaches state 13, and one more tap
		// ends the game.
		waitFor(12);
		tap(-3);
		tap(-5);
		waitFor(13);
		tap(-7);
		// The game thread ends the MIDlet on its own schedule, so Main's destroyed field is polled
		// for up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; !((Boolean) Phone.get(midlet, "destroyed")).booleanValue() && System.currentTimeMillis() < end; ) Thread.sleep(50);
		assertTrue("notifyDestroyed", ((Boolean) Phone.get(midlet, "destroyed")).booleanValue());
		// Exiting from the main menu leaves no URL, unlike the more-games route in MenuTest.
		assertEquals("no site to open", null, GameEngine.getUrl());
	}
}
