/*
 * Each test loads a fresh stage, puts one gimmick (or a few) at pixel offsets from the player,
 * holds a key for a number of frames and then checks what play() recorded or where things ended
 * up. The helpers share static state: stage() sets p and floor, put() and enemy() place objects
 * relative to p, and put() also makes its object the one play() watches. Calls must therefore come
 * in the order stage, put, play. Each play call resets its extremes and flags, so an assertion
 * sees only the last play call before it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Each gimmick kind put into a loaded stage next to the player (as GameObject.readEntity/readEnemy put them),
 * met with keys and frames. Offsets are pixels from the player's feet; the stages start on a flat floor.
 */
@RunWith(Emulator.class)
public class GimmickTest {
	/**
	 * Key codes for FeatureFlags.press; play holds a single code, so the diagonal jump has its own
	 * code instead of two presses.
	 */
	private static final int JUMP = -1, RIGHT = -4, JUMP_RIGHT = '3';
	/**
	 * The player returned by the latest stage() call; put and enemy measure their offsets from it.
	 */
	private static Sonic p;
	/**
	 * floor is the player's posY at stage start, in the same 1/64-pixel units as posY, so floor -
	 * 60 * 64 is 60 pixels above it; the rest are set afresh by each play call.
	 */
	private static int floor, minVx, maxVx, minVy, maxVy, minY, maxY;
	/**
	 * Each flag is ORed over the frames of one play call, so it is true if the thing happened on
	 * any frame, even if it had stopped by the end.
	 */
	private static boolean rode, locked, stood;
	private static GameObject watch;  // play() notes whether the player stood on it, and its height extremes
	/**
	 * Height extremes of watch during the last play call; both are 0 when nothing is watched.
	 */
	private static int oMinY, oMaxY;

	/** A fresh stage i (through the title screen, as the stage select starts it), the player standing at its start. */
	private static void stage(int i) {
		// Boots only while Phone.app is null, so later calls reuse the running app and only load
		// another stage.
		if (Phone.app == null) Phone.boot();
		p = Phone.playStage(i);
		// Taken before any frame runs, while the player still stands on the start floor.
		floor = p.posY;
	}

	private static MapObject put(int type, int dx, int dy, int cols, int rows, int aw, int ah) {
		// Player position is shifted right by 6 to pixels before the offset is added: posX 6400
		// with dx 40 gives pixel column 140.
		MapObject o = (MapObject) MapObject.create(type, (p.posX >> 6) + dx, (p.posY >> 6) + dy, cols, rows, aw, ah);
		GameObject.addToGrid(o);
		// Every put replaces watch, so play tracks the most recent put object; enemy leaves watch
		// alone.
		return (MapObject) (watch = o);
	}

	private static GimmickBase enemy(int type, int dx, int dy, int l, int t, int r, int b) {
		// Same placement as put, but the four last values are passed as edges, and the object is
		// not watched.
		GimmickBase o = GimmickBase.create(type, (p.posX >> 6) + dx, (p.posY >> 6) + dy, l, t, r, b);
		GameObject.addToGrid(o);
		return o;
	}

	/** n frames with the key held (0: none), keeping the extremes of the player's speeds and height. */
	private static void play(int key, int n) {
		// Speed extremes start at 0, not at the current speed, so a player who only moves right
		// leaves minVx at 0 and asserts on minVx only see leftward speeds.
		minVx = maxVx = minVy = maxVy = 0;
		minY = maxY = p.posY;
		rode = locked = stood = false;
		// The watched object's extremes start from its height at the start of this call.
		oMinY = oMaxY = watch == null ? 0 : watch.posY;
		// Key 0 means no key; otherwise the key stays held for all n frames and is released after
		// the last one.
		if (key != 0) FeatureFlags.press(key);
		for (int i = 0; i < n; i++) {
			// The frame runs before sampling, so the values are those after each frame, never the
			// state before the first one.
			Phone.frame();
			minVx = Math.min(minVx, p.velocityX);
			maxVx = Math.max(maxVx, p.velocityX);
			minVy = Math.min(minVy, p.velocityY);
			maxVy = Math.max(maxVy, p.velocityY);
			minY = Math.min(minY, p.posY);
			maxY = Math.max(maxY, p.posY);
			rode |= p.rideFlag;
			locked |= p.inputLocked;
			if (watch != null) {
				stood |= p.isRidingOn(watch);
				oMinY = Math.min(oMinY, watch.posY);
				oMaxY = Math.max(oMaxY, watch.posY);
			}
		}
		if (key != 0) FeatureFlags.release(key);
	}

