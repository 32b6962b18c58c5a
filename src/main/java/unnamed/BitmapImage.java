/*
 * Holds an image with its width and height kept as shorts; the empty constructor leaves the image
 * null and the size zero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BitmapImage extends Dimensions {
	public Image image;

	public BitmapImage() { }

	public BitmapImage(Image image) {
		this.image = image;
		this.width = (short) image.getWidth();
		this.height = (short) image.getHeight();
	}
}
