/*
 * Drives the title menus with key taps and reads the game's private fields through Phone to check
 * each menu state. mainMenu boots the game only on its first call; later calls go back to the main
 * menu from wherever the previous test stopped. choose, settle and toTitle are the steps the tests
 * are built from. The tests run sorted by name on one booted game and one record store, so later
 * tests depend on earlier ones. For example, the second test reads the stage saved by the first
 * before it resets the records.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The title menus, played with keys from the main menu; the methods run in order on one game. */
@RunWith(Emulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * The cast is unchecked, so call this only while a TitleScreen is current.
	 */
	private static TitleScreen title() {
		return (TitleScreen) Phone.current();
	}

	/** Frames until no fade or menu move is under way. */
	private static void settle() {
		// && binds before ||, so menuAnimating is read only while a TitleScreen is current. The
		// wait gives up after 100 frames even if something is still moving.
		for (int i = 0; i < 100 && (Screen.transitioning || Phone.current() instanceof TitleScreen && title().menuAnimating); i++) Phone.frame();
	}

	/** The main menu: the first time through the splash, the sound prompt ("on") and the intro. */
	private static void mainMenu() throws InterruptedException {
		// Phone.app stays set after boot, so later calls skip the splash and the sound prompt.
		if (Phone.app == null) {
			Phone.boot();
			// Steps frames with a 20 ms sleep after each until TitleScreen2's state is 2, the
			// sound prompt, giving up after 500 frames.
			for (int i = 0; i < 500 && Phone.getInt(TitleScreen2.class, "state") != 2; i++) {
				Phone.frame();
				Thread.sleep(20);
			}
			// Answers the prompt, then waits the same way for state 1 of the current screen.
			Phone.tap(-6);
			for (int i = 0; i < 500 && Phone.state() != 1; i++) {
				Phone.frame();
				Thread.sleep(20);
			}
		}
		settle();
		// At state 1 a confirm is needed to reach the main menu. Otherwise no key is sent and only
		// the frame loop waits for state 2.
		if (Phone.state() == 1) Phone.tap(-5);
		for (int i = 0; i < 100 && Phone.state() != 2; i++) Phone.frame();
		settle();
		assertEquals("main menu", 2, Phone.state());
	}

	/** Moves the main menu cursor to the item and confirms it. */
	private static void choose(int item) {
		// Steps one item at a time: down while the cursor is above the item, up while it is below.
		// Settling after each tap means the next read of selectedIndex sees the finished move.
		while (title().selectedIndex != item) {
			Phone.tap(title().selectedIndex < item ? -2 : -1);
			settle();
		}
		Phone.tap(-5);
		settle();
	}

	/** What the game last wrote under the key into its record store. */
	private static DataInputStream saved(String key) throws Exception {
		// false means the store is not created, so this throws if the game has never saved.
		RecordStore rs = RecordStore.openRecordStore("rms", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		// Record 1 holds a count, then for each entry a UTF key, a length and that many bytes.
		// Entries are skipped until the key matches; null means the key is absent.
		for (int n = in.readInt(); n > 0; n--) {
			String k = in.readUTF();
			byte[] value = new byte[in.readInt()];
			in.readFully(value);
			if (k.equals(key)) return new DataInputStream(new ByteArrayInputStream(value));
		}
		return null;
	}

	/** Paints a frame as the canvas would and counts the pixels that are not black. */
	private static int litPixels() {
		// Renders into a fresh 240x320 image, so pixels left from earlier frames on Phone.screen
		// cannot count.
		Image img = Image.createImage(240, 320);
		Phone.app.render(GraphicsContext.create(img.getGraphics(), 240, 320));
		int[] px = new int[240 * 320];
		img.getRGB(px, 0, 240, 0, 0, 240, 320);
		int lit = 0;
		// Masking off alpha lets only the RGB value decide whether a pixel is lit.
		for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) != 0) lit++;
		return lit;
	}

	private static void untilPlaying() {
		// Stage play is TitleScreen3 at state 0. Waits up to 400 frames for it.
		for (int i = 0; i < 400 && !(Phone.current() instanceof TitleScreen3 && Phone.state() == 0); i++) Phone.frame();
		assertTrue("in the stage", Phone.current() instanceof TitleScreen3 && Phone.state() == 0);
	}

	/** Pause menu: down to "title", confirm "yes". */
	private static void toTitle() {
		// The 10-frame waits let each panel open before keys reach it. The left tap moves off the
		// preselected answer.
		Phone.tap(-7);
		Phone.frames(10);
		Phone.tap(-2);
		Phone.tap(-5);
		Phone.frames(10);
		Phone.tap(-3);
		Phone.tap(-5);
		for (int i = 0; i < 100 && !(Phone.current() instanceof TitleScreen); i++) Phone.frame();
	}

	@Test
	public void a_newGamePicksAnUnlockedStageAndAfterAClearContinueLoadsTheNextOne() throws Exception {
		mainMenu();
		choose(0);
		if (Phone.state() == 4) { // a saved game from before: take "new game"
			Phone.tap(-1);
			Phone.tap(-5);
			settle();
		}
		assertEquals("story stage select", 14, Phone.state());
		Phone.frames(40);
		// Up from the first slot wraps to the last unlocked one. The loop below then taps down
		// until the selection comes back to slot 0, so the started stage is known.
		Phone.tap(-1);
		assertEquals("up wraps to the last unlocked stage", StageManager.getMaxUnlockedStage(), Phone.getInt(title(), "selectedSlot"));
		while (Phone.getInt(title(), "selectedSlot") != 0) Phone.tap(-2);
		Phone.tap(-5);
		untilPlaying();
		assertEquals(0, StageManager.getStageIndex());
		GameObject.sonic.reachGoal(); // the goal sign, as Terminal calls it
		// Allows up to 1500 frames for the clear to move the stage index on. untilPlaying then
		// waits until stage 1 can be played.
		for (int i = 0; i < 1500 && StageManager.getStageIndex() == 0; i++) Phone.frame();
		untilPlaying();
		// The first byte of the stage record is the stage to continue from. The second test checks
		// that a reset makes it 0.
		assertEquals("the next stage is saved", 1, saved("SONIC_STAGE_RECORD").readByte());
		toTitle();
		mainMenu();
		choose(0);
		assertEquals("continue or new game", 4, Phone.state());
		Phone.frames(10);
		// Over 1000 non-black pixels shows the prompt panel was painted, not a blank frame.
		assertTrue("the prompt is drawn", litPixels() > 1000);
		assertEquals("continue is preselected", 1, title().selectedIndex);
		// Confirming the preselected continue loads stage 1, the stage saved above.
		Phone.tap(-5);
		untilPlaying();
		assertEquals(1, StageManager.getStageIndex());
		// Ends at the title so the next test's mainMenu can go on from there.
		toTitle();
	}

	@Test
	public void b_optionsApplyAndSaveVolumeAndSoundEffectsAndResetRecordsAfterAConfirm() throws Exception {
		mainMenu();
		choose(4);
		assertEquals("options", 9, Phone.state());
		// Moves down to the volume row. Holding left for 40 frames drives the volume to 0, and the
		// asserts show that 0 also turns music and sound effects off.
		Phone.tap(-2);
		Phone.frames(10);
		Phone.hold(-3, 40);
		assertEquals(0, SaveRecord.volume);
		assertFalse("volume 0: music off", ((Boolean) Phone.get(SoundManager.class, "musicEnabled")).booleanValue());
		assertEquals("and sound effects off", 0, SaveRecord.soundEffects);
		// Three right taps raise the volume to 3, which SoundManager holds as 30.
		for (int i = 0; i < 3; i++) Phone.tap(-4);
		assertEquals(3, SaveRecord.volume);
		assertEquals(30, Phone.getInt(SoundManager.class, "volume"));
		// The next row down is sound effects, and confirming turns them back on.
		Phone.tap(-2);
		Phone.tap(-5);
		assertTrue("sound effects on", ((Boolean) Phone.get(SoundManager.class, "sfxEnabled")).booleanValue());
		// After leaving the options, the first four bytes of the system record are compared.
		// Difficulty and vibration are taken from SaveRecord because this test does not change
		// them.
		Phone.tap(-7);
		settle();
		assertEquals(2, Phone.state());
		byte[] system = new byte[4];
		saved("SONIC_SYSTEM_RECORD").readFully(system);
		assertArrayEquals("volume, difficulty, vibration, sound effects", new byte[] { 3, (byte) SaveRecord.hardMode, (byte) SaveRecord.vibration, 1 }, system);

		choose(4);
		Phone.tap(-1); // wraps to the last row: reset records
		Phone.tap(-5);
		assertEquals("reset: are you sure?", 17, Phone.state());
		Phone.tap(-5); // "no" is preselected
		// Answering no keeps stage 1, saved by the first test.
		assertEquals(1, saved("SONIC_STAGE_RECORD").readByte());
		// Opens the prompt again, moves to yes and confirms.
		Phone.tap(-5);
		Phone.tap(-3);
		Phone.tap(-5);
		assertEquals("back to the options", 9, Phone.state());
		DataInputStream stage = saved("SONIC_STAGE_RECORD");
		assertEquals("no game to continue", 0, stage.readByte());
		// The int and the byte between the continue flag and the first best time are skipped
		// unread.
		stage.readInt();
		stage.readByte();
		assertEquals("best times back to the defaults", 12345, stage.readInt());
		Phone.tap(-7);
		settle();
	}

	@Test
	public void c_helpPagesScrollAndTurnAndAboutOpens() throws Exception {
		mainMenu();
		choose(5);
		assertEquals("help", 10, Phone.state());
		// One frame lets the help screen put the first page's title in Screen.textLine.
		Phone.frame();
		assertEquals("操作说明", Phone.get(Screen.class, "textLine"));
		// TrigTable's scroll flags follow the page shown. Holding down for 5 frames moves off the
		// top, so canScrollUp turns on.
		assertTrue("the controls page is longer than the panel", TrigTable.canScrollDown);
		Phone.hold(-2, 5);
		assertTrue("scrolled down", TrigTable.canScrollUp);
		// Right turns to the second page. Left twice then goes back to the first page and past it
		// to the last.
		Phone.tap(-4);
		assertEquals("游戏目标", Phone.get(Screen.class, "textLine"));
		assertFalse("a new page starts at its top", TrigTable.canScrollUp);
		Phone.tap(-3);
		Phone.tap(-3);
		assertEquals("turning wraps round", "计时挑战", Phone.get(Screen.class, "textLine"));
		Phone.tap(-7);
		settle();
		// Item 6 is about. Its text is in Screen.textLines, with the heading on the first line.
		choose(6);
		assertEquals("about", 11, Phone.state());
		assertTrue(Screen.textLines[0].startsWith("关于"));
		Phone.tap(-7);
		settle();
	}

	@Test
	public void d_menuMovesExitAsksAndMoreGamesOpensTheSiteAndQuits() throws Exception {
		mainMenu();
		// The cursor starts wherever the previous test left it, so moves are checked relative to
		// that position.
		int at = title().selectedIndex;
		Phone.tap(-2);
		settle();
		// There are eight items, so down from 7 wraps to 0.
		assertEquals("down, round the eight items", (at + 1) % 8, title().selectedIndex);
		Phone.tap(-1);
		settle();
		assertEquals(at, title().selectedIndex);
		// Item 7 asks before exiting. The tap after it backs out to the main menu.
		choose(7);
		assertEquals("exit: are you sure?", 12, Phone.state());
		Phone.tap(-7);
		settle();
		assertEquals(2, Phone.state());
		// Item 2 asks before leaving for the site.
		choose(2);
		assertEquals("more games: exit and go online?", 7, Phone.state());
		assertFalse(GameEngine.isExitRequested());
		// Left then confirm accepts, as in the reset prompt. GameEngine then records the exit
		// request and the URL, which the asserts read.
		Phone.tap(-3);
		Phone.tap(-5);
		assertTrue("exit asked of the game loop", GameEngine.isExitRequested());
		assertEquals(TitleScreen2.siteUrl, GameEngine.getUrl());
	}
}
