/*
 * Holds application-wide state in static fields. start stores the controller from createGame as
 * pending and runs gameLoop on a new thread, while pause, resume and the sound helpers all lock on
 * that same gameLoop object, so they do not interleave with each other. Saved data lives in a
 * Hashtable that loadRecords fills from record 1 of the "rms" store; saveRecord writes the whole
 * table back after every change. Orientation changes switch the screen between the canvas size and
 * the 240x320 logical size.
 */
package unnamed;

import com.calvotor.mobile.framework.MFMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

public final class GameEngine {

	private static GraphicsContext screen;
	private static boolean landscape;
	private static boolean paused;
	private static long startTime;
	private static long pauseTime;
	private static boolean exitRequested;
	private static AppController menu;
	private static AppController pendingMenu;
	private static long counter;
	private static int tick;
	private static boolean vibrating;
	private static boolean loaded;
	private static boolean started;
	public static Runnable gameLoop = new GameLoop();
	public static Canvas canvas;
	private static String url;
	private static final byte[] zeroBytes = new byte[4];
	private static Hashtable records;
	private static RecordStore store;

	private static void stopVibration() {
		if (vibrating) {
			vibrating = false;
			// A duration of 0 stops any vibration in progress.
			vibrate(0);
		}
	}

	private static final void vibrate(int value) {
		Display.getDisplay(MFMain.getInstance()).vibrate(value);
	}

	/**
	 * With atExit the address is only stored for getUrl and the exit flag is raised. Otherwise the
	 * platform request is made at once and any failure is only printed.
	 */
	public static final void openUrl(String url, boolean atExit) {
		if (atExit) {
			GameEngine.url = url;
			exitRequested = true;
			return;
		}
		try {
			MFMain.getInstance().platformRequest(url);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static final void start() {
		pendingMenu = MFMain.getInstance().createGame();
		landscape = false;
		new Thread(gameLoop).start();
	}

	public static final void pause() {
		synchronized (gameLoop) {
			// Calls made before markStarted, and repeated pauses, are ignored. Vibration, flags,
			// sound and the menu are paused before paused is set.
			if (!started || paused) {
				return;
			}
			stopVibration();
			FeatureFlags.reset();
			SoundManager.pause();
			if (menu != null) {
				menu.onPause();
			}
			paused = true;
		}
	}

	public static final void resume() {
		synchronized (gameLoop) {
			if (!started || !paused) {
				return;
			}
			FeatureFlags.reset();
			SoundManager.resume();
			paused = false;
		}
	}

	public static final void requestExit() {
		exitRequested = true;
	}

	public static final int getLogicalWidth() {
		return 240;
	}

	public static final int getLogicalHeight() {
		return 320;
	}

	public static final InputStream openResource(String url) {
		InputStream stream = null;
		try {
			// Returns null when the resource is not found or when the lookup throws.
			stream = Runtime.getRuntime().getClass().getResourceAsStream(url);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Error on loading: ")
					.append(url).toString());
		}
		return stream;
	}

	public static final byte[] loadRecord(String name) {
		return (byte[]) records.get(name);
	}

	public static final void saveRecord(String name, byte[] data) {
		// records is null until loadRecords runs, so loadRecords must be called first.
		records.put(name, data);
		flushRecords();
	}

	private static final void flushRecords() {
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;
		try {
			store = RecordStore.openRecordStore("rms", true);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// The layout is a record count, then for each entry a UTF key, a value length and the
			// value bytes. A key "hi" with a 3-byte value takes 4 + (2 + 2) + 4 + 3 = 15 bytes.
			dos.writeInt(records.size());
			Enumeration enumeration = records.keys();
			for (int i = 0; i < records.size(); i++) {
				String key = (String) enumeration.nextElement();
				byte[] value = (byte[]) records.get(key);
				dos.writeUTF(key);
				dos.writeInt(value.length);
				dos.write(value);
			}
			dos.flush();
			byte[] ba = baos.toByteArray();
			// The whole table replaces record 1, which loadRecords creates when the store is
			// empty.
			store.setRecord(1, ba, 0, ba.length);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
			}
			try {
				dos.close();
			} catch (Exception ex) {
			}
			try {
				baos.close();
			} catch (Exception e) {
			}
		}
	}

