/*
 * Tests of reading the pack's resources: text by key through SDKMIDlet.readString, whole blocks
 * through IndexedResourceStream.readBlock, and reads within one block through the stream. Block 0
 * is text in key=value lines; block 1 is a 77-byte PNG.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ea.sdk.SDKMIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceTest {
	@BeforeClass
	public static void start() throws Exception {
		StartTest.start();
	}

	@Test
	public void readStringGivesTheTextOfAKeyAndNullForAnUnknownOne() {
		assertEquals("Level 1", SDKMIDlet.readString("title"));
		assertNull(SDKMIDlet.readString("no such key"));
	}

	@Test
	public void readBlockGivesTheBytesOfEachBlock() {
		assertTrue(new String(IndexedResourceStream.readBlock(0)).startsWith("title=Level 1\nstart=Arrows or 2 4 6 8 move\n"));
		// The second block is read through the stream the first one left cached.
		final byte[] png = IndexedResourceStream.readBlock(1);
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, new byte[] {png[0], png[1], png[2], png[3]});
		assertEquals(77, png.length);
	}

	@Test
	public void streamReadsSkipsAndResetsWithinABlock() throws Exception {
		final IndexedResourceStream s = new IndexedResourceStream(1);
		assertEquals(0x89, s.read());
		assertEquals(3, s.skip(3));
		// After one byte is read and three are skipped, the fifth byte is '\r', leaving 77 - 5 =
		// 72 bytes.
		assertEquals('\r', s.read());
		assertEquals(72, s.available());
		// Reset rewinds to the start of the block, not to the position after the skip.
		s.reset();
		assertEquals(0x89, s.read());
		final byte[] rest = new byte[100];
		// A 100-byte buffer takes only the 76 bytes left after the first one; at the end both read
		// forms return -1.
		assertEquals(76, s.read(rest));
		assertEquals(-1, s.read());
		assertEquals(-1, s.read(rest));
		s.close();
	}
}
