/*
 * Each test runs start() for a fresh stage, places one enemy or map object at a pixel offset from
 * the player with enemy() or object(), then drives frames and keys through Phone and FeatureFlags
 * and checks positions, shots, rings and score. The static fields s and floor carry the player and
 * his resting height from start() into the helpers, so start() runs before every case. Positions
 * are in 1/64 pixel units (posX >> 6 gives pixels), which is why distances are written as px * 64.
 * hurts and diesToAJump are the two shared outcomes: rings lost and picked up again, or a jump
 * kill that scores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Each enemy kind (and each enemy-like map object) put into a loaded stage next to the player, as
 * GameObject.readEnemy / readEntity put them, and met with keys and frames. Offsets are pixels from the player's
 * feet. Stage 3_2 holds nothing but its first five rings before its first slope (x 640).
 */
@RunWith(Emulator.class)
public class EnemyTest {
	private static final int JUMP = -1, LEFT = -3, RIGHT = -4, DOWN = -2, JUMP_RIGHT = '3';
	private static Sonic s;
	private static int floor;

	/** A fresh stage 3_2 (as the stage select starts it); the player runs over its first five rings and stops. */
	private static void start() {
		// The emulator app is booted once per class; later calls only restart the stage.
		if (Phone.app == null) Phone.boot();
		s = Phone.playStage(7);
		// Holds right for 33 frames, then idles 40 so the player has stopped before floor records
		// his feet.
		Phone.hold(RIGHT, 33);
		Phone.frames(40);
		floor = s.posY;
		// The helpers rely on exactly five rings: hurts expects all five to scatter and
		// diesToAJump expects all five kept.
		assertEquals(5, rings());
		assertFalse("fresh records: the difficulty that puts the enemies in", SaveRecord.isHardModeOff());
	}

	/** A record of the stage's .en, as GameObject.readEnemy builds and places it: range p1 x 8 px, p2 x 8 px. */
	private static GimmickBase enemy(int type, int dx, int dy, int p1, int p2) {
		// Coordinates are pixels, the player's pixel position plus the offset; the two zero
		// arguments are left unset, as the test passes no values for them.
		GimmickBase e = GimmickBase.create(type, (s.posX >> 6) + dx, (s.posY >> 6) + dy, 0, 0, p1, p2);
		// Added to the grid so the stage's frames reach it; scattered() and the bosses' lookups
		// scan the same cellBuckets.
		GameObject.addToGrid(e);
		return e;
	}

	/** A record of the stage's .gi, as GameObject.readEntity builds and places it. */
	private static GameObject object(int type, int dx, int dy, int data, int p1, int p2) {
		GameObject o = MapObject.create(type, (s.posX >> 6) + dx, (s.posY >> 6) + dy, data, 0, p1, p2);
		GameObject.addToGrid(o);
		return o;
	}

	private static int rings() {
		return Phone.getInt(Sonic.class, "rings");
	}

	private static Vector shots() {
		return (Vector) Phone.get(StageObject.class, "objects");
	}

	private static int creatures() {
		return ((Vector) Phone.get(GameScreen.class, "creatures")).size();
	}

	/** The scattered rings lying in the grid. */
	private static int scattered() {
		// Counts every Projectile in every grid cell.
		int n = 0;
		for (int x = 0; x < GameObject.cellBuckets.length; x++)
			for (int y = 0; y < GameObject.cellBuckets[x].length; y++)
				for (int i = 0; i < GameObject.cellBuckets[x][y].size(); i++)
					if (GameObject.cellBuckets[x][y].elementAt(i) instanceof Projectile) n++;
		return n;
	}

	/** The first shot of the given class that is flying, or null. */
	private static StageObject shot(Class kind) {
		for (int i = 0; i < shots().size(); i++)
			if (kind.isInstance(shots().elementAt(i))) return (StageObject) shots().elementAt(i);
		return null;
	}

	/** Up to n frames with the key held (0: none) until the player is hurt; true if he was. */
	private static boolean untilHurt(int key, int n) {
		// The key is held only for this wait, and the loop stops on the first frame hurtFlag is
		// set.
		if (key != 0) FeatureFlags.press(key);
		for (int i = 0; i < n && !s.hurtFlag; i++) Phone.frame();
		if (key != 0) FeatureFlags.release(key);
		return s.hurtFlag;
	}

	/** The player, not attacking, is hurt (key held, 0: none): his rings scatter and he picks them up again. */
	private static void hurts(String what, int key) {
		// With 150 frames to be hurt, the counts then check that all five held rings became five
		// scattered ones.
		assertTrue(what + " hurts", untilHurt(key, 150));
		assertEquals(what + ": the rings are gone", 0, rings());
		assertEquals(what + ": and lie scattered", 5, scattered());
		// Waits up to 200 frames for the player to collect at least one of them back.
		for (int i = 0; i < 200 && rings() == 0; i++) Phone.frame();
		assertTrue(what + ": a scattered ring is picked up again", rings() > 0 && scattered() < 5);
	}