	public static void clearLandscape() {
		landscape = false;
	}

	public static void clearPaused() {
		paused = false;
	}

	public static void markStarted() {
		started = true;
	}

	public static void clearExitRequest() {
		exitRequested = false;
	}

	public static void setStartTime(long startTime) {
		GameEngine.startTime = startTime;
	}

	public static void loadRecords() {
		// Only the first call reads the store. Because records is set before reading, a failed
		// read leaves an empty or partial table that later calls keep.
		if (records != null) {
			return;
		}
		records = new Hashtable();
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		try {
			store = RecordStore.openRecordStore("rms", true);
			if (store.getNumRecords() <= 0) {
				// A new store gets a four-byte record so that record 1 exists, both for the read
				// below and for setRecord in flushRecords.
				store.addRecord(zeroBytes, 0, zeroBytes.length);
			}
			byte[] data = store.getRecord(1);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			int size = dis.readInt();
			for (int j = 0; j < size; j++) {
				String key = dis.readUTF();
				int readBytes = 0;
				int valueLength = dis.readInt();
				byte[] value = new byte[valueLength];
				// the offset of each read is the count returned by the previous one
				while ((readBytes = dis.read(value, readBytes, valueLength - readBytes)) < valueLength) {
				}
				records.put(key, value);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
			}
			try {
				dis.close();
			} catch (Exception ex) {
			}
			try {
				bais.close();
			} catch (Exception e) {
			}
		}
	}

	public static void markLoaded() {
		loaded = true;
	}

	public static void clearVibrating() {
		vibrating = false;
	}

	public static boolean isExitRequested() {
		return exitRequested;
	}

	public static void setPauseTime(long value) {
		GameEngine.pauseTime = value;
	}

	public static AppController getMenu() {
		return menu;
	}

	public static long getPauseTime() {
		return pauseTime;
	}

	public static long getStartTime() {
		return startTime;
	}

	public static String getUrl() {
		return url;
	}

	public static GraphicsContext getScreen() {
		return screen;
	}

	public static void checkOrientation() {
		boolean canvasPortrait = canvas.getWidth() < canvas.getHeight();
		boolean gamePortrait = getLogicalWidth() < getLogicalHeight();
		// The canvas counts as mismatched when its shape differs from the portrait 240x320 logical
		// size, as a 320x240 canvas does. Entering that state resizes the screen to the canvas and
		// pauses once. Leaving it restores the logical size but does not resume.
		if (canvasPortrait ^ gamePortrait) {
			if (!landscape) {
				landscape = true;
				if (screen != null)
					screen.init(screen.graphics, canvas.getWidth(), canvas.getHeight());
				pause();
			}
		} else {
			if (landscape) {
				landscape = false;
				if (screen != null) {
					screen.init(screen.graphics, getLogicalWidth(), getLogicalHeight());
				}
			}
		}
	}

	public static boolean isLandscape() {
		return landscape;
	}

	public static void repaintCanvas() {
		canvas.repaint();
		// serviceRepaints blocks until the pending paint has been processed.
		canvas.serviceRepaints();
	}

	public static boolean isLoaded() {
		return loaded;
	}

	public static int getTick() {
		return tick;
	}

	public static long getCounter() {
		return counter;
	}

	public static void resetTick() {
		tick = 0;
	}

	public static boolean isVibrating() {
		return vibrating;
	}

	public static void vibrateLong() {
		// The duration is in milliseconds, so this requests half a second.
		vibrate(500);
	}

	public static AppController getPendingMenu() {
		return pendingMenu;
	}

	public static void clearPendingMenu() {
		pendingMenu = null;
	}

	public static boolean isPaused() {
		return paused;
	}

	public static void setMenu(AppController menu) {
		GameEngine.menu = menu;
	}

	public static void setScreen(GraphicsContext screen) {
		GameEngine.screen = screen;
	}

	public static void startSound(int id) {
		synchronized (gameLoop) {
			SoundManager.getInstance().play(id);
		}
	}

	public static void stopSound(int id) {
		synchronized (gameLoop) {
			SoundManager.getInstance().stop();
		}
	}
}