	// frames until the steam vents start to blow (their common rhythm: every 50 frames)
	private static void blast() {
		// The first loop waits out a shake that is already running and the second waits for the
		// next one to start; each stops after 60 frames, so blast returns within 120 frames even
		// if no vent blows.
		for (int i = 0; i < 60 && Camera.isFullShake(); i++) Phone.frame();
		for (int i = 0; i < 60 && !Camera.isFullShake(); i++) Phone.frame();
	}

	private static boolean opened(Object o) {
		// Reads the object's "opened" field by name through Phone.get; the cast means the field
		// must hold a boolean.
		return ((Boolean) Phone.get(o, "opened")).booleanValue();
	}

	/**
	 * Upward speeds are negative, so launch checks compare minVy with a negated LAUNCH_SPEEDS
	 * entry, and leftward throws use minVx.
	 */
	@Test
	public void springsThrowThePlayerAtTheirSpeed() {
		stage(0); put(23, 0, 0, 0, 0, 0, 0); play(JUMP, 40);
		assertTrue("trampoline 23: faster than the jump that landed on it", minVy < -1500);
		stage(0); put(8, 0, 0, 1, 0, 0, 0); play(JUMP, 30);
		assertEquals("spring 8 up", -SoundBank.LAUNCH_SPEEDS[1], minVy);
		stage(0); put(10, 30, 0, 1, 0, 0, 0); play(RIGHT, 10);
		assertEquals("spring 10 to the left", -SoundBank.LAUNCH_SPEEDS[1], minVx);
		stage(0); put(81, 50, -10, 0, 0, 0, 0); play(JUMP_RIGHT, 20);
		assertEquals("spring island 81", -SoundBank.LAUNCH_SPEEDS[0], minVy);
		stage(0); put(108, 40, 0, 0, 0, 0, 0); play(RIGHT, 15);
		assertEquals("bane 108", -SoundBank.LAUNCH_SPEEDS[0], minVy);
		stage(0); put(59, 40, -40, 0, 0, 0, 0); play(JUMP_RIGHT, 15);
		assertEquals("balloon 59", -2000, minVy);
		stage(0); put(25, 40, 0, 0, 0, 0, 0); play(JUMP_RIGHT, 14); play(0, 6);
		assertEquals("caper block 25", -1350, minVy);
		// Larger posY is lower: oMaxY > y means the platform sank below where it was put, and
		// oMinY < y means it then rose above it.
		stage(0); int y = put(57, 50, -10, 0, 0, 0, 0).posY; play(JUMP_RIGHT, 30);
		assertTrue("spring platform 57 sinks under the landing and springs back", oMaxY > y && oMinY < y);
		stage(0); put(40, 210, -90, 0, 0, 0, 12); play(RIGHT, 45);
		assertTrue("spring ramp 40 carries the player over its hump", rode && minY < floor - 60 * 64);
		assertTrue("... and lets it go fast", !p.rideFlag && maxVx >= 2000);
	}

	@Test
	public void hazardsHurt() {
		// The player starts without rings, so one hit is a miss and fallingOffScreen is set.
		stage(0); put(1, 60, 0, 0, 0, 0, 0); play(JUMP_RIGHT, 20);
		assertTrue("needle 1 (no rings: the miss)", p.fallingOffScreen);
		play(0, 40);
		// The same player falls on for 40 frames; floor + 64 * 64 is 64 pixels under the start
		// floor.
		assertTrue("the dying player falls through it", p.posY > floor + 64 * 64);
		stage(0); put(82, 40, -16, 0, 0, 0, 0); play(RIGHT, 15);
		assertTrue("iron ball 82", p.fallingOffScreen);
		stage(0); put(92, -60, 0, 0, 0, 0, 0); play(0, 15);
		assertTrue("stone ball 92 rolls into the player", p.fallingOffScreen);
		// blast() waits for the vent to start blowing, then 10 frames give the blow time to reach
		// the player.
		stage(0); put(79, 0, 0, 0, 0, 0, 0); blast(); play(0, 10);
		assertTrue("steam 79 hurts a player under its platform", p.fallingOffScreen);
		// Type 61 is put in two stages because the assertion messages tie which side of it hurts
		// to the zone.
		stage(5); put(61, 0, -40, 1, 0, 0, 0); play(JUMP, 20);
		assertTrue("spike island 61, zone 5, hanging: its underside", p.fallingOffScreen);
		stage(6); put(61, 50, -10, 0, 0, 0, 0); play(JUMP_RIGHT, 20);
		assertTrue("spike island 61, zone 3: its top", p.fallingOffScreen);
	}