	/** Jumps (the key held, pressed again on landing) until the enemy is destroyed: +100, a freed creature. */
	private static void diesToAJump(String what, GimmickBase e, int key) {
		boolean down = false;
		for (int i = 0; i < 150 && !e.done; i++) {
			// Holds the key while in the air and releases it for one frame on landing, so each
			// landing brings a fresh press: from false it becomes true (press); once on the ground
			// it turns false (release), then true again.
			down = !(down && s.isOnGround());
			if (down) FeatureFlags.press(key);
			else FeatureFlags.release(key);
			Phone.frame();
		}
		FeatureFlags.release(key);
		assertTrue(what + " destroyed", e.done);
		// Exactly 100 assumes the score was zero when the enemy was placed, and one freed animal
		// assumes none was there before.
		assertEquals(what + ": +100", 100, Sonic.getScore());
		assertEquals(what + ": an animal is freed", 1, creatures());
		assertEquals(what + ": the player was not hurt", 5, rings());
	}

	@Test
	public void monkeyClimbsThrowsABallAndDiesToAJump() {
		start();
		// p2 4 gives a range of 4 x 8 = 32 px, the climb checked below.
		GimmickBase m = enemy(0, 60, 0, 0, 4);
		int top = m.posY, bottom = m.posY;
		for (int i = 0; i < 60 && shot(Ball.class) == null; i++) {
			Phone.frame();
			top = Math.min(top, m.posY);
			bottom = Math.max(bottom, m.posY);
		}
		// top and bottom are the extremes of posY over the frames before a ball appears, so their
		// gap is in 1/64 px.
		assertEquals("climbs its 32 px", 32 * 64, bottom - top);
		assertTrue("throws a ball at the player", shot(Ball.class) != null && shot(Ball.class).velocityX < 0);
		hurts("monkey", RIGHT);
		start();
		diesToAJump("monkey", enemy(0, 60, 0, 0, 4), JUMP_RIGHT);
	}

	@Test
	public void beePatrolsShootsAtThePlayerBelowAndDiesToAJump() {
		start();
		// The bee sits 30 px left of the player and 64 px above him, with a 64 px patrol (p1 8 x 8
		// px).
		GimmickBase b = enemy(1, -30, -64, 8, 0);
		int x0 = b.posX;
		for (int i = 0; i < 100 && shot(BeeBullet.class) == null; i++) Phone.frame();
		assertTrue("patrols", b.posX != x0);
		StageObject bullet = shot(BeeBullet.class);
		// The bullet falls, and its horizontal direction matches the side of the bullet the player
		// is on.
		assertTrue("shoots down at the player", bullet != null && bullet.velocityY > 0 && (bullet.velocityX > 0) == (s.posX > bullet.posX));
		hurts("bee's shot", 0);
		start();
		diesToAJump("bee", enemy(1, 30, -64, 2, 0), JUMP_RIGHT);
	}

	@Test
	public void crabWalksShootsTwoBulletsAtEachTurnAndDiesToAJump() {
		start();
		// p1 4 gives the crab a 32 px walk, which it must have finished when its first shots
		// appear.
		GimmickBase c = enemy(2, 60, 0, 4, 0);
		int x0 = c.posX;
		for (int i = 0; i < 60 && shots().size() == 0; i++) Phone.frame();
		assertEquals("walks its 32 px, then turns", x0 + 32 * 64, c.posX);
		assertEquals("two bullets", 2, shots().size());
		// The first bullet goes left and the second right, in the order they were added.
		assertTrue("to both sides", ((StageObject) shots().elementAt(0)).velocityX < 0 && ((StageObject) shots().elementAt(1)).velocityX > 0);
		hurts("crab", RIGHT);
		start();
		diesToAJump("crab", enemy(2, 60, 0, 4, 0), JUMP_RIGHT);
	}

	@Test
	public void frogHopsAtANearPlayerAndDiesToAJump() {
		start();
		GimmickBase f = enemy(4, -10, 0, 0, 0);
		int x0 = f.posX;
		// Steps until the frog's feet leave the player's floor height, up to 30 frames.
		for (int i = 0; i < 30 && f.posY == floor; i++) Phone.frame();
		assertTrue("hops", f.posY < floor);
		assertTrue("towards the player", f.posX < x0);
		hurts("frog", 0);
		start();
		diesToAJump("frog", enemy(4, -10, 0, 0, 0), JUMP_RIGHT);
	}

