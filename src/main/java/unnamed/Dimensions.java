/*
 * A width and height as shorts, which subclasses such as BitmapImage fill in.
 */
package unnamed;

public class Dimensions {
	public short width;
	public short height;
}
