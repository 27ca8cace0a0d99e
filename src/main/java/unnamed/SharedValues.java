/*
 * Shared int constants spaced two apart, from PRIMARY 0 to QUATERNARY 6.
 */
package unnamed;

public interface SharedValues {
	int PRIMARY = 0, SECONDARY = 2, TERTIARY = 4, QUATERNARY = 6;
}
