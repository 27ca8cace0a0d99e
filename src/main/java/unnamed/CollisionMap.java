/*
 * Loads a zone's terrain in steps and answers tile queries. loadMap must be called repeatedly
 * until it returns true. Step 0 opens the .ci file, step 1 reads a 12x12 grid of tile values for
 * every chunk, step 2 reads the .co shape table, and step 3 resets. readTile maps a world tile to
 * its chunk through MapCamera's chunk grids, takes the stored value, and loads the matching shape
 * bytes, flip bits, angle and one-way bit into a TileShape. All state is static, so only one map
 * is held or loaded at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Loads a zone's .ci chunk layout and .co collision shapes over successive
 * calls and answers point queries about the world's terrain. */
public final class CollisionMap implements Constants {

    private static final byte[] emptyRow;
    private static final byte[] solidRow;

    /**
     * Eight bytes per shape, indexed by the low 13 bits of a tile value.
     */
    private static byte[][] shapeBytes;
    private static byte[] shapeAngles;
    /**
     * Indexed [chunk][column][row]; the chunk count comes from MapCamera.tileChunks, which must be
     * ready before step 1.
     */
    private static short[][][] tileShapes;

    /**
     * Kept between calls so every call advances exactly one stage.
     */
    private static int loadStep;
    private static DataInputStream stream;

    /** Performs one loading step; returns true once loading is complete. */
    public static boolean loadMap(String zoneId) {
        switch (loadStep) {
            case 0:
                stream = new DataInputStream(GameEngine.openResource("/map/" + zoneId + ".ci"));
                break;
            case 1: {
                tileShapes = new short[MapCamera.tileChunks.length][12][12];
                try {
                    for (int chunk = 0; chunk < tileShapes.length; chunk++) {
                        for (int row = 0; row < 12; row++) {
                            for (int col = 0; col < 12; col++) {
                                // The file lists each row's 12 columns in order, but they are
                                // stored column-first.
                                tileShapes[chunk][col][row] = (short) (stream.readShort() & 0xFFFF);
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (stream != null) {
                        try { stream.close(); } catch (IOException e2) { e2.printStackTrace(); }
                    }
                }
                break;
            }
            case 2:
                stream = new DataInputStream(GameEngine.openResource("/map/" + zoneId + ".co"));
                try {
                    // A count followed by nine bytes per shape: eight shape bytes, then its angle.
                    short count = stream.readShort();
                    shapeBytes = new byte[count][8];
                    shapeAngles = new byte[count];
                    for (int shape = 0; shape < count; shape++) {
                        for (int k = 0; k < 8; k++) {
                            shapeBytes[shape][k] = stream.readByte();
                        }
                        shapeAngles[shape] = stream.readByte();
                    }
                } catch (Exception e) {
                } finally {
                    if (stream != null) {
                        try { stream.close(); } catch (IOException e0) { e0.printStackTrace(); }
                    }
                }
                break;
            case 3:
                // Resets for the next zone and returns before the increment. A full load therefore
                // takes four calls, the first three returning false.
                loadStep = 0;
                return true;
        }
        loadStep++;
        return false;
    }

    /** Resolves the terrain tile at (col, row). */
    public static void readTile(int col, int row, int layer, TileShape out) {
        // Rows above or below the map read as an empty tile with angle 0.
        if (row < 0 || row >= MapCamera.getMapRows() * 12) {
            out.setTile(emptyRow, false, false, 0, false);
            return;
        }
        // Columns left of the map read as solidRow with angle 64.
        if (col < 0) {
            out.setTile(solidRow, false, false, 64, false);
            return;
        }
        if (col >= MapCamera.getMapCols() * 12) {
            // Columns past the right edge wrap through the last four chunk columns (48 tiles). For
            // example, with 10 chunk columns, col 125 becomes 72 + 5 = 77.
            col = (MapCamera.getMapCols() - 4) * 12 + (col - MapCamera.getMapCols() * 12) % 48;
        }
        int value = tileIndex(col, row, layer);
        // Bit 0x4000 is passed as flipX, 0x8000 as flipY, and 0x2000 as one-way.
        int index = value & 0x1FFF;
        out.setTile(shapeBytes[index],
                (value & 0x4000) != 0, (value & 0x8000) != 0,
                shapeAngles[index], (value & 0x2000) != 0);
    }

    private static int tileIndex(int col, int row, int layer) {
        // Layer 1 reads the back chunk grid; every other layer reads the front grid.
        if (layer == 1) {
            return lookupTileShape(MapCamera.backChunkIds, col, row);
        }
        return lookupTileShape(MapCamera.chunkIds, col, row);
    }

    private static int lookupTileShape(short[][] chunkGrid, int col, int row) {
        // For example, col 30 and row 5 fall in chunk (2, 0) at local position (6, 5).
        int chunkCol = col / 12;
        int chunkRow = row / 12;
        int localCol = col % 12;
        int localRow = row % 12;
        return tileShapes[chunkGrid[chunkCol][chunkRow]][localCol][localRow];
    }

    public static void releaseMap() {
        shapeBytes = null;
        shapeAngles = null;
        tileShapes = null;
    }

    static {
        emptyRow = new byte[8];
        solidRow = new byte[8];
        for (int i = 0; i < solidRow.length; i++) {
            solidRow[i] = -120;
        }
        loadStep = 0;
    }
}
