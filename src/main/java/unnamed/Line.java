/*
 * An integer line in the form xCoef*x + yCoef*y = offset, built from two points and reduced by the
 * common prime factors up to 23. yAt solves for y. normalX and normalY scale a length by the
 * line's normal components using FixedMath.sqrtFixed. getDirection maps the sign pattern of the
 * coefficients to a Scale.
 */
package unnamed;

public final class Line {

    public int xCoef;
    public int yCoef;
    public int offset;
    private static final int[] PRIMES = {
        2, 3, 5, 7, 11, 13, 17, 19, 23
    };

    public Line(int x1, int y1, int x2, int y2) {
        set(x1, y1, x2, y2);
    }

    public Line() {
    }

    // ax + by = c
    public final void set(int x1, int y1, int x2, int y2) {
        // With points (0,0) and (4,2), xCoef is 2, yCoef is -4 and offset is 0, and reduce turns
        // this into x - 2y = 0.
        xCoef = y2 - y1; // changes in y

        // if x1 = x2, line is vertical
        yCoef = x1 - x2; // changes in x
        offset = xCoef * x1 + yCoef * y1;
        reduce();
    }

    public final int yAt(int x) {
        if (isVertical()) {
            return 0;
        }
        // Integer division truncates toward zero: on x - 2y = 0 at x 3, the result is (0 - 3) / -2
        // = 1.
        return (offset - xCoef * x) / yCoef;
    }

    private boolean isHorizontal() {
        return xCoef == 0;
    }

    private boolean isVertical() {
        return yCoef == 0;
    }

    // divide out common prime factors up to 23
    private void reduce() {
        // If both points were equal, all three values are 0 and every remainder test passes, so
        // the while loop below would never end without this return.
        if (xCoef == 0 && yCoef == 0) {
            return;
        }

        for (int i = 0; i < PRIMES.length; i++) {
            int prime = PRIMES[i];
            // The while loop repeats for each prime, so a repeated factor such as 8 = 2*2*2 is
            // removed completely.
            while (xCoef % prime == 0
                    && yCoef % prime == 0
                    && offset % prime == 0) {
                xCoef /= prime;
                yCoef /= prime;
                offset /= prime;
            }
        }
    }

    public final int normalX(int side_length) {
        int result = 0;
        try {
            // The product yCoef * side_length is shifted left by 3 (multiplied by 8) and then
            // divided by the fixed-point root of a² + b². The sign is dropped.
            result = Math.abs((yCoef * side_length << 3) / FixedMath.sqrtFixed(xCoef * xCoef + yCoef * yCoef));
        } catch (Exception e) {
            e.toString();
        }
        return result;
    }

    public final int normalY(int side_length) {
        int result = 0;
        try {
            result = Math.abs((xCoef * side_length << 3) / FixedMath.sqrtFixed(xCoef * xCoef + yCoef * yCoef));
        } catch (Exception e) {
            e.toString();
        }
        return result;
    }

    public final boolean isNegativeSlope() { // if not negative slope
        return yCoef * xCoef < 0;          // then must be positive slope
    }

    /**
     * For x - 2y = 0, the product of the coefficients is -2, so the slope counts as negative and
     * the result is (1,1). Horizontal lines give (-1,0) and vertical lines give (0,-1).
     */
    public final Scale getDirection() {
        if (isHorizontal()) {
            return new Scale(-1, 0);
        }

        if (isVertical()) {
            return new Scale(0, -1);
        }
        if (isNegativeSlope()) {
            return new Scale(1, 1);
        }

        if (!isNegativeSlope()) {
            return new Scale(-1, 1);
        }

        return new Scale(0, 0);
    }

}
