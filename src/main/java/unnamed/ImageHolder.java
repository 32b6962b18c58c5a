package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {
	public Dimensions source;
	private DrawTarget painter = null;

	public final void setImage(Object image) {
		final BitmapImage si = (BitmapImage) this.source;
		si.image = (Image) image;
		si.width = (short) si.image.getWidth();
		si.height = (short) si.image.getHeight();
		painter = null;
	}

	public final DrawTarget getPainter() {
		if (painter == null) painter = new DrawTarget(this);
		return painter;
	}

	public ImageHolder(int width, int height) {
		source = new BitmapImage();
		final BitmapImage si = (BitmapImage) this.source;
		si.image = Image.createImage((short) width, (short) height);
		si.width = (short) width;
		si.height = (short) height;
	}

	public ImageHolder(byte[] img, int off, int len) {
		this.source = new BitmapImage();
		final BitmapImage si = (BitmapImage) this.source;
		si.image = Image.createImage(img, off, len);
		si.width = (short) si.image.getWidth();
		si.height = (short) si.image.getHeight();
	}

	public ImageHolder(String path) {
		source = new BitmapImage(AppRuntime.loadImage(path));
	}

	public ImageHolder() { source = new BitmapImage(); }
}
