/*
 * Tests two helpers after a single StartTest.start() call shared by the whole class: StyledText, a
 * chainable text builder whose formatWith replaces a \0 escape with its argument, and ImageHolder,
 * which decodes an image from a byte range or a resource path, or creates a blank one of a given
 * size. The last test also checks that the painter draws onto whichever image setImage installed
 * most recently.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextAndImageTest {
	@BeforeClass
	public static void start() throws Exception {
		StartTest.start();
	}

	@Test
	public void styledTextAppendsStringsAndNumbers() {
		// Each append returns the same builder, so negative numbers, zero and a non-ASCII
		// character all land in one string.
		assertEquals("ab-42 0 \u00e9", new StyledText(20, 1).appendString("ab").appendInt(-42)
				.appendString(" ").appendInt(0).appendString(" \u00e9").toString());
		final StyledText wide = new StyledText(20, 0).appendString("x=");
		assertEquals("x=2147483647", wide.appendInt(Integer.MAX_VALUE).toString());
		// This passes only if appendInt changed wide itself, since append is called on wide and
		// not on the earlier result.
		assertEquals("x=2147483647y", wide.append(new StyledText("y")).toString());
	}

	@Test
	public void formatWithPutsTheArgumentInPlaceOfItsEscape() {
		assertEquals("Hi Bob!", new StyledText("Hi \\0!").formatWith(new StyledText("Bob")).toString());
		// The Java literal is a\\b \0: the doubled backslash comes out as one and \0 takes the
		// argument.
		assertEquals("a\\b Bo", new StyledText("a\\\\b \\0").formatWithString("Bo").toString());
		final StyledText wideArg = new StyledText(4, 0).appendString("\u0416");
		// An argument holding a character above Latin-1 is copied in unchanged.
		assertEquals("[\u0416]", new StyledText("[\\0]").formatWith(wideArg).toString());
	}

	@Test
	public void imageHolderIsMadeFromBytesAndFromAPath() {
		final byte[] png = IndexedResourceStream.readBlock(1);
		final ImageHolder fromBytes = new ImageHolder(png, 0, png.length);
		assertEquals(16, fromBytes.source.width);
		assertEquals(16, fromBytes.source.image.getHeight());
		final ImageHolder fromPath = new ImageHolder("/blank.png");
		assertEquals(8, fromPath.source.width);
		assertEquals(8, fromPath.source.height);
	}

	@Test
	public void imageHolderDecodesFromAnOffsetAndPaintsOnItsCurrentImage() {
		final byte[] png = IndexedResourceStream.readBlock(1);
		final byte[] block = new byte[png.length + 3];
		System.arraycopy(png, 0, block, 3, png.length);
		// The PNG sits three bytes into a larger array, so the width of 16 proves that the offset
		// is honoured.
		assertEquals(16, new ImageHolder(block, 3, png.length).source.width);
		final ImageHolder h = new ImageHolder(4, 4);
		// The painter is fetched before setImage, so the later fill shows that it follows the new
		// image.
		h.getPainter();
		final Image next = Image.createImage(4, 4);
		h.setImage(next);
		h.getPainter().setColor(0xFF0000);
		h.getPainter().fillRect(0, 0, 4, 4);
		final int[] px = new int[1];
		next.getRGB(px, 0, 1, 2, 2, 1, 1);
		// Only the RGB bits are compared, because the alpha byte of the read pixel is masked off.
		assertEquals(0xFF0000, px[0] & 0xFFFFFF);
	}
}
