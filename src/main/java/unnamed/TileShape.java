/*
 * Interprets one tile's eight column bytes, where each byte holds a high nibble and a low nibble.
 * The high-nibble queries (highHeight, highSlope, solidFromAbove) mirror the column by flipX and
 * the result by flipY; the low-nibble queries swap those roles. For heights, nibble 0 means empty
 * (-1), 8 gives 0, 1..7 stay as they are, and 9..15 become 15 minus the nibble. setTile stores the
 * array reference itself, so copyFrom makes both shapes share one array.
 */
package unnamed;

/**
 * A decoded tile from the collision map: 8 height bytes plus flip/angle
 * flags. Reports heights measured from bottom or top, the local slope, the
 * effective surface angle, and which way the surface faces.
 */
public final class TileShape {

    /**
     * A fresh instance reads all-zero columns.
     */
    private static final byte[] blankTile = new byte[8];

    private boolean flipX;
    private boolean flipY;
    private int angleByte;
    private byte[] tileBits;

    public boolean flat;
    public boolean oneWay;

    public TileShape() {
        tileBits = blankTile;
    }

    public final void setTile(byte[] bits, boolean flipX, boolean flipY, int angle, boolean oneWay) {
        tileBits = bits;
        this.flipX = flipX;
        this.flipY = flipY;
        // A negative angle is read as an unsigned byte, so -64 becomes 192; both 255 and -1 mark
        // the tile flat.
        angleByte = angle < 0 ? 0x100 + angle : angle;
        flat = (angleByte == 255);
        this.oneWay = oneWay;
    }

    public final void copyFrom(TileShape other) {
        setTile(other.tileBits, other.flipX, other.flipY, other.angleByte, other.oneWay);
    }

    public final int highHeight(int x) {
        int depth = 0;
        // Negative x wraps into 0..7; for example, -3 reads column 5.
        while (x < 0) {
            x += 8;
        }
        int column = x % 8;
        if (flipX) {
            column = (8 - 1) - column;
        }
        depth = (tileBits[column] & 0xf0) >> 4;
        int result = 0;
        if (depth == 8) {
            return 0;
        }
        if (depth == 0) {
            return -1;
        }
        // For example, nibble 11 gives 4, and with flipY that becomes 3.
        result = depth < 8 ? depth : (depth > 8 ? 15 - depth : 0);
        if (flipY) {
            result = (8 - 1) - result;
        }
        return result;
    }

    public final int lowHeight(int x) {
        int depth = 0;
        while (x < 0) {
            x += 8;
        }
        int column = x % 8;
        if (flipY) {
            column = (8 - 1) - column;
        }
        // Uses the low nibble: flipY mirrors the column and flipX mirrors the result.
        depth = (tileBits[column] & 0xf) >> 0;
        int result = 0;
        if (depth == 8) {
            return 0;
        }
        if (depth == 0) {
            return -1;
        }
        result = depth < 8 ? depth : (depth > 8 ? 15 - depth : 0);
        if (flipX) {
            result = (8 - 1) - result;
        }
        return result;
    }

    public final int lowSlope(int x) {
        while (x < 0) {
            x += 8;
        }
        int column = x % 8;
        if (flipY) {
            column = (8 - 1) - column;
        }
        int depth = (tileBits[column] & 0xf) >> 0;
        // Nibbles 0 and 8 come back unchanged; any other value is only mirrored by flipX, without
        // the height mapping.
        if (depth == 8) {
            return depth;
        }
        if (depth == 0) {
            return depth;
        }
        if (flipX) {
            depth = (8 - 1) - depth;
        }
        return depth;
    }

    public final int highSlope(int x) {
        while (x < 0) {
            x += 8;
        }
        int column = x % 8;
        if (flipX) {
            column = (8 - 1) - column;
        }
        int depth = (tileBits[column] & 0xf0) >> 4;
        if (depth == 8) {
            return depth;
        }
        if (depth == 0) {
            return depth;
        }
        if (flipY) {
            depth = (8 - 1) - depth;
        }
        return depth;
    }

