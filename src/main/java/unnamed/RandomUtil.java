/*
 * Static helpers built on one Random, created lazily and seeded with the current time.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {

    private static Random random;

    public static int nextInRange(int min, int max) {
        initRandom();

        // With min 5 and max 2, the remainder lies in 0..3, and adding 2 gives 2..5, so the order
        // of the arguments doesn't matter.
        return Math.abs(random.nextInt() % (Math.abs(max - min) + 1)) + Math.min(min, max);
    }

    public static int nextInt(int bound) {
        initRandom();

        return Math.abs(random.nextInt() % bound);
    }

    private static void initRandom() {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
    }
}