	@Test
	public void magmaLeapsSpitsFlamesAndHurtsAJumpingPlayerLikeTheMagmaFloor() {
		start();
		GimmickBase m = enemy(7, 40, 0, 0, 0);
		int low = m.posY, top = m.posY;
		for (int i = 0; i < 10; i++) {
			Phone.frame();
			top = Math.min(top, m.posY);
		}
		assertTrue("leaps out of the floor", top < s.posY - 16 * 64 && low > s.posY);
		assertEquals("two flames", 2, shots().size());
		start();
		m = enemy(7, 0, 0, 0, 0);
		boolean down = false;
		// The same press-on-landing jumping as diesToAJump, but with the magma right under the
		// player.
		for (int i = 0; i < 150 && !s.hurtFlag; i++) {
			down = !(down && s.isOnGround());
			if (down) FeatureFlags.press(JUMP);
			else FeatureFlags.release(JUMP);
			Phone.frame();
		}
		FeatureFlags.release(JUMP);
		assertTrue("no jump breaks it: it hurts the jumping player", s.hurtFlag && !m.done && Sonic.getScore() == 0);
		start();
		object(105, 40, 0, 0, 4, 2);
		// Only the data argument differs between the two magma floors: 0 hurts, 1 makes the player
		// fall off screen.
		hurts("magma floor 105 of width 0", RIGHT);
		start();
		object(105, 40, 0, 1, 4, 2);
		Phone.hold(RIGHT, 30);
		assertTrue("magma floor 105 of width 1 kills", s.fallingOffScreen);
	}

	@Test
	public void lizardWalksShootsUpwardsAndDiesToAJump() {
		start();
		GimmickBase l = enemy(8, 40, 0, 0, 0);
		int x0 = l.posX;
		for (int i = 0; i < 60 && shots().size() == 0; i++) Phone.frame();
		StageObject jumper = shot(Jumper.class);
		// Both positions are divided by 150 (about 2 px), so the lizard must still be within the
		// same band as where it was placed.
		assertEquals("from the middle of its walk", x0 / 150, l.posX / 150);
		assertTrue("upwards", jumper != null && jumper.velocityX == 0 && jumper.velocityY < 0);
		hurts("lizard", RIGHT);
		start();
		diesToAJump("lizard", enemy(8, 40, 0, 0, 0), JUMP_RIGHT);
	}

	@Test
	public void batFliesDropsWhatItCarriesOntoThePlayerAndDiesToAJump() {
		start();
		GimmickBase b = enemy(9, 10, -64, 2, 0);
		int x0 = b.posX, y0 = b.posY;
		for (int i = 0; i < 60 && shot(Flyer.class) == null; i++) Phone.frame();
		assertTrue("flies", b.posX != x0 && b.posY != y0);
		assertTrue("drops a flyer when the player is under it", shot(Flyer.class) != null);
		hurts("bat's flyer", 0);
		start();
		diesToAJump("bat", enemy(9, 30, -48, 2, 0), JUMP_RIGHT);
	}

	@Test
	public void clownStopsARollingPlayerAndDiesToAJump() {
		start();
		enemy(10, -80, 0, 2, 0);
		hurts("clown", LEFT);
		start();
		GimmickBase c = enemy(10, 100, 0, 0, 0);
		// Runs right for 14 frames, then taps down to roll into the clown 100 px away.
		Phone.hold(RIGHT, 14);
		Phone.tap(DOWN);
		// Steps until the player's horizontal speed is no longer positive, at most 40 frames.
		for (int i = 0; i < 40 && s.velocityX > 0; i++) Phone.frame();
		assertFalse("rolling does not break it", c.done);
		assertTrue("the roll is stopped", s.velocityX <= 0 && !s.hurtFlag);
		diesToAJump("clown", c, JUMP_RIGHT);
	}

	@Test
	public void chameleonLashesItsTongueAndDiesToAJump() {
		start();
		GimmickBase c = enemy(11, -90, 0, 8, 0);
		boolean lashed = false;
		for (int i = 0; i < 100 && !s.hurtFlag; i++) {
			Phone.frame();
			// The lash shows as the clown's bounds reaching a width of 120 * 32.
			lashed |= c.bounds.width() == 120 * 32;
		}
		assertTrue("the tongue reaches out", lashed);
		start();
		enemy(11, 40, 0, 4, 0);
		hurts("chameleon", RIGHT);
		start();
		diesToAJump("chameleon", enemy(11, 40, 0, 4, 0), JUMP_RIGHT);
	}

