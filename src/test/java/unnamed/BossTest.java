package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The boss of each x_2 stage, fought as a player would: restart at the checkpoint before the arena (the game's own
 * restart), walk in, jump on the boss 8 times, see it explode and fly off, press the cage's button: the act clears.
 */
@RunWith(Emulator.class)
public class BossTest {

	@Test
	public void stage1CarTakesHitsExplodesAndTheCageClearsTheAct() {
		fight(1, 9800, 640, "health");
	}

	@Test
	public void stage2SpringBoat() {
		fight(3, 7600, 1568, "hitsLeft");
	}

	@Test
	public void stage3PipeBoss() {
		fight(7, 4800, 608, "hitsLeft");
	}

	@Test
	public void stage5Ship() {
		fight(5, 7800, 896, "hitsLeft");
	}

	/** A boss moves its parts each frame: a part that passes the player on the way meets it. */
	@Test
	public void theBossPartsMeetThePlayerOnTheirWay() {
		Phone.boot();
		Sonic s = Phone.playStage(5);
		Platform shield = new Platform(33, (s.posX >> 6) - 60, s.posY >> 6, 0, 0, 0, 0);
		FeatureFlags.press(-1);
		Phone.frames(3);
		FeatureFlags.release(-1);
		Platform.setEnabled(true); // the ship's dash
		shield.setPosition(s.posX - 60 * 64, s.posY, 1);
		shield.setPosition(s.posX + 60 * 64, s.posY, 1);
		assertTrue("the ship's shield meets a jump", Platform.isPlayerOn());
		s = Phone.playStage(3);
		Spring3 tail = new Spring3(32, (s.posX >> 6) - 40, s.posY >> 6, 0, 0, 0, 0);
		tail.armed = true; // as the spring boat arms it
		tail.moveTo(s.posX - 40 * 64, s.posY, 0);
		tail.moveTo(s.posX + 40 * 64, s.posY, 0);
		assertTrue("the spring boat's tail hurts", s.fallingOffScreen);
	}

	/**
	 * The bosses' patterns are random (RandomUtil): a bot that loses a round gets more, each from a fresh start and
	 * with its own seed, so that the fight is the same on every run.
	 */
	private static void fight(int stage, int x, int y, String hitsField) {
		String lost = null;
		// Seeds 0 to 4 are tried in turn. Only the reason for the last lost round is reported.
		for (int round = 0; round < 5; round++) {
			lost = round(stage, x, y, hitsField, round);
			if (lost == null) return;
		}
		throw new AssertionError(lost);
	}

