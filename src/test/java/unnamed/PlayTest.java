/*
 * Plays stages through key presses and checks movement, collisions, camera, rings, lives, score
 * and clock. start boots once and begins a new story stage through Phone.playStage, so each test
 * starts with the score reset, no checkpoint and the player standing at the spawn. x and y give
 * the player's position in pixels. ItemTest reuses start, x, y and rings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The player in a stage, driven by the keys: stand, run, jump, roll, slopes, walls, camera, rings, HUD. */
@RunWith(Emulator.class)
public class PlayTest {
	/**
	 * MIDP key codes for the direction keys; the other tests pass the same values as plain
	 * numbers.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** Stage 5_2: from the spawn to x 3000 only rings, the slope up at 640-704 and the step at 1152-1248 (maps.py). */
	static Sonic start() {
		return start(5);
	}

	/** Boots once, then starts the stage. */
	static Sonic start(int stage) {
		if (Phone.app == null) Phone.boot();
		return Phone.playStage(stage);
	}

	/**
	 * The stored position is 64 units per pixel, so >> 6 gives pixels; for example, posX 102400 is
	 * x 1600.
	 */
	static int x() { return GameObject.sonic.posX >> 6; }

	static int y() { return GameObject.sonic.posY >> 6; }

	/**
	 * rings is read with no owner object, so it is a static field of Sonic.
	 */
	static int rings() { return Phone.getInt(Sonic.class, "rings"); }

	/** Jumps from the ground holding the key n frames; the height reached in px. */
	static int jump(int n) {
		// A smaller y is higher up, so the height is the floor minus the smallest y seen over 60
		// frames. The key is let go at frame n.
		final int floor = y();
		int top = floor;
		FeatureFlags.press(UP);
		for (int i = 0; i < 60; i++) {
			if (i == n) FeatureFlags.release(UP);
			Phone.frame();
			top = Math.min(top, y());
		}
		// 60 frames must be enough to come back down to the same floor and stand (state 0).
		assertEquals("landed", floor, y());
		assertEquals(0, GameObject.sonic.state);
		return floor - top;
	}

	@Test
	public void everyStageReadsBackWithTheFloorUnderTheSpawn() {
		for (int i = 0; i < 8; i++) {
			Sonic s = start(i);
			Phone.frames(20);
			assertEquals("stands in stage " + i, 0, s.state);
			assertEquals(StageManager.startPositions[i][0], x());
			// The player must settle at or below the spawn height, by less than 96 px, after 20
			// frames.
			final int below = y() - StageManager.startPositions[i][1];
			assertTrue("floor under the spawn of stage " + i + ": " + below, below >= 0 && below < 96);
		}
	}

	@Test
	public void runningCollectsRingsTheCameraFollowsAndTheHudCounts() {
		Sonic s = start();
		final int t0 = Sonic.timeMillis;
		FeatureFlags.press(RIGHT);
		// Runs right until x 1300, at most 120 frames.
		for (int i = 0; i < 120 && x() < 1300; i++) Phone.frame();
		FeatureFlags.release(RIGHT);
		assertTrue("ran " + x(), x() >= 1300);
		assertEquals("top speed", 1200, s.getSpeedX());
		assertEquals("the five rings on the floor, not the five 56 px up", 5, rings());
		final GridPoint cam = MapCamera.getPosition();
		// The player must be within 48 px of the view's horizontal centre, measured from cam.x,
		// and inside the view vertically.
		assertTrue("camera x " + cam.x, Math.abs(x() - cam.x - MapCamera.VIEW_WIDTH / 2) < 48);
		assertTrue("camera y " + cam.y, y() > cam.y && y() < cam.y + MapCamera.VIEW_HEIGHT);
		assertTrue("clock", Sonic.timeMillis > t0);
		assertEquals(3, Sonic.lives);
		assertEquals(0, Sonic.getScore());
	}

	@Test
	public void slopeAndStepAreFollowedAndAWallStopsTheFrontEdge() {
		Sonic s = start();
		final int f = y();
		boolean slope = false, step = false;
		FeatureFlags.press(RIGHT);
		while (x() < 1400) {
			Phone.frame();
			assertEquals("on the ground at " + x(), 0, s.state);
			// On the slope y rises one pixel for every two px of x. At x 671, for example, y is f
			// - 16.
			if (x() > 640 && x() < 704) assertEquals("on the slope", f - (x() - 639) / 2, y());
			// Past the slope the floor is 32 px higher, and on the step 48 px. Any frame in the
			// air fails the state check above.
			if (x() > 712 && x() < 1144) { assertEquals(f - 32, y()); slope = true; }
			if (x() > 1160 && x() < 1240) { assertEquals(f - 48, y()); step = true; }
		}
		FeatureFlags.release(RIGHT);
		assertTrue(slope && step);
		// Held long enough to reach the wall. The player must then be stopped, with y back on the
		// starting floor.
		Phone.hold(LEFT, 200);
		assertEquals("the left edge at the wall (x < 16)", 24, x());
		assertEquals(f, y());
		assertEquals(0, s.getSpeedX());
	}

	@Test
	public void theJumpIsCutWhenTheKeyIsLetGoAndARollKeepsGoing() {
		Sonic s = start();
		// One frame before the jumps. jump(1) lets go after one frame, while jump(40) holds past
		// the top.
		Phone.frame();
		final int tap = jump(1), full = jump(40);
		assertTrue("full " + full, full > 80);
		assertTrue("tap " + tap, tap > 0 && tap < full / 3);
		FeatureFlags.press(RIGHT);
		Phone.frames(30);
		// Down while running fast starts the roll. Both keys are let go after one frame, so the
		// movement that follows comes from the roll alone.
		FeatureFlags.press(DOWN);
		Phone.frame();
		FeatureFlags.release(RIGHT);
		FeatureFlags.release(DOWN);
		final int x0 = x(), v0 = s.getSpeedX();
		Phone.frames(10);
		assertTrue("rolling attacks", s.isAttacking());
		// The roll carries the player more than 40 px in 10 frames while slowing. After 80 more
		// frames it is at rest and no longer attacking.
		assertTrue("keeps going", x() > x0 + 40 && s.getSpeedX() < v0);
		Phone.frames(80);
		assertEquals(0, s.getSpeedX());
		assertFalse(s.isAttacking());
	}

	@Test
	public void aHitScattersTheRingsAndTheyCanBeCollectedAgain() {
		Sonic s = start();
		FeatureFlags.press(RIGHT);
		Phone.frames(40);
		assertEquals(5, rings());
		// spikes facing left on the floor ahead (MapObject type 3, as GameObject.readEntity makes it)
		GameObject.addToGrid(MapObject.create(3, x() + 64, y(), 0, 0, 0, 0));
		// Waits up to 30 frames for the hit.
		for (int i = 0; i < 30 && !s.hurtFlag; i++) Phone.frame();
		FeatureFlags.release(RIGHT);
		assertTrue(s.hurtFlag);
		// The hit takes all the rings, and the lives check below shows it costs no life.
		assertEquals(0, rings());
		for (int i = 0; i < 60 && s.hurtFlag; i++) Phone.frame();
		assertEquals("landed", 0, s.state);
		// Running right for 30 frames picks up some of the scattered rings.
		Phone.hold(RIGHT, 30);
		assertTrue("picked up again: " + rings(), rings() > 0);
		assertEquals(3, Sonic.lives);
	}
}
