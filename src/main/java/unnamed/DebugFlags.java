/*
 * Holds one global debug switch, off by default.
 */
package unnamed;

public final class DebugFlags {

	public static boolean enabled = false;

}
