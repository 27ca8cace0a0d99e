package unnamed;

import java.io.InputStream;

/**
 * An animation set: PATH.png holds the frames, PATH.dat (little-endian shorts) describes them:
 * actionCount, then per action frameCount and per frame duration, srcX, srcY, w, h, originX, originY.
 */
public final class AnimationLoader {
	/**
	 * The sheet holds every frame; frames[action][frame] holds the seven values described above.
	 */
	private Image sheet;
	private short[][][] frames;
	/**
	 * action and frame are set by selectAction and selectFrame and read only by shouldAdvance.
	 */
	private short action;
	private byte frame;

	public AnimationLoader(String path) {
		sheet = Image.load(path + ".png");
		try {
			InputStream in = GameEngine.openResource(path + ".dat");
			// Each array is sized by the count read just before it. On a read error the trace is
			// printed and frames keeps whatever was filled, or stays null if the first read
			// failed.
			frames = new short[SpriteUtil.readShort(in)][][];
			for (int a = 0; a < frames.length; a++) {
				frames[a] = new short[SpriteUtil.readShort(in)][7];
				for (int f = 0; f < frames[a].length; f++) {
					// Per frame: 0 duration, 1 srcX, 2 srcY, 3 w, 4 h, 5 originX, 6 originY.
					for (int i = 0; i < 7; i++) frames[a][f][i] = SpriteUtil.readShort(in);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final SpriteAnimator createAnimator(int action, boolean loop, int transformIndex) {
		return new SpriteAnimator(this, action, loop, transformIndex);
	}

	public final SpriteAnimator createAnimator() {
		return new SpriteAnimator(this);
	}

	public final void selectAction(short action) {
		this.action = action;
	}

	public final void selectFrame(byte frame) {
		this.frame = frame;
	}

	public final boolean shouldAdvance(int tick) {
		// True once tick reaches the duration of the selected frame.
		return tick >= frames[action][frame][0];
	}

	public final int frameCount(short action) {
		return frames[action].length;
	}

	public final int frameWidth(short action, byte frame) {
		return frames[action][frame][3];
	}

	public final int frameHeight(short action, byte frame) {
		return frames[action][frame][4];
	}

	/** Draws the frame so that its origin lands on (x, y), under the transform bits flip. */
	public final void drawFrame(GraphicsContext g, short action, byte frame, int x, int y, short flip) {
		short[] f = frames[action][frame];
		int w = f[3], h = f[4], ox = f[5], oy = f[6], t;
		// A frame with no size draws nothing.
		if (w == 0 || h == 0) return;
		// 0x1000 rotates the frame. The origin becomes (oy, w - ox) and width and height swap, so
		// the flips below use the rotated size. For example, w 20, h 10, origin (5, 3) gives w 10,
		// h 20, origin (3, 15).
		if ((flip & 0x1000) != 0) {
			t = ox;
			ox = oy;
			oy = w - t;
			t = w;
			w = h;
			h = t;
		}
		if ((flip & 0x2000) != 0) ox = w - ox;
		if ((flip & 0x4000) != 0) oy = h - oy;
		// The source rectangle is passed unrotated; flip carries the transform.
		SpriteUtil.drawImage(g, x - ox, y - oy, sheet, f[1], f[2], f[3], f[4], flip);
	}
}