	/** One fight; null when the act has cleared, else how it was lost. */
	private static String round(int stage, int x, int y, String hitsField, int seed) {
		// Each round boots anew, so nothing from a lost round carries over.
		Phone.boot();
		try {
			// The stage is not loaded yet, so every random draw of the boss comes from this seeded
			// Random.
			Field random = RandomUtil.class.getDeclaredField("random");
			random.setAccessible(true);
			random.set(null, new Random(seed));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		StageManager.setStageIndex(stage);
		Screen.setScene(1);
		Sonic.resetScore();
		// Positions are in 1/64 pixel: 9800 px is 627200.
		StageManager.setCheckpoint(x << 6, y << 6); // as the checkpoint there records it
		// Waits up to 400 frames for the stage to load and the player to exist.
		for (int n = 0; n < 400 && (Phone.state() != 0 || GameObject.sonic == null || GameObject.sonic.loadState != 0); n++) Phone.frame();
		Sonic s = GameObject.sonic;
		GameObject b = GameObject.focus;
		// 26 and 24 select the steering blocks below. Other bosses get none.
		int type = b instanceof BossShip ? 26 : b instanceof BoatBoss2 ? 24 : 0;
		int hits = 8, gap = 0, escapeX = -1;
		boolean started = false, jump = false, clear = false, boom = false;
		// Ends once the player has finished and the phone has left state 0, or after 4000 frames.
		for (int i = 0; i < 4000 && !(s.finished && Phone.state() != 0); i++) {
			if (s.fallingOffScreen) return "lost a life at " + (s.posX >> 6) + " with " + hits + " hits left";
			CageButton btn = (CageButton) find(CageButton.class);
			// The clear is checked once, on the first finished frame.
			if (s.finished && !clear) {
				clear = true;
				assertTrue("the cage's button was pressed", btn != null && btn.triggered);
				assertTrue("act clear", ((Boolean) Phone.get(StageManager.class, "goalTimerActive")).booleanValue());
			}
			// Checked once, on the first battle frame: the camera is bounded, and boss music is
			// pending or playing.
			if (!started && GameObject.bossBattle) {
				started = true;
				assertTrue("camera bounds", Phone.getInt(MapCamera.class, "rightBound") < MapCamera.getMapWidth()
						|| Phone.getInt(MapCamera.class, "topBound") < MapCamera.getMapHeight());
				assertTrue("boss music", ((SoundTrack) Phone.get(SoundManager.class, "pending")).name.indexOf("boss") > 0
						|| ((SoundTrack) Phone.get(SoundManager.class, "current")).name.indexOf("boss") > 0);
			}
			int h = Phone.getInt(b, hitsField);
			// The hit count may fall only by one per frame. Each hit needs an upward bounce,
			// except on the ship.
			if (h < hits) {
				assertEquals("one hit at a time", hits - 1, h);
				assertTrue("the player bounces off", type == 26 || s.getSpeedY() < 0);
				hits = h;
			}
			boom |= hits == 0 && find(BoomEffect.class) != null;
			// The boss's x when the battle ends. It must be further right at the end.
			if (hits == 0 && !GameObject.bossBattle && escapeX < 0) escapeX = b.posX;
			// The fight lasts while hits remain. After that it lasts while the cage button is
			// there and the player has not finished.
			boolean fight = started && hits > 0 || btn != null && !s.finished;
			int ph = Phone.getInt(b, type == 0 ? "posX" : "state");
			int bx = b.posX >> 6, px = s.posX >> 6, tx = btn != null ? btn.posX >> 6 : bx;
			boolean go = true, hop = false, dash = false;
			if (type == 26 && btn == null) { // the ship: hit it when it stands or falls, keep off while it patrols or dashes
				go = (ph == 4 || ph >= 9 && ph <= 11 || ph == 19 || ph >= 25 && ph <= 27)
						&& bx > MapCamera.cameraLeft + 40 && bx < MapCamera.cameraRight - 40;
				dash = ph == 7 || ph == 8 || ph == 23 || ph == 24;
				Vector shots = (Vector) Phone.get(StageObject.class, "objects");
				int sx = -999;
				for (int k = 0; k < shots.size(); k++)
					if (Math.abs((((GameObject) shots.elementAt(k)).posX >> 6) - px) < Math.abs(sx - px)) sx = ((GameObject) shots.elementAt(k)).posX >> 6;
				// gap still holds the previous frame's distance here, so a hop near the boss
				// happens only while closing in. It is updated below, after this use.
				hop = (ph == 6 || ph == 22) && Math.abs(bx - px) < 110 && Math.abs(bx - px) < gap || Math.abs(sx - px) < 70;
			}
			if (type == 24 && btn == null && ph == 2) { // the pipe boss: keep off its shadow arm, jump over it
				int ax = Phone.getInt(b, "armX") >> 6, ay = Phone.getInt(b, "armY") >> 6, vx = Phone.getInt(b, "armVelX") >> 6, py = s.posY >> 6;
				boolean low = ay > py - 50, above = Math.abs(ax - px) < 45;
				if (low && vx != 0 && (ax - px) * vx < 0 && Math.abs(ax - px) < 33 + 12 * Math.abs(vx)) go = hop = Math.abs(ax - px) > 33 + 3 * Math.abs(vx);
				else if (vx == 0 && above) { go = false; bx = ax; }
				else if (!low && above && ay > py - 120) go = false;
			}
			if (!go) {
				// When approach is unsafe, the player stands 100 px off the boss, on his own side.
				tx = bx + (px > bx ? 100 : -100);
				// If that spot lies within 16 px of a camera edge, the mirror spot past the boss
				// is taken, with a hop over the boss when near.
				if (tx < MapCamera.cameraLeft + 16 || tx > MapCamera.cameraRight - 16) { tx = 2 * bx - tx; hop |= !dash && Math.abs(bx - px) < 70; }
			}
			int dx = tx - px;
			gap = Math.abs(bx - px);
			// Before the battle, a stalled walk is jumped out of. At the cage, the player jumps
			// when within 40 px of the button.
			boolean want = s.getSpeedX() == 0 && !started || fight && (btn != null ? Math.abs(dx) < 40 : go && Math.abs(dx) < 60 || hop);
			if (type == 24 && go && !hop && btn == null) want &= Math.abs((b.posY - s.posY) >> 6) < 90;
			// On the ground, a jump needs a release first, so each jump is a fresh press. In the
			// air the key stays held only while rising.
			jump = s.isOnGround() ? want && !jump && !dash : jump && s.getSpeedY() < 0;
			// On the walk-in, right is held only below speed 320. In a fight it is also held when
			// the target is less than 150 px ahead.
			key(-4, (!started || fight) && dx > 8 && (s.getSpeedX() < 320 || fight && dx < 150)); // walks in
			key(-3, fight && dx < -8);
			key(-1, jump);
			Phone.frame();
		}
		// Keys are released so the next round starts with none held.
		key(-4, false);
		key(-3, false);
		key(-1, false);
		if (!clear) return "no act clear, " + hits + " hits left";
		assertTrue("explosion", boom);
		assertTrue("the boss flew off", escapeX > 0 && b.posX > escapeX);
		return null;
	}

	private static void key(int k, boolean down) {
		if (down) FeatureFlags.press(k);
		else FeatureFlags.release(k);
	}

	private static GameObject find(Class c) {
		// Searches every grid cell. Returns null before a grid exists.
		for (int x = 0; GameObject.cellBuckets != null && x < GameObject.cellBuckets.length; x++)
			for (int y = 0; y < GameObject.cellBuckets[x].length; y++)
				for (int k = 0; k < GameObject.cellBuckets[x][y].size(); k++)
					if (c.isInstance(GameObject.cellBuckets[x][y].elementAt(k))) return (GameObject) GameObject.cellBuckets[x][y].elementAt(k);
		return null;
	}
}
