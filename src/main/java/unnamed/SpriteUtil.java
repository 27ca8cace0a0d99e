/*
 * Provides helpers to read little-endian shorts and to draw an image region clipped to the image,
 * with flip bits turned into a transform mode.
 */
package unnamed;

import java.io.InputStream;

public final class SpriteUtil implements Limits {
	public static final short[] flipBits = new short[]{0, 16384, 8192, 24576, 20480, 28672, 4096, 12288};

	public static short readShort(InputStream reader) {
		short result = 0;
		short[] data = new short[2];

		try {
			data[0] = (short) reader.read();
			// For example, bytes 0x34 then 0x12 give 0x1234.
			data[1] = (short) reader.read();
			// Little-endian: low byte first
			result = (short) ((data[1] << 8) + data[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public static void drawImage(GraphicsContext g, int x, int y, Image image, int srcX, int srcY, int width, int height, int flip) {
		if (image == null) {
			return;
		}

		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();

		if (srcX >= imgWidth || srcY >= imgHeight) return;

		// With bit 0x1000 set, mode starts at 6 (7 if 0x2000 is also set) and 0x4000 toggles the
		// 2. Without it, 0x2000 gives 2 and 0x4000 adds 1. So 0x6000 gives 3 and 0x5000 gives 4.
		int mode = 0;
		if ((flip & 0x1000) != 0) {
			mode = 6;
			if ((flip & 0x2000) != 0) mode = 7;
			if ((flip & 0x4000) != 0) mode ^= 2;
		} else {
			if ((flip & 0x2000) != 0) mode = 2;
			if ((flip & 0x4000) != 0) mode |= 1;
		}

		// Width and height are cut at the image edge so the region never reaches past it.
		if (srcX + width > imgWidth) width = imgWidth - srcX;
		if (srcY + height > imgHeight) height = imgHeight - srcY;

		g.drawImageRegion(image, srcX, srcY, width, height, mode, x, y, 0);
	}
}
