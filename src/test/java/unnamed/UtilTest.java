/*
 * Checks helpers in TrigTable, GraphicsContext, TileShape and the animation classes inside the
 * emulator, after one boot that has loaded the fonts and sound.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class UtilTest {

	@Before
	public void start() {
		// Phone.app is static, so this boots only if no earlier test in the same JVM has.
		if (Phone.app == null) Phone.boot();
	}

	@Test
	public void wrapTextBreaksAtTheWidthAndAtBackslashN() {
		String text = "收集金环可以保护自己不被敌人伤害。碰到记录点后，失误时会从记录点重新开始。";
		// Every line must fit in 100 px in the small font, and joining the lines must give back
		// the whole text, so no character is lost or added at a break.
		String[] lines = TrigTable.wrapText(text, 100);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(GraphicsContext.stringWidth(GraphicsContext.FONT_SMALL, lines[i]) <= 100);
			all.append(lines[i]);
		}
		assertTrue(lines.length > 1);
		assertEquals(text, all.toString());
		// The two characters backslash and n, not a newline, force a break.
		assertEquals(2, TrigTable.wrapText("标题\\n正文", 200).length);
	}

	@Test
	public void readLinesGivesTheNonEmptyLinesOfAResource() {
		String[] tips = TrigTable.readLines("/tips");
		assertTrue(tips.length > 0);
		for (int i = 0; i < tips.length; i++) assertTrue(tips[i].length() > 0 && tips[i].indexOf('\r') < 0);
		// A missing resource gives an empty array rather than null.
		assertEquals(0, TrigTable.readLines("/no_such_file").length);
	}

	@Test
	public void approachLandsExactlyOnItsTarget() {
		int x = 0;
		for (int i = 0; i < 100 && x != 100; i++) {
			// Each step must move x toward 100 without going past it, and x must reach 100 within
			// 100 steps. The five-argument approach and easeOut must also end exactly on their
			// targets.
			int next = TrigTable.approach(x, 100, 1, 3);
			assertTrue(next > x && next <= 100);
			x = next;
		}
		assertEquals(100, x);
		assertEquals(-7, TrigTable.approach(-6, -7, 1, 3, 4));
		assertEquals(400, TrigTable.easeOut(399, 0, 400, 1, 3));
	}

	@Test
	public void eachPaintStartsWithTheWholeScreenAndTheSmallFont() {
		GraphicsContext g = GraphicsContext.create(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), 240, 320);
		g.setFont(GraphicsContext.FONT_LARGE);
		g.setClip(10, 10, 20, 20);
		// reset restores the full 240 px clip. After init binds a new Graphics, both the context
		// and that Graphics use the small font again.
		g.reset();
		assertEquals(240, g.graphics.getClipWidth());
		g.setFont(GraphicsContext.FONT_LARGE);
		Graphics next = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		g.init(next, 240, 320); // as GameCanvas.paint binds each new Graphics
		assertEquals(GraphicsContext.getFontHeight(GraphicsContext.FONT_SMALL), g.getFontHeight());
		assertEquals(Font.SIZE_SMALL, next.getFont().getSize());
	}

	@Test
	public void aFullColumnBesideEmptyOnesFacesAsTheAngleSays() {
		TileShape tile = new TileShape();
		tile.setTile(new byte[] { (byte) 0x80, 0, (byte) 0x80, 0, 0, 0, 0, 0 }, false, false, 0, false);
		assertTrue(tile.solidFromAbove(2, 180));
		assertFalse(tile.solidFromAbove(2, 0));
	}

	@Test
	public void anAnimatorAdvancesLoopsAndEnds() {
		AnimationLoader cursor = new AnimationLoader("/animation/cursor_jia");
		// Animation 2 of the cursor has three frames. After three draws the non-looping animator
		// stays on frame 2 with ended set, while the looping one wraps back to 0.
		assertEquals(3, cursor.frameCount((short) 2));
		SpriteAnimator once = cursor.createAnimator(2, false, 0);
		SpriteAnimator looping = cursor.createAnimator(2, true, 0);
		for (int i = 0; i < 3; i++) {
			assertEquals(i, once.frame);
			// Each draw advances the frame by one.
			once.draw(Phone.screen, 0, 0);
			looping.draw(Phone.screen, 0, 0);
		}
		assertTrue(once.ended);
		assertEquals(2, once.frame);
		assertEquals(0, looping.frame);
	}
}
