/*
 * Opens an item box of each content in stage 5 and checks what the player gets from it. open and
 * runIntoSpikes move the player only by pressing keys and stepping frames through Phone. Their for
 * loops stop either on a frame cap or on the state they wait for, so a failing case ends on an
 * assert. The last test follows a hit taken without rings through the miss and back to the
 * checkpoint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Item boxes, one case per content in Sonic.grantItem's order, and the checkpoint a miss restarts at. */
@RunWith(Emulator.class)
public class ItemTest {
	/**
	 * These are the same key codes as PlayTest's UP and RIGHT.
	 */
	static final int UP = -1, RIGHT = -4;

	static int rings() { return PlayTest.rings(); }

	/** Stage 5_2 with a box 40 px ahead, put as GameObject.readPickup does; the player jumps onto it. */
	static Sonic open(int content) {
		Sonic s = PlayTest.start();
		ItemBox box = ItemBox.create(content, PlayTest.x() + 40, PlayTest.y() - 5);
		GameObject.addToGrid(box);
		FeatureFlags.press(RIGHT);
		Phone.hold(UP, 4);
		// Waits at most 40 frames for state 0, which PlayTest.jump treats as standing, so the
		// player has landed from the jump onto the box.
		for (int i = 0; i < 40 && s.state != 0; i++) Phone.frame();
		FeatureFlags.release(RIGHT);
		assertTrue("box open", ((Boolean) Phone.get(box, "opened")).booleanValue());
		return s;
	}

	/** Runs right into spikes put on the floor 64 px ahead (MapObject type 3, as GameObject.readEntity makes it). */
	static void runIntoSpikes(Sonic s) {
		FeatureFlags.press(RIGHT);
		// Runs until five rings are held, at most 60 frames, so the spikes have rings to take.
		for (int i = 0; i < 60 && rings() < 5; i++) Phone.frame();
		GameObject.addToGrid(MapObject.create(3, PlayTest.x() + 64, PlayTest.y(), 0, 0, 0, 0));
		for (int i = 0; i < 20 && !s.hurtFlag; i++) Phone.frame();
		FeatureFlags.release(RIGHT);
	}

	@Test
	public void box0GivesALife() {
		open(0);
		// A stage starts with 3 lives, as PlayTest checks, so the extra life makes 4.
		assertEquals(4, Sonic.lives);
	}

	@Test
	public void box1GivesTenRings() {
		open(1);
		assertEquals(10, rings());
	}

	@Test
	public void box2ShieldTakesOneHitForTheRings() {
		Sonic s = open(2);
		runIntoSpikes(s);
		assertTrue(s.hurtFlag);
		assertEquals("rings kept", 5, rings());
		// Keeps running right, up to 200 frames, back into the spikes. Without the shield, that
		// second hit empties the count.
		for (int i = 0; i < 200 && rings() > 0; i++) Phone.hold(RIGHT, 1);
		assertEquals("the next hit takes them", 0, rings());
	}

	@Test
	public void box3SpeedShoesRaiseTheTopSpeed() {
		Sonic s = open(3);
		int top = 0;
		FeatureFlags.press(RIGHT);
		for (int i = 0; i < 90; i++) {
			Phone.frame();
			top = Math.max(top, s.getSpeedX());
		}
		FeatureFlags.release(RIGHT);
		// Compare this with the 1200 top speed that PlayTest measures without shoes.
		assertEquals(1800, top);
	}

	@Test
	public void box4InvincibilityIgnoresSpikes() {
		Sonic s = open(4);
		runIntoSpikes(s);
		assertFalse(s.hurtFlag);
		assertEquals(5, rings());
		assertTrue("attacks while running", s.isOnGround() && s.isAttacking());
	}

	@Test
	public void box5MagnetPullsTheRingsOutOfReach() {
		open(5);
		FeatureFlags.press(RIGHT);
		for (int i = 0; i < 120 && PlayTest.x() < 1300; i++) Phone.frame();
		FeatureFlags.release(RIGHT);
		// PlayTest collects only 5 rings over the same run, so the magnet accounts for the other
		// five.
		assertEquals("the five on the floor and the five 56 px up", 10, rings());
	}

	@Test
	public void aMissRestartsAtTheLastCheckpoint() {
		Sonic s = PlayTest.start();
		FeatureFlags.press(RIGHT);
		while (PlayTest.x() < 1700) Phone.frame();
		assertEquals("checkpoint at 1600 passed", 1, s.checkpoint);
		GameObject.addToGrid(MapObject.create(3, 1800, PlayTest.y(), 0, 0, 0, 0));
		// No rings are held, so this hit is a miss. Waits up to 600 frames for fallingOffScreen.
		for (int i = 0; i < 600 && !s.fallingOffScreen; i++) Phone.frame();
		FeatureFlags.release(RIGHT);
		assertTrue("a hit without rings", s.fallingOffScreen);
		// The restart replaces GameObject.sonic. Waits until the new player has loaded and the
		// screen state is back at 0.
		for (int i = 0; i < 400 && (GameObject.sonic == s || GameObject.sonic.loadState != 0 || Phone.state() != 0); i++) Phone.frame();
		// The stage starts with 3 lives, and the miss takes one.
		assertEquals(2, Sonic.lives);
		assertEquals(1600, PlayTest.x());
		assertEquals(0, GameObject.sonic.state);
	}
}
