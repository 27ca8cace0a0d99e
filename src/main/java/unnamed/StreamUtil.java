/*
 * Reads and writes in-memory streams kept under string keys in GameEngine's records; null inputs
 * are passed over silently.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Wraps the byte[] records kept by GameEngine as in-memory streams. */
public final class StreamUtil {

    private static void saveBytes(String key, byte[] bytes) {
        if (bytes == null) {
            // A null array writes nothing, so any earlier record under the key is left as it was.
            return;
        }
        GameEngine.saveRecord(key, bytes);
    }

    private static byte[] loadBytes(String key) {
        return GameEngine.loadRecord(key);
    }

    public static ByteArrayInputStream openStream(String key) {
        byte[] bytes = loadBytes(key);
        // A missing record gives null rather than an empty stream, so callers must check.
        if (bytes == null) {
            return null;
        }
        return new ByteArrayInputStream(bytes);
    }

    public static void saveStream(String key, ByteArrayOutputStream out) {
        if (out == null) {
            return;
        }
        saveBytes(key, out.toByteArray());
    }
}
