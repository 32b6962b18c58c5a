/*
 * Serves one numbered data block from a set of resource files as a bounded InputStream. A static
 * index, read once from /index, maps each row to a data file and a byte offset. locate turns a row
 * into file, offset and length, and the constructor opens that file and skips to the offset. close
 * keeps the file open and parks it in a single static cache, so a later block in the same file at
 * a higher offset skips forward instead of reopening.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

public final class IndexedResourceStream extends InputStream {
	private static boolean loaded;

	private static int fileCount;
	private static int extraColumns;
	private static int[] lastRows;
	// each data file's size, then its extra columns
	private static int[][] fileValues;
	private static int rowCount;
	private static boolean[][] hasColumn;
	private static int[] offsets;
	private static int[][] rowColumns;

	private static InputStream cachedStream;
	private static int cachedFile = -1;
	private static int cachedPos = -1;
	private static int cachedVariant = -1;

	private InputStream stream;
	private int position = 0;
	private int blockOffset;
	private int length;
	private int fileIndex;
	private int fileVariant;
	private String path;

	/**
	 * Reads count bytes little-endian: bytes 0x34 0x12 with count 2 give 0x1234. A -1 at end of
	 * stream becomes 0xFF.
	 */
	private static int readUnsigned(InputStream s, int count) throws IOException {
		int i = 0;
		count <<= 3;
		int shift = 0;
		while (shift < count) {
			i |= (s.read() & 0xFF) << shift;
			shift += 8;
		}
		return i;
	}

	/**
	 * Index layout: one skipped byte, the file count, the byte width of later values and the extra
	 * column count. Then, per file, its last row, its size and extra values, plus one skipped
	 * value. Then, per row, a column bit mask, an offset and the columns that are present.
	 */
	private static void load() {
		InputStream s = SDKMIDlet.instance.getClass().getResourceAsStream("/index");
		try {
			readUnsigned(s, 1);
			fileCount = readUnsigned(s, 2);
			int valueWidth = readUnsigned(s, 1);
			extraColumns = readUnsigned(s, 1);
			lastRows = new int[fileCount];
			fileValues = new int[fileCount][extraColumns + 1];
			int i = 0;
			while (i < fileCount) {
				lastRows[i] = readUnsigned(s, 2);
				int j = 0;
				while (j < extraColumns + 1) {
					fileValues[i][j] = readUnsigned(s, valueWidth);
					j++;
				}
				readUnsigned(s, valueWidth);
				i++;
			}
			int n = rowCount = readUnsigned(s, 2);
			// The mask width rounds up to whole bytes: 10 columns need 2.
			int flagBytes = extraColumns / 8;
			if (extraColumns % 8 > 0) flagBytes++;
			hasColumn = new boolean[n][extraColumns];
			offsets = new int[n];
			rowColumns = new int[n][];
			i = 0;
			while (i < n) {
				int bits = readUnsigned(s, flagBytes);
				int cnt = 0, j = 0;
				while (j < extraColumns) {
					hasColumn[i][j] = (bits & (1 << j)) != 0;
					if (hasColumn[i][j]) cnt++;
					j++;
				}
				offsets[i] = readUnsigned(s, valueWidth);
				rowColumns[i] = new int[cnt];
				int c = 0;
				j = 0;
				while (j < extraColumns) {
					if (hasColumn[i][j]) rowColumns[i][c++] = readUnsigned(s, valueWidth);
					j++;
				}
				i++;
			}
		} catch (IOException e) { }
		try { s.close(); } catch (IOException e) { }
		// Set even when reading stops on an IOException, so the index is never parsed twice.
		loaded = true;
	}

	/**
	 * Picks the first file i > 0 whose last row is at or above row while the previous file's last
	 * row is below it, else file 0; with last rows {4, 9}, row 6 gives file 1. Length runs to the
	 * next row's offset, or to the file size for a file's last row. The variant slot is always 0.
	 */
	private static int[] locate(int row) {
		int start = offsets[row];
		int idx = 0;
		int i = 0;
		while (i < fileCount) {
			if (lastRows[i] >= row && i > 0 && lastRows[i - 1] < row) {
				idx = i;
				break;
			}
			i++;
		}
		int len = 0;
		if (row == lastRows[idx]) {
			len = fileValues[idx][0] - start;
		} else {
			int next = row + 1;
			if (next < rowCount) len = offsets[next] - start;
		}
		int[] res = new int[4];
		res[0] = idx;
		res[1] = start;
		res[2] = len;
		res[3] = 0;
		return res;
	}

	public static byte[] readBlock(int row) {
		try {
			// Reads the block with one read call; closing then parks the stream in the cache.
			final IndexedResourceStream s = new IndexedResourceStream(row);
			byte[] b = new byte[s.length];
			s.read(b);
			s.close();
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	public IndexedResourceStream(int row) throws IOException {
		if (!loaded) load();
		final int[] r = locate(row);
		this.fileIndex = r[0];
		this.blockOffset = r[1];
		this.length = r[2];
		this.fileVariant = r[3];

		path = "/df" + fileIndex + "_" + fileVariant;

		// Reuse only works forward: the parked stream must be the same file and variant and must
		// not already be past this block's start.
		if (cachedStream != null && fileIndex == cachedFile
				&& cachedVariant == fileVariant && cachedPos <= blockOffset) {
			stream = cachedStream;
			// Cleared so that another instance opens its own stream.
			cachedStream = null;
			int remaining = blockOffset - cachedPos;
			StreamUtil.skipFully(stream, remaining);
		} else {
			stream = SDKMIDlet.instance.getClass().getResourceAsStream(path);
			if (blockOffset > 0) StreamUtil.skipFully(stream, blockOffset);
		}
		position = 0;
	}

	public final void close() throws IOException {
		// Closes any other parked stream, then parks this one with its absolute file position so
		// that the next block can skip ahead.
		if (cachedStream != null && cachedStream != stream) {
			cachedStream.close();
		}
		cachedStream = stream;
		cachedFile = fileIndex;
		cachedPos = blockOffset + position;
		cachedVariant = fileVariant;
	}

	public final int read() throws IOException {
		// Reads stop at the block length even if the file goes on.
		if (position >= length) return -1;
		position++;
		return stream.read();
	}

	public final int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	public final int read(byte[] buf, int off, int len) throws IOException {
		if (position >= length) return -1;
		int count = len;
		// Clamps the read to the block end: at position 8 of 10, asking for 5 reads 2.
		if (position + len > length) count = length - position;
		final int r = StreamUtil.readInto(stream, buf, off, count);
		if (r != -1) position += r;
		return r;
	}

	public final short readShort() throws IOException {
		// Little-endian: the low byte comes first.
		return (short)(read() & 0xFF | (read() & 0xFF) << 8);
	}

	public final int readInt() throws IOException {
		return read() | read() << 8 | read() << 16 | read() << 24;
	}

	public final int getLength() { return length; }
	public final int available() { return length - position; }

	public final long skip(long n) throws IOException {
		// Skipped bytes advance position, so available() shrinks to match.
		final long s = StreamUtil.skipBytes(stream, n);
		if (s > 0) position += s;
		return s;
	}

	public final void reset() throws IOException {
		// Reopens the file and skips back to the block start rather than relying on mark.
		stream.close();
		stream = SDKMIDlet.instance.getClass().getResourceAsStream(path);
		StreamUtil.skipFully(stream, blockOffset);
		position = 0;
	}
}