	@Test
	public void platformsCarryThePlayer() {
		// The jump lands the player on the platform 40 pixels up; the positions are noted only
		// after landing.
		stage(0); MapObject o = put(21, 0, -40, 1, 0, 2, 0); play(JUMP, 20);
		int x = p.posX, ox = o.posX;
		play(0, 10);
		// Equal deltas of player and platform mean the player was carried exactly, with no slip.
		assertTrue("moving platform 21", p.isRidingOn(o) && o.posX != ox && p.posX - x == o.posX - ox);
		stage(0); o = put(22, 0, -40, 0, 0, 0, 0); play(JUMP, 20);
		int y = p.posY, oy = o.posY;
		play(0, 18);
		assertTrue("falling block 22 falls after a while, with the player", o.posY > oy && p.isRidingOn(o) && p.posY - y == o.posY - oy);
		stage(0); o = put(55, 50, -20, 1, 0, 2, 0); play(JUMP_RIGHT, 17);
		assertTrue("deka platform 55", p.isRidingOn(o));
		stage(0); o = put(91, 40, -30, 0, 0, 0, 1); play(JUMP_RIGHT, 17);
		assertTrue("rotating platform 91", p.isRidingOn(o));
		stage(0); GimmickBase belt = enemy(5, -30, -8, 1, 0, 8, 1); play(JUMP, 20);
		x = p.posX;
		play(0, 10);
		// 10 frames at 128 units each is 1280 units, which is 20 pixels at 64 units a pixel.
		assertTrue("conveyor 5 (enemy data) carries at its speed", p.isRidingOn(belt) && p.posX - x == 10 * 128);
		stage(0); o = put(60, -30, -100, 0, 0, 0, 0); play(0, 24);
		// The ring object keeps its ship in a "ship" field, read by name; the player must end up
		// riding that, not the ring.
		assertTrue("ship 60 on its ring", p.isRidingOn((GameObject) Phone.get(o, "ship")) && minY < floor - 60 * 64);
		// The vent 300 pixels away only sets the timing: blast waits for its blow and 25 more
		// frames pass before the vent under the player is put, which follows the same rhythm.
		stage(0); put(79, 300, 0, 0, 0, 0, 0); blast(); play(0, 25);
		// watch is switched to the vent's platform, so stood reports riding that platform rather
		// than the vent.
		SteamGimmick steam = (SteamGimmick) put(79, 0, 0, 0, 0, 0, 0); watch = steam.camera; play(JUMP, 40);
		assertTrue("steam 79: its platform lifts a player standing on it", stood && minY < floor - 60 * 64 && !p.fallingOffScreen);
		stage(0); o = put(97, 80, 0, 0, 0, 0, 0); play(JUMP_RIGHT, 14); play(0, 60);
		assertTrue("teacup 97 takes the player down and drops it", maxY > floor + 100 * 64 && maxVy >= 600);
		stage(0); o = put(74, 70, -90, 0, 0, 0, 0); oy = o.posY; play(JUMP_RIGHT, 12); play(RIGHT, 10);
		assertTrue("free-fall lift 74 holds the player while it falls", rode && locked && o.posY > oy);
		assertFalse("... and hands it back on the ground", p.rideFlag || p.inputLocked);
	}

