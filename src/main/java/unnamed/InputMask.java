package unnamed;

public final class InputMask
{
	public static int           flag4;
	public static int           flag8;
	public static int           flag16;
	public static int           flag32;
	public static int           flag64;
	public static int           flag128;
	public static int           flag256;
	public static int           flag512;
	public static int           flag1024;
	public static int           flag2048;
	public static int           flag4096;
	public static int           flag8192;
	public static int           flag16384;
	public static int           flag32768;
	public static int           flag131072;
	public static int           flag262144;
	public static int           flag1;
	public static int           mask16;
	public static int           jumpMask;
	public static int           mask8;
	public static int           mask32;
	public static int           mask64;
	private static boolean       enabledFlag;
	
	public static void useMaskSetA() {
		InputMask.jumpMask = (InputMask.flag4 | InputMask.flag256);
		InputMask.mask8 = (InputMask.flag8 | InputMask.flag16384);
		InputMask.mask16 = (InputMask.flag16 | InputMask.flag1024);
		InputMask.mask32 = (InputMask.flag32 | InputMask.flag4096);
		InputMask.mask64 = (InputMask.flag64 | InputMask.flag2048);
	}
	
	public static void useMaskSetB() {
		InputMask.jumpMask = (InputMask.flag4 | InputMask.flag256 | InputMask.flag512 | InputMask.flag128);
		InputMask.mask8 = (InputMask.flag8 | InputMask.flag16384);
		InputMask.mask16 = (InputMask.flag16 | InputMask.flag1024 | InputMask.flag128);
		InputMask.mask32 = (InputMask.flag32 | InputMask.flag4096 | InputMask.flag512);
		InputMask.mask64 = (InputMask.flag64 | InputMask.flag2048);
	}
	
	public static void releaseInput() {
		FeatureFlags.reset();
	}
	
	public static boolean isHeld(final int flags) {
		if (!InputMask.enabledFlag) {
			return false;
		}
		return FeatureFlags.isPressed(flags);
	}
	
	public static boolean isPressed(final int flags) {
		if (!InputMask.enabledFlag) {
			return false;
		}
		return FeatureFlags.isHeld(flags);
	}
	
	public static void setEnabled(final boolean enabled) {
		InputMask.enabledFlag = enabled;
	}
	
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
		InputMask.flag4 = 4;
		InputMask.flag8 = 8;
		InputMask.flag16 = 16;
		InputMask.flag32 = 32;
		InputMask.flag64 = 64;
		InputMask.flag128 = 128;
		InputMask.flag256 = 256;
		InputMask.flag512 = 512;
		InputMask.flag1024 = 1024;
		InputMask.flag2048 = 2048;
		InputMask.flag4096 = 4096;
		InputMask.flag8192 = 8192;
		InputMask.flag16384 = 16384;
		InputMask.flag32768 = 32768;
		InputMask.flag131072 = 131072;
		InputMask.flag262144 = 262144;
		InputMask.flag1 = 1;
		InputMask.mask16 = 0;
		InputMask.jumpMask = 0;
		InputMask.mask8 = 0;
		InputMask.mask32 = 0;
		InputMask.mask64 = 0;
		InputMask.enabledFlag = true;
	}
}