    /** Converts the angle byte (0..255) to degrees, honoring flips. */
    private int computeAngle() {
        // For example, byte 32 gives 45°; flipX turns it into 135°, and flipY then into 225°.
        int angle = angleByte * 360 / 256;
        // An angle of 0 stays 0 whatever the flips.
        if (angle == 0) {
            return angle;
        }
        if (flipX) {
            angle = 180 - angle;
            angle += 360;
            angle %= 360;
        }
        if (flipY) {
            angle = -angle;
        }
        angle += 360;
        angle %= 360;
        return angle;
    }

    /** Snaps a requested heading onto this tile's surface angle, flipping it
     *  to the underside when the request faces more than 90° off. */
    public final int resolveAngle(int a) {
        if (flat) {
            return a;
        }
        int tileAngle = computeAngle();
        // The gap wraps around the circle: a request of 350 against a tile of 10 gives 20. A gap
        // over 90 turns the tile angle by 180.
        int gap = Math.abs(a - tileAngle);
        if (gap > 180) {
            gap = 360 - gap;
        }
        if (gap > 90) {
            tileAngle += 180;
            tileAngle %= 360;
        }
        return tileAngle;
    }

    /** Tells from the low nibbles which way the surface at column x faces;
     *  when no column of the tile decides it, the given angle does. */
    public final boolean solidFromSide(int x, int angle) {
        int depth = 0;
        boolean solid = false;
        while (x < 0) {
            x += 8;
        }
        int column = x % 8;
        if (flipY) {
            column = (8 - 1) - column;
        }
        depth = (tileBits[column] & 0xf) >> 0;
        // Low nibble 9..15 means solid and 1..7 means not. Nibbles 0 and 8 scan all eight columns,
        // starting here and wrapping, and the first other value decides.
        if (depth > 8) {
            solid = true;
        } else if (depth == 8 || depth == 0) {
            boolean allEmpty = true;
            for (int i = 0; i < 8; i++) {
                depth = (tileBits[(column + i) % 8] & 0xf) >> 0;
                if (depth > 0) {
                    if (depth > 8) {
                        allEmpty = false;
                        solid = true;
                        break;
                    }
                    if (depth < 8) {
                        allEmpty = false;
                        break;
                    }
                }
            }
            if (allEmpty) {
                // If every column is 0 or 8, an angle strictly between 45 and 135 returns true and
                // one between 225 and 315 returns false, both skipping the flipX inversion. Any
                // other angle falls through as false and is then inverted.
                if (angle > 45 && angle < 135) {
                    return true;
                }
                if (angle > 225 && angle < 315) {
                    return false;
                }
            }
        }
        if (flipX) {
            solid = !solid;
        }
        return solid;
    }

    /** Tells from the high nibbles which way the surface at column x faces;
     *  when no column of the tile decides it, the given angle does. */
    public final boolean solidFromAbove(int x, int angle) {
        int depth = 0;
        boolean solid = false;
        while (x < 0) {
            x += 8;
        }
        int column = x % 8;
        if (flipX) {
            column = (8 - 1) - column;
        }
        depth = (tileBits[column] & 0xf0) >> 4;
        // High nibble 9..15 means solid. Unlike the side test, nibble 0 falls straight through as
        // false, and only 8 starts the scan.
        if (depth > 8) {
            solid = true;
        } else if (depth == 8) {
            boolean allEmpty = true;
            for (int i = 0; i < 8; i++) {
                depth = (tileBits[(column + i) % 8] & 0xf0) >> 4;
                if (depth == 0) {
                    continue;
                }
                if (depth > 8) {
                    allEmpty = false;
                    solid = true;
                    break;
                }
                if (depth < 8) {
                    allEmpty = false;
                    break;
                }
            }
            if (allEmpty) {
                // If the scan finds only 0 or 8, an angle strictly between 135 and 225 returns
                // true, and one below 45 or above 315 returns false, both without the flipY
                // inversion.
                if (angle > 135 && angle < 225) {
                    return true;
                }
                if (angle < 45 || angle > 315) {
                    return false;
                }
            }
        }
        if (flipY) {
            solid = !solid;
        }
        return solid;
    }
}