	@Test
	public void ridesHoldAndRelease() {
		// One frame of JUMP grabs the hook; o.posX > p.posX - 1024 keeps the hook within 16 pixels
		// left of the player.
		stage(0); MapObject o = put(75, -8, -70, 1, 0, 0, 0); put(73, 60, -20, 0, 0, 0, 0); play(JUMP, 1); play(0, 12);
		assertTrue("hook 75 slides down with the player", rode && p.rideFlag && o.posX > p.posX - 1024);
		play(0, 2);
		assertTrue("rail flipper 73 drops it with the hook's speed", !p.rideFlag && !p.launching && p.velocityX > 0 && p.velocityX < 1000);
		stage(0); put(75, -8, -70, 1, 0, 0, 0); put(117, 60, -30, 0, 0, 0, 0); play(JUMP, 1); play(0, 15);
		assertTrue("stage transition 117 stops the hook ride, keys locked", rode && !p.rideFlag && p.inputLocked);
		stage(0); put(76, 0, -101, 0, 0, 0, 0); play(0, 20);
		assertTrue("hook 76 catches a player on its swing", p.rideFlag);
		play(JUMP, 2);
		assertTrue("... and lets it jump off", !p.rideFlag && minVy == -1500);
		stage(0); put(78, -8, -70, 0, 0, 10, 0); play(JUMP, 12);
		int x = p.posX;
		play(0, 5);
		assertTrue("pusher 78 slides the hanging player right", p.rideFlag && p.animState == 25 && p.posX > x);
		play(JUMP, 1);
		assertEquals("... jump lets go", -1700, p.velocityX);
		stage(0); o = put(80, 0, -80, 0, 0, 8, 0); x = o.posX; play(0, 40);
		// 7 * 512 units is 56 pixels of carry.
		assertTrue("arm 80 lifts and carries the player", rode && !p.rideFlag && minY < floor - 40 * 64 && p.posX - x > 7 * 512);
		stage(0); put(88, 0, -20, 0, 0, 0, 0); play(0, 40);
		assertTrue("up-arm 88 lifts the player", p.rideFlag && p.posY < floor - 100 * 64);
		play(JUMP, 2);
		assertTrue("... jump lets go", !p.rideFlag && minVy == -1500);
		stage(0); put(83, -20, -70, 0, 0, 8, 1); play(JUMP, 12); x = p.posX; play(RIGHT, 3);
		// 3 frames at 500 units each gives exactly 1500 units of slide.
		assertTrue("scroll bar 83: the keys slide the hanging player", p.rideFlag && p.posX - x == 3 * 500);
		play(RIGHT, 10);
		assertFalse("... off its end it lets go", p.rideFlag);
		stage(0); put(72, 30, -16, 0, 0, 0, 0); play(RIGHT, 10); play(0, 5);
		assertTrue("orbit 72 spins the player", p.rideFlag);
		play(RIGHT, 2);
		assertTrue("... right throws it", !p.rideFlag && maxVx == 2700);
		// The roll island's x is taken after landing, so the later check measures only the roll.
		stage(0); o = put(86, 50, -20, 0, 0, 10, 0); play(JUMP_RIGHT, 17); int ox = o.posX; play(RIGHT, 10);
		assertTrue("roll island 86 rolls with the player", p.rideFlag && o.posX > ox && p.posX == o.posX);
		play(JUMP, 2);
		assertTrue("... jump lets go", !p.rideFlag && minVy == -1500 && p.velocityX == 200);
		stage(0); put(42, 30, 0, 0, 0, 0, 0); play(RIGHT, 30);
		assertTrue("pole 42 holds the player, then throws it up", rode && minVy == -2400);
		stage(0); put(44, 10, -30, 0, 0, 0, 0); play(RIGHT, 10);
		assertTrue("pole 44 throws it sideways", rode && maxVx == 2400);
	}

