/*
 * Wraps an lcdui image loaded from a resource path; the size and pixel accessors delegate straight
 * to it, so they need a non-null result from load.
 */
package unnamed;

/** An lcdui image as the game loads and draws it. */
public final class Image {
	public javax.microedition.lcdui.Image image;

	public static Image load(String path) {
		try {
			Image i = new Image();
			i.image = javax.microedition.lcdui.Image.createImage(path);
			return i;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Error on loading: ").append(path).toString());
			// A load failure prints the path and yields null, which callers check before drawing.
			return null;
		}
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}

	public final void getRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h) {
		image.getRGB(rgb, offset, scan, x, y, w, h);
	}
}
