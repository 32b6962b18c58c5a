/*
 * Wraps a BitmapImage built from a size, encoded bytes or a resource path, and lazily creates a
 * single DrawTarget for drawing on it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {
	public BitmapImage source;
	private DrawTarget painter = null;

	public final void setImage(Image image) {
		source.image = image;
		source.width = (short) source.image.getWidth();
		source.height = (short) source.image.getHeight();
		// Drops the cached painter so the next getPainter call builds one for the new image.
		painter = null;
	}

	public final DrawTarget getPainter() {
		if (painter == null) painter = new DrawTarget(this);
		return painter;
	}

	public ImageHolder(int width, int height) {
		source = new BitmapImage();
		// Blank mutable image; both sizes are narrowed to short first.
		source.image = Image.createImage((short) width, (short) height);
		source.width = (short) width;
		source.height = (short) height;
	}

	public ImageHolder(byte[] img, int off, int len) {
		this.source = new BitmapImage();
		source.image = Image.createImage(img, off, len);
		source.width = (short) source.image.getWidth();
		source.height = (short) source.image.getHeight();
	}

	public ImageHolder(String path) {
		source = new BitmapImage(AppRuntime.loadImage(path));
	}

	public ImageHolder() { source = new BitmapImage(); }
}