	@Test
	public void caterpillarCrawlsHurtsAndDiesWhenAJumpMeetsItsHead() {
		start();
		GimmickBase c = enemy(13, -20, -64, 6, 0);
		// The body parts are read by reflection; body[0] is the head the jump must meet.
		GimmickBase[] body = (GimmickBase[]) Phone.get(c, "segments");
		int x0 = body[0].posX, y0 = body[0].posY;
		Phone.frame();
		assertTrue("crawls", body[0].posX != x0 && body[0].posY != y0);
		hurts("caterpillar", 0);
		start();
		c = enemy(13, 60, -80, 12, 0);
		body = (GimmickBase[]) Phone.get(c, "segments");
		Phone.frames(20);
		diesToAJump("caterpillar's head", body[0], JUMP_RIGHT);
		// One more frame lets the head's destruction reach the rest of the body.
		Phone.frame();
		assertTrue("the whole caterpillar goes", c.done && body[4].done);
	}

	@Test
	public void moleHurtsOnlyWhenOutAndDiesToAJumpThen() {
		start();
		enemy(15, 0, 0, 0, 0);
		// Ten frames pass with the mole placed at the player's feet before hurts waits for it to
		// come out.
		Phone.frames(10);
		assertFalse("hidden: harmless", s.hurtFlag);
		hurts("mole", 0);
		start();
		diesToAJump("mole", enemy(15, 0, 0, 0, 0), JUMP);
	}

	@Test
	public void bumpersThrowThePlayerAwayForAHundred() {
		start();
		object(49, 40, -12, 0, 0, 0);
		FeatureFlags.press(RIGHT);
		// Walks right until the bumper reverses the player's horizontal speed, at most 30 frames.
		for (int i = 0; i < 30 && s.velocityX >= 0; i++) Phone.frame();
		FeatureFlags.release(RIGHT);
		assertTrue("ball bumper 49 throws the player back", s.velocityX < -512);
		assertEquals(100, Sonic.getScore());
		start();
		GameObject o = object(50, 40, -40, 0, 4, 4);
		int x0 = o.posX;
		Phone.frames(5);
		assertTrue("orbiting bumper 50 circles", o.posX != x0);
	}

	@Test
	public void platformsSinkFallOrCarryThePlayerDown() {
		start();
		GameObject island = object(85, 0, -60, 0, 0, 0);
		int y0 = island.posY;
		FeatureFlags.press(JUMP);
		// Holding jump from under the island lifts the player onto it; the loop stops once he
		// rides it.
		for (int i = 0; i < 40 && !s.isRidingOn(island); i++) Phone.frame();
		FeatureFlags.release(JUMP);
		Phone.frames(5);
		assertTrue("island 85 sinks while stood on", island.posY > y0 + 16 * 64);
		Phone.frames(40);
		// The player ends on the floor or less than 8 px above it.
		assertTrue("down to the floor, not through it", s.posY <= floor && s.posY > floor - 8 * 64);
		// Walking left off the island leaves it free to rise, and it must be back at its first
		// height 40 frames later.
		Phone.hold(LEFT, 20);
		Phone.frames(40);
		assertEquals("and rises back when left", y0, island.posY);

		start();
		GameObject slide = object(84, 0, -50, 0, 0, 0);
		Phone.frames(10);
		assertEquals("platform 84 waits", floor - 50 * 64, slide.posY);
		FeatureFlags.press(JUMP);
		for (int i = 0; i < 40 && !s.isRidingOn(slide); i++) Phone.frame();
		FeatureFlags.release(JUMP);
		Phone.frames(30);
		assertEquals("falls to the floor once stood on", floor, slide.posY);
		// The player's feet rest on the platform's top edge.
		assertTrue("with the player on it", s.isRidingOn(slide) && s.posY == slide.bounds.minY);

		start();
		FreefallState lift = (FreefallState) object(74, 120, -70, 0, 0, 0);
		FeatureFlags.press(RIGHT);
		// Runs right and adds the jump-right key from frame 10 until the lift engages, at most 80
		// frames.
		for (int i = 0; i < 80 && !lift.engaged; i++) {
			if (i == 10) FeatureFlags.press(JUMP_RIGHT);
			Phone.frame();
		}
		FeatureFlags.release(JUMP_RIGHT);
		FeatureFlags.release(RIGHT);
		assertTrue("freefall lift 74: the player holds its bar", lift.engaged && s.inputLocked);
		int held = s.posY;
		for (int i = 0; i < 60 && lift.engaged; i++) Phone.frame();
		// The lift's platform is 40 px below its bar position, so the fall ends when the bar is 40
		// px above the floor.
		assertEquals("it falls until its platform stands on the floor", floor, lift.position.y + 40 * 64);
		assertTrue("with the player", s.posY >= held + 24 * 64);
		assertFalse("and hands the keys back", lift.engaged || s.inputLocked);
	}
}