	@Test
	public void barsBounceThePlayer() {
		stage(0); put(52, 40, 0, 0, 0, 0, 0); play(RIGHT, 15);
		assertTrue("swing bar 52", minVx == -800 && minVy == -800);
		stage(0); put(51, 50, -20, 1, 0, 0, 0); play(JUMP_RIGHT, 15); play(0, 4);
		assertTrue("bar 51", maxVx == 800 && minVy == -800);
		stage(0); put(53, 30, 0, 1, 1, 0, 0); play(RIGHT, 15);
		assertTrue("bar corner 53", maxVx >= 700 && minVy == -700);
		stage(0); put(54, 40, -20, 1, 0, 0, 0); play(JUMP_RIGHT, 20); play(JUMP, 2);
		assertTrue("flipper 54 flings the player sitting on it", minVy < -2163);
		stage(0); enemy(3, 40, -16, 0, 0, 0, 0); play(RIGHT, 12);
		assertTrue("bumper 3 (enemy data) throws the player back", minVx < -500);
	}

	@Test
	public void boostsSpeedThePlayer() {
		stage(0); put(31, 30, 0, 1, 0, 0, 0); play(RIGHT, 10);
		assertEquals("accelerator 31", 4000, maxVx);
		stage(0); put(69, -20, -8, 1, 0, 6, 2);
		int x = p.posX;
		play(0, 10);
		assertEquals("conveyor 69", 10 * 128, p.posX - x);
		// The gate's pass is read from the player's underwaterFlag.
		stage(0); put(28, 200, -32, 0, 0, 1, 4); play(RIGHT, 40);
		assertTrue("speed gate 28 passed fast", p.underwaterFlag);
		stage(0); enemy(6, -16, -100, 0, 0, 4, 14); play(0, 20);
		assertTrue("fan 6 (enemy data) lifts the player in it", minY < floor - 40 * 64);
		stage(0); put(36, 20, -24, 0, 0, 2, 4); play(RIGHT, 10);
		assertEquals("type 36", 2000, maxVx);
		stage(0); put(37, 20, -24, 0, 0, 2, 4); play(RIGHT, 10);
		assertEquals("type 37", -2000, minVx);
		stage(0); put(71, 20, -32, 1, 0, 2, 4); play(RIGHT, 10);
		assertTrue("type 71", maxVx >= 800 && minVy == -1400);
		stage(0); put(90, 20, -100, 0, 0, 4, 12); play(JUMP_RIGHT, 16);
		assertTrue("type 90 pushes a jump higher", minY < floor - 95 * 64);
	}

	@Test
	public void pipesTakeThePlayerThrough() {
		// The waypoint sits 40 pixels past the entrance and the exit 84 pixels above the waypoint;
		// the frame counts 13, 2 and 3 are timed to those gaps.
		stage(0); put(110, 80, -16, 1, 0, 0, 0); put(106, 120, -16, 0, -1, 0, 0); MapObject o = put(111, 120, -100, 0, 0, 0, 0);
		play(RIGHT, 13);
		assertTrue("pipe entrance 110", p.state == 2 && p.velocityX == 1024);
		play(0, 2);
		assertEquals("waypoint 106 turns it up", -1024, p.velocityY);
		play(0, 3);
		// The checkpoint is set to the exit's "originX" field, read by name.
		assertTrue("exit 111 lets it out", p.state == 1 && p.checkpointX == Phone.getInt(o, "originX"));
		stage(0); put(110, 0, -80, 0, -1, 0, 0); play(JUMP, 15);
		assertTrue("pipe entrance 110 pointing up takes a jump", p.state == 2 && p.velocityY == -1024);
		stage(0); o = put(63, 40, -32, 0, 0, 0, 0); play(RIGHT, 20);
		assertTrue("door 63 opens to a player from its open side", p.posX > o.posX);
		// The same door with cols 1 instead of 0 faces the other way.
		stage(0); o = put(63, 40, -32, 1, 0, 0, 0); play(RIGHT, 20);
		assertTrue("... and is a wall from the other", p.posX < o.posX);
	}

