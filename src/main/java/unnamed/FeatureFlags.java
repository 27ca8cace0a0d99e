/*
 * Tracks key state as bit masks. press and release change the live flags as key events arrive.
 * update, run once per frame, turns them into the held and newly pressed masks that isHeld and
 * isPressed read. Keys that keyToBit does not map give 0, so press and release ignore them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

// ============================================================
// FeatureFlags - ボタン状態フラグ
// ============================================================
public final class FeatureFlags {

	private static int flags      = 0;
	private static int pressed    = 0;  // 今フレーム新規押下
	private static int held       = 0;  // 現在押下中
	private static int previous   = 0;  // 前フレームの押下状態
	private static int tapped     = 0;  // keys pressed since the last update, even if already let go

	public static final boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static final boolean isHeld(int mask) {
		return (held & mask) != 0;
	}

	public static final void update() {
		held = flags;
		// Merging tapped keeps a key that went down and back up between two updates visible for
		// one frame: held and pressed both carry its bit, and the next update drops it.
		held |= tapped;
		tapped = 0;

		pressed = held & ~previous;

		previous = held;
	}

	public static final void reset() {
		flags = pressed = held = previous = 0;
		tapped = 0;
	}

	public static final void press(int key) {
		setBits(keyToBit(key));
	}

	public static final void release(int key) {
		clearBits(keyToBit(key));
	}

	private static void setBits(int bits) {
		flags |= bits;
		// release clears only flags, so the bit stays in tapped until the next update.
		tapped |= bits;
	}

	private static void clearBits(int bits) {
		flags &= ~bits;
	}

	private static final int keyToBit(int key) {
		switch(key) {
		case -7:
			return 2;
		case -6:
			return 1;
		case -5:
			return 64;
		case -4:
			return 32;
		case -3:
			return 16;
		case -2:
			return 8;
		case -1:
			return 4;
		case Canvas.KEY_POUND:
			return 0x40000;
		case Canvas.KEY_STAR:
			return 0x10000;
		case Canvas.KEY_NUM0:
			return 0x20000;
		case Canvas.KEY_NUM1:
			return 128;
		case Canvas.KEY_NUM2:
			return 256;
		case Canvas.KEY_NUM3:
			return 512;
		case Canvas.KEY_NUM4:
			return 1024;
		case Canvas.KEY_NUM5:
			return 2048;
		case Canvas.KEY_NUM6:
			return 4096;
		case Canvas.KEY_NUM7:
			return 8192;
		case Canvas.KEY_NUM8:
			return 16384;
		case Canvas.KEY_NUM9:
			return 32768;
		}
		return 0;
	}

}
