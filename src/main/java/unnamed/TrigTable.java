/*
 * Static helpers for drawing code: an integer sine table in hundredths, two easing steps, thin
 * GraphicsContext wrappers, outlined text, text reading and wrapping, and a scrolling text block.
 * The scroll fields are shared state. drawTextBlock sets canScrollUp and canScrollDown from the
 * current offset, and scrollText moves only when the last draw allowed it. A block must therefore
 * be drawn before scrolling has any effect, and resetScroll returns it to the top.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

/** Trigonometry in degrees (x100), easing, the 1:1 display scale, and text helpers. */
public final class TrigTable {
	/**
	 * Each entry is sin(a) x 100 rounded half up, e.g. SIN[30] = 50, SIN[90] = 100, SIN[270] =
	 * -100.
	 */
	private static final int[] SIN = new int[360];
	public static boolean canScrollUp, canScrollDown;
	private static int scrollLine;

	static {
		for (int a = 0; a < 360; a++) {
			SIN[a] = (int) Math.floor(Math.sin(Math.toRadians(a)) * 100 + 0.5);
		}
	}

	public static int sin(int deg) {
		// The double modulo maps any angle, negative included, into 0..359: -90 % 360 = -90, plus
		// 360 is 270.
		return SIN[(deg % 360 + 360) % 360];
	}

	public static int cos(int deg) {
		// The cosine is the sine shifted by 90 degrees, e.g. cos(0) = SIN[90] = 100.
		return sin(deg + 90);
	}

	/** Converts a size to the display scale, which is 1:1 here. */
	public static int scaleSize(int v) {
		return v;
	}

	public static int scaleSize(int v, boolean round) {
		return scaleSize(v);
	}

	/** One easing step toward target that lands exactly on it. */
	public static int approach(int cur, int target, int num, int den, int minStep) {
		// The step is a fraction of the remaining gap, but at least minStep, and a step that would
		// reach or pass the target returns it exactly. Example with num 1 and den 4: 0 toward 100
		// gives 25; 99 toward 100 gives d = 0, raised to 1, which lands on 100.
		int d = (target - cur) * num / den;
		if (Math.abs(d) < minStep) d = target > cur ? minStep : -minStep;
		if (Math.abs(target - cur) <= Math.abs(d)) return target;
		return cur + d;
	}

	public static int approach(int cur, int target, int num, int den) {
		return approach(cur, target, num, den, 1);
	}

	/** An accelerating move from 'from' to 'to'. */
	public static int easeOut(int cur, int from, int to, int num, int den) {
		// The step grows with the distance already covered from 'from', so the move speeds up. At
		// the start cur equals from, d is 0, and a forced unit step toward 'to' gets it going.
		int d = (cur - from) * num / den;
		if (d == 0) d = to > cur ? 1 : -1;
		if (Math.abs(to - cur) <= Math.abs(d)) return to;
		return cur + d;
	}

	public static void drawImage(GraphicsContext g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	public static void drawRegion(GraphicsContext g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
		g.drawImageRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
	}

	public static void setClip(GraphicsContext g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void fillArea(GraphicsContext g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	/** Outlined text. */
	public static void drawText(GraphicsContext g, String s, int x, int y, int anchor, int color, int outlineColor) {
		// Four copies offset by one pixel in the outline colour, then the text itself on top.
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** The non-empty lines of a UTF-8 text resource. */
	public static String[] readLines(String path) {
		Vector lines = new Vector();
		try {
			InputStream in = GameEngine.openResource(path);
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[512];
			// Reads until read returns 0 or -1, then decodes the whole buffer at once so
			// multi-byte UTF-8 characters are never split.
			for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
			in.close();
			String all = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			// i runs up to length so that a last line with no trailing newline is still emitted; a
			// CR of a CRLF ending is stripped and empty lines are dropped.
			for (int i = 0; i <= all.length(); i++) {
				if (i == all.length() || all.charAt(i) == '\n') {
					String line = all.substring(start, i);
					if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
					if (line.length() > 0) lines.addElement(line);
					start = i + 1;
				}
			}
		} catch (Exception e) {
			// On failure the method returns whatever lines were gathered before it, possibly none,
			// never null.
			e.printStackTrace();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Breaks text into lines no wider than maxWidth; the two characters \n force a break. */
	public static String[] wrapText(String text, int maxWidth) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The break is the two characters backslash and 'n', not a newline character, and
			// unlike readLines an empty line is kept.
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
				lines.addElement(line.toString());
				line.setLength(0);
				i++;
				continue;
			}
			line.append(c);
			// Breaks fall between characters, not words: the character that overflows starts the
			// next line, and the length > 1 test keeps a single over-wide character on its own
			// line.
			if (line.length() > 1 && GraphicsContext.stringWidth(GraphicsContext.FONT_SMALL, line.toString()) > maxWidth) {
				line.setLength(line.length() - 1);
				lines.addElement(line.toString());
				line.setLength(0);
				line.append(c);
			}
		}
		if (line.length() > 0) lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String extractTitle(String line) {
		return line.trim();
	}

	public static void resetScroll() {
		scrollLine = 0;
	}

	public static void scrollText(boolean down, boolean up) {
		if (down && canScrollDown) scrollLine++;
		if (up && canScrollUp) scrollLine--;
	}

	/** Draws the lines from 'first' on, scrolled, as many as fit in h. */
	public static void drawTextBlock(GraphicsContext g, String[] lines, int x, int y, int w, int h, int first, int color, int outline, int anchor) {
		// rows is how many whole line heights fit in h, and the scroll offset shifts the first
		// line drawn.
		int rows = h / ScreenLayout.lineHeight;
		int top = first + scrollLine;
		for (int i = 0; i < rows && top + i < lines.length; i++) {
			drawText(g, lines[top + i], x, y + i * ScreenLayout.lineHeight, anchor, color, outline);
		}
		canScrollUp = scrollLine > 0;
		// More lines remain below when the index after the last visible row is still inside the
		// array.
		canScrollDown = top + rows < lines.length;
	}

	public static void drawTextBlock(GraphicsContext g, String[] lines, int x, int y, int w, int h, int color, int outline, int anchor) {
		drawTextBlock(g, lines, x, y, w, h, 0, color, outline, anchor);
	}
}
