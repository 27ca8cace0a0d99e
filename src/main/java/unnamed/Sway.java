/*
 * A shared back-and-forth offset: updateSway moves one static counter between 0 and 34, and every
 * instance reads it, so all sways stay in step.
 */
package unnamed;

public final class Sway {

    private static int swayOffset;
    private static int swayCounter;

    public static boolean swayingRight;

    private int baseX;
    private int amplitude;
    private boolean reversed;

    public static void updateSway() {
        if (swayingRight) {
            swayCounter++;
            if (swayCounter > 34) {
                swayCounter = 34;
                swayingRight = false;
            }
        } else {
            swayCounter--;
            if (swayCounter < 0) {
                swayCounter = 0;
                swayingRight = true;
            }
        }

        // Centres the counter, giving an offset from -17 to 17.
        swayOffset = swayCounter - 17;
    }

    public Sway(int initialX, int range, boolean invert) {
        baseX = initialX;
        amplitude = range;
        reversed = invert;
    }

    public final int getSwayX() {
        int i;

        if (reversed) {
            i = 1;
        } else {
            i = -1;
        }
        // The result spans baseX plus or minus amplitude; with amplitude 8 and offset -9, the
        // scaled term is -72/17, which truncates to -4.
        i = baseX + i * ((amplitude * swayOffset) / 17);
        return i;
    }
}
