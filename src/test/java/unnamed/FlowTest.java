package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The stage flow as a player meets it: clear, miss, game over, pause, ending, music (time attack: FlowTimeAttackTest). */
@RunWith(Emulator.class)
public class FlowTest {

	/** Boots and answers the splash's sound prompt with the left soft key, as the real start does (it counts real time). */
	static void bootWithSound() throws InterruptedException {
		Phone.boot();
		// Each tap is 20 ms apart because the splash counts real time, not frames. 500 tries give
		// it about 10 seconds of wall clock.
		for (int i = 0; i < 500 && Phone.state() == 0; i++) {
			Phone.tap(-6);
			Thread.sleep(20);
		}
		// Then it taps without sleeping until state 2, at most 100 times. The 30 frames after that
		// let the screen change.
		for (int i = 0; i < 100 && Phone.state() != 2; i++) Phone.tap(-6);
		Phone.frames(30);
	}

	/** Holds right, jumping when blocked, while the stage is being played (n frames at most). */
	static void runRight(int n) {
		FeatureFlags.press(-4);
		// `still` counts frames without a change in x. After 4 such frames jump is held, and it is
		// let go as soon as x moves again, so each wall gets a fresh jump.
		for (int i = 0, lastX = -1, still = 0; i < n && playing(); i++) {
			still = GameObject.sonic.posX == lastX ? still + 1 : 0;
			lastX = GameObject.sonic.posX;
			if (still == 4) FeatureFlags.press(-1);
			if (still == 0) FeatureFlags.release(-1);
			Phone.frame();
		}
		// Both keys are let go even if the loop ended mid-jump, so the next helper starts with no
		// key down.
		FeatureFlags.release(-1);
		FeatureFlags.release(-4);
	}

	/** Plays the stage until it is cleared; a miss on the way starts it again. */
	static void clearStage() {
		// At most five tries. It stops once the clear starts (state 4) or the game has left the
		// stage screen, as after a game over.
		for (int k = 0; k < 5 && Phone.state() != 4 && Phone.current() instanceof TitleScreen3; k++) {
			untilPlaying();
			runRight(3000);
		}
	}

	private static boolean playing() {
		return Phone.current() instanceof TitleScreen3 && Phone.state() == 0;
	}

	/** Frames until the player stands in a stage again, or another screen is shown. */
	static void untilPlaying() {
		// Waits until both the state and the player's loadState are 0, for 600 frames at most.
		for (int i = 0; i < 600 && Phone.current() instanceof TitleScreen3 && (Phone.state() != 0 || GameObject.sonic.loadState != 0); i++) Phone.frame();
	}

	/** Walks right into spikes (put where a map puts them) until a life is lost and the stage is back, or the game left it. */
	private static void miss() {
		int lives = Sonic.lives;
		FeatureFlags.press(-4);
		// Every 100 frames a type 3 object goes 60 px ahead at the player's height. Positions are
		// 1/64 px, hence >> 6. None is added while the player is already falling off screen.
		for (int i = 0; i < 1500 && Sonic.lives == lives; i++) {
			if (i % 100 == 0 && !GameObject.sonic.fallingOffScreen)
				GameObject.addToGrid(MapObject.create(3, (GameObject.sonic.posX >> 6) + 60, GameObject.sonic.posY >> 6, 0, 0, 0, 0));
			Phone.frame();
		}
		FeatureFlags.release(-4);
		untilPlaying();
	}

	private static String music() {
		// Null when no track is current.
		Object track = Phone.get(SoundManager.class, "current");
		return track == null ? null : (String) Phone.get(track, "name");
	}

	@Test
	public void aClearedStageTalliesGoesOnAndIsReadBackAfterARestart() {
		Phone.boot();
		Phone.playStage(0);
		clearStage();
		assertEquals("the goal starts the clear", 4, Phone.state());
		assertTrue("the checkpoint was passed", StageManager.hasCheckpoint);
		// Read while the clear is shown, at 100 per ring: 25 rings make 2500. The score must equal
		// it exactly, so the story starts from a score of 0.
		int bonus = Phone.getInt(Sonic.class, "rings") * 100;
		untilPlaying();
		assertEquals(1, StageManager.getStageIndex());
		assertEquals("the ring bonus went into the score", bonus, Sonic.getScore());
		// 96 px is the next stage's start x, far from stage 0's checkpoint at 1600 px.
		assertEquals("the next stage starts at its own start, not at the old checkpoint", 96, GameObject.sonic.posX >> 6);

		// Starting stage 2 without clearing it leaves the saved progress at stage 1. The second
		// boot reads the save back.
		Phone.boot();
		Phone.playStage(2);
		Phone.boot();
		assertEquals("progress read back", 1, StageManager.getStageIndex());
		assertTrue(StageManager.getMaxUnlockedStage() >= 1);
		assertEquals("score read back", bonus, Sonic.getScore());
	}

	@Test
	public void aMissRestartsAtTheCheckpointAndTheLastOneEndsOnTheScores() {
		Phone.boot();
		Phone.playStage(0);
		// Runs in 10-frame bursts until x is past 1700 px, beyond the checkpoint at 1600 px, in
		// 300 rounds at most.
		for (int i = 0; i < 300 && GameObject.sonic.posX >> 6 < 1700; i++) {
			untilPlaying();
			runRight(10);
		}
		// This is the clock as the checkpoint was passed. A miss puts exactly this value back.
		int checkpointTime = StageManager.checkpointTime;
		int lives = Sonic.lives;
		miss();
		assertEquals(lives - 1, Sonic.lives);
		assertEquals("back at the checkpoint", 1600, GameObject.sonic.posX >> 6);
		assertEquals("with the clock it showed there", checkpointTime, Sonic.timeMillis);
		// Up to nine more misses, stopping when no lives are left.
		for (int k = 0; k < 9 && Sonic.lives > 0; k++) miss();
		assertTrue("game over shows the scores", Phone.current() instanceof TitleScreen);
		assertEquals(15, Phone.state());
		assertEquals("no continue after a game over", 0, StageManager.getStageIndex());
	}