	@Test
	public void blocksStopOrBreak() {
		stage(0); MapObject o = put(16, 40, 0, 0, 0, 0, 0); play(JUMP_RIGHT, 20);
		// minVy -1500 is the jump itself and maxVy > 0 shows the fall after the stone gave way.
		assertTrue("stone 16 breaks under a jump", o.triggered && minVy == -1500 && maxVy > 0);
		stage(0); o = put(114, 40, -64, 0, 0, 0, 0); play(RIGHT, 20);
		assertTrue("break wall 114 stops a walk", p.posX < o.posX && !opened(o));
		stage(0); o = put(114, 40, -64, 0, 0, 0, 0); play(JUMP_RIGHT, 30);
		assertTrue("... and breaks under an attack", opened(o) && p.posX > o.posX);
		stage(0); o = put(67, 50, 0, 0, 0, 0, 0); play(JUMP_RIGHT, 16);
		assertTrue("gate 67 takes a player landing on it", p.posX == o.posX && p.animState == 21);
		stage(0); o = put(68, 40, 0, 0, 0, 0, 0); play(RIGHT, 20);
		// 1024 units is 16 pixels: the player stops before reaching the trigger.
		assertTrue("clear trigger 68 is solid", p.posX < o.posX - 1024);
		stage(0); o = put(77, 20, -48, 0, 0, 2, 6); int y = o.posY; play(RIGHT, 10);
		assertTrue("shutter 77 jumps up when touched", o.posY < y && p.posX > o.posX);
		play(RIGHT, 6);
		assertEquals("... and slams back down", y, o.posY);
		stage(0); o = put(56, 40, 0, 0, 0, 0, 0); play(RIGHT, 20);
		assertTrue("flip 56 is a wall at a walk", p.posX < o.posX);
	}

	@Test
	public void markersAndSwitches() {
		stage(0); put(0, 40, 0, 1, 0, 4, 6); play(RIGHT, 15);
		assertTrue("goal 0 starts the clear", p.finished && p.inputLocked);
		stage(0); put(18, 10, -24, 0, 0, 2, 4); play(RIGHT, 8);
		assertEquals("type 18: plane 1", 1, p.collisionPlane);
		put(17, 10, -24, 0, 0, 2, 4); play(RIGHT, 8);
		assertEquals("type 17: plane 0", 0, p.collisionPlane);
		// The accelerator throws the player through the lock at 60 pixels and the unlock at 220;
		// locked shows the lock held on some frame, and the final check shows it was lifted.
		stage(0); put(31, 20, 0, 1, 0, 0, 0); put(34, 60, -24, 0, 0, 10, 4); put(35, 220, -24, 0, 0, 10, 4); play(RIGHT, 8);
		assertTrue("type 34 locks the keys, type 35 gives them back", locked && !p.inputLocked);
		stage(0); put(19, 20, -100, 0, 0, 4, 12); play(JUMP_RIGHT, 20);
		assertTrue("type 19: the player drops through the floor", maxY > floor + 8 * 64);
		stage(0); put(26, 50, -16, 0, 0, 2, 4); play(JUMP_RIGHT, 18);
		assertTrue("type 26 turns a fall into a rise", maxVy > 0 && p.velocityY < 0);
		// cols 60 and rows -10 are passed as the line's extent, with aw and ah as its box.
		stage(0); MapObject o = put(65, 20, -20, 60, -10, 8, 2); play(JUMP_RIGHT, 18);
		assertTrue("type 65: the player lands on its line", p.isRidingOn(o) && p.posY < floor - 16 * 64);
		stage(0); o = put(66, 40, -20, 0, 0, 4, 4); play(RIGHT, 10);
		assertTrue("type 66 sets the player's x", p.posX < o.posX);
		stage(0); put(96, 20, -32, 0, 0, 2, 4); play(RIGHT, 10);
		assertEquals("type 96", 4, p.animState);
		stage(4); put(46, 40, -100, 0, 0, 4, 12); play(JUMP_RIGHT, 15);
		assertTrue("sand fall 46, zone 5: sinking slowly", p.state == 3 && p.velocityY == 384);
		stage(0); MapObject torch = put(87, 20, -16, 0, 0, 0, 0), icon = put(120, 40, -16, 0, 0, 0, 0), plain = put(24, 60, -16, 0, 0, 1, 1);
		play(0, 2);
		// drawLists[0] is checked after two frames, giving the drawing pass time to list both
		// objects.
		assertTrue("torch 87 and tutorial icon 120 are drawn", GameObject.drawLists[0].contains(torch) && GameObject.drawLists[0].contains(icon));
		// MapObject.create returns a plain MapObject for type 24, unlike the subclasses it builds
		// for the other types here.
		assertEquals("type 24 names no class: a plain map object", MapObject.class, plain.getClass());
	}
}
