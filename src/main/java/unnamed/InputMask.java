/*
 * Holds the bit value of each key and builds five action masks from them, then gates key queries
 * behind a global enable switch. One of the two mask sets has to be chosen before the masks mean
 * anything, because all five start at 0. Queries pass their flags to FeatureFlags only while input
 * is enabled and return false otherwise.
 */
package unnamed;

public final class InputMask
{
	/**
	 * Each key is a separate power of two, so keys can be combined into one mask with |.
	 */
	public static int           keyUp;
	public static int           keyDown;
	public static int           keyLeft;
	public static int           keyRight;
	public static int           keyFire;
	public static int           keyNum1;
	public static int           keyNum2;
	public static int           keyNum3;
	public static int           keyNum4;
	public static int           keyNum5;
	public static int           keyNum6;
	public static int           keyNum7;
	public static int           keyNum8;
	public static int           keyNum9;
	public static int           keyNum0;
	public static int           keyPound;
	public static int           keySoftLeft;
	public static int           leftMask;
	public static int           jumpMask;
	public static int           downMask;
	public static int           rightMask;
	public static int           fireMask;
	private static boolean       enabledFlag;
	
	/**
	 * Each action accepts its direction key or the matching number key.
	 */
	public static void useMaskSetA() {
		InputMask.jumpMask = (InputMask.keyUp | InputMask.keyNum2);
		InputMask.downMask = (InputMask.keyDown | InputMask.keyNum8);
		InputMask.leftMask = (InputMask.keyLeft | InputMask.keyNum4);
		InputMask.rightMask = (InputMask.keyRight | InputMask.keyNum6);
		InputMask.fireMask = (InputMask.keyFire | InputMask.keyNum5);
	}
	
	/**
	 * Adds diagonals: num 1 counts as jump and left, num 3 as jump and right.
	 */
	public static void useMaskSetB() {
		InputMask.jumpMask = (InputMask.keyUp | InputMask.keyNum2 | InputMask.keyNum3 | InputMask.keyNum1);
		InputMask.downMask = (InputMask.keyDown | InputMask.keyNum8);
		InputMask.leftMask = (InputMask.keyLeft | InputMask.keyNum4 | InputMask.keyNum1);
		InputMask.rightMask = (InputMask.keyRight | InputMask.keyNum6 | InputMask.keyNum3);
		InputMask.fireMask = (InputMask.keyFire | InputMask.keyNum5);
	}
	
	public static void releaseInput() {
		FeatureFlags.reset();
	}
	
	public static boolean isPressed(final int flags) {
		if (!InputMask.enabledFlag) {
			return false;
		}
		return FeatureFlags.isPressed(flags);
	}
	
	public static boolean isHeld(final int flags) {
		if (!InputMask.enabledFlag) {
			return false;
		}
		return FeatureFlags.isHeld(flags);
	}
	
	public static void setEnabled(final boolean enabled) {
		InputMask.enabledFlag = enabled;
	}
	
	/**
	 * -1 has every bit set, so this asks whether any key at all is held.
	 */
	public static boolean isAnyHeld() {
		if (!InputMask.enabledFlag) {
			return false;
		}
		return FeatureFlags.isHeld(-1);
	}
	
	public static boolean isAnyPressed() {
		if (!InputMask.enabledFlag) {
			return false;
		}
		return FeatureFlags.isPressed(-1);
	}
	
	static {
		InputMask.keyUp = 4;
		InputMask.keyDown = 8;
		InputMask.keyLeft = 16;
		InputMask.keyRight = 32;
		InputMask.keyFire = 64;
		InputMask.keyNum1 = 128;
		InputMask.keyNum2 = 256;
		InputMask.keyNum3 = 512;
		InputMask.keyNum4 = 1024;
		InputMask.keyNum5 = 2048;
		InputMask.keyNum6 = 4096;
		InputMask.keyNum7 = 8192;
		InputMask.keyNum8 = 16384;
		InputMask.keyNum9 = 32768;
		InputMask.keyNum0 = 131072;
		InputMask.keyPound = 262144;
		InputMask.keySoftLeft = 1;
		InputMask.leftMask = 0;
		InputMask.jumpMask = 0;
		InputMask.downMask = 0;
		InputMask.rightMask = 0;
		InputMask.fireMask = 0;
		InputMask.enabledFlag = true;
	}
}