	@Test
	public void thePauseMenuResumesOpensOptionsAndHelpAndQuits() throws InterruptedException {
		bootWithSound();
		Phone.playStage(0);
		// The right soft key pauses (state 1).
		Phone.tap(-7);
		assertEquals(1, Phone.state());
		assertFalse("music stops", SoundManager.isPlaying());
		int x = GameObject.sonic.posX;
		// Ten frames of right while paused must not move the player.
		Phone.hold(-4, 10);
		assertEquals("the game stands still", x, GameObject.sonic.posX);
		// Two downs and fire open options (state 7), where left lowers the volume by one.
		Phone.tap(-2);
		Phone.tap(-2);
		Phone.tap(-5);
		assertEquals("options", 7, Phone.state());
		int volume = SaveRecord.volume;
		Phone.tap(-3);
		assertEquals(volume - 1, SaveRecord.volume);
		// Back to the menu; one more down and fire open help (state 6).
		Phone.tap(-7);
		Phone.tap(-2);
		Phone.tap(-5);
		assertEquals("help", 6, Phone.state());
		Phone.tap(-7);
		// From help, three ups reach the entry that resumes.
		for (int i = 0; i < 3; i++) Phone.tap(-1);
		Phone.tap(-5);
		assertEquals("resumed", 0, Phone.state());
		assertTrue(SoundManager.isPlaying());
		Phone.hold(-4, 10);
		assertTrue("the game runs again", GameObject.sonic.posX > x);
		// Pause again; down, fire, left, fire leave for the title. The 30 frames let the screen
		// change.
		Phone.tap(-7);
		Phone.tap(-2);
		Phone.tap(-5);
		Phone.tap(-3);
		Phone.tap(-5);
		Phone.frames(30);
		assertTrue("quit to the title", Phone.current() instanceof TitleScreen);
	}

	@Test
	public void theLastStageEndsInTheCreditsThenTheScores() {
		Phone.boot();
		Phone.playStage(7);
		// the cage a beaten boss drops in view; the player presses its button
		GameObject.addToGrid(new ClearMarker((MapCamera.getPosition().x + (MapCamera.VIEW_WIDTH >> 1)) << 6, MapCamera.getPosition().y << 6));
		// The marker sits at the camera's centre x and top y, turned into 1/64 px by << 6.
		Phone.frames(60);
		runRight(300);
		for (int i = 0; i < 200 && Phone.state() != 14; i++) Phone.frame();
		assertEquals("the ending", 14, Phone.state());
		String[] credits = (String[]) Phone.get(TitleScreen3.class, "creditLines");
		// Frames run until endPhase reaches 5, at most 3000. By then creditIndex must be on the
		// last line.
		for (int i = 0; i < 3000 && Phone.getInt(Phone.current(), "endPhase") < 5; i++) Phone.frame();
		assertEquals("every credit shown", credits.length - 1, Phone.getInt(Phone.current(), "creditIndex"));
		// Fire leaves the ending for the scores.
		Phone.tap(-5);
		Phone.frames(60);
		assertTrue(Phone.current() instanceof TitleScreen);
		assertEquals("the scores", 15, Phone.state());
	}

	@Test
	public void stageMusicComesBackAfterAJingleEvenWhenNothingCanPlay() {
		Phone.boot();
		Phone.playStage(0);
		assertEquals("/mid/bgm_12_st1_1.mid", music());
		// a 1-up box as a map puts it, under the player's jump
		GameObject.addToGrid(ItemBox.create(0, (GameObject.sonic.posX >> 6) + 60, (GameObject.sonic.posY >> 6) - 5));
		int lives = Sonic.lives;
		FeatureFlags.press(-4);
		FeatureFlags.press(-1);
		// Right and jump are held together until the 1-up counts, for 40 frames at most.
		for (int i = 0; i < 40 && Sonic.lives == lives; i++) Phone.frame();
		FeatureFlags.release(-1);
		FeatureFlags.release(-4);
		assertEquals(lives + 1, Sonic.lives);
		Phone.frame();
		assertEquals("the 1-up jingle", "/mid/bgm_307_1up.mid", music());
		// Within ten frames the jingle has ended and the stage track is current again, though
		// nothing really plays.
		Phone.frames(10);
		assertEquals("then the stage music again", "/mid/bgm_12_st1_1.mid", music());
		assertTrue(SoundManager.isPlaying());
		// a file that is not there ends at once too
		SoundManager.play("/mid/none.mid", false);
		Phone.frames(5);
		assertFalse(SoundManager.isPlaying());
		// the effects loaded ahead are loaded once
		SoundManager.getInstance().reloadSe();
		// A second reload must not grow the list of effects.
		int loaded = ((Vector) Phone.get(SoundManager.class, "sounds")).size();
		SoundManager.getInstance().reloadSe();
		assertEquals(loaded, ((Vector) Phone.get(SoundManager.class, "sounds")).size());
	}
}
