/*
 * Small int helpers for reversing an array in place and clamping.
 */
package unnamed;

public final class NumberUtil {

	public static void reverse(int[] a) {
		// Swaps ends inward; the middle element of odd-length arrays stays put.
		for (int i = 0, j = a.length - 1; i < j; i++, j--) {
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	public static int clamp(int v, int min, int max) {
		return v < min ? min : v > max ? max : v;
	}
}
