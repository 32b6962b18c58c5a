package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

public final class IndexedResourceStream extends InputStream {
	private static boolean loaded;

	private static int entryCount;
	private static int depth;
	private static int[] keys;
	private static int[][] values;
	private static int rowCount;
	private static boolean[][] flags;
	private static int[] offsets;
	private static int[][] data;

	private static InputStream cachedStream;
	private static int cachedBlock = -1;
	private static int cachedPos = -1;
	private static int cachedSlot = -1;

	private InputStream stream;
	private int position = 0;
	private int blockOffset;
	private int length;
	private int blockIndex;
	private int blockVariant;
	private String path;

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

	private static void load() {
		InputStream s = SDKMIDlet.instance.getClass().getResourceAsStream("/index");
		try {
			readUnsigned(s, 1);
			entryCount = readUnsigned(s, 2);
			int rb = readUnsigned(s, 1);
			depth = readUnsigned(s, 1);
			int e = entryCount, d = depth;
			keys = new int[e];
			values = new int[e][d + 1];
			int i = 0;
			while (i < e) {
				keys[i] = readUnsigned(s, 2);
				int j = 0;
				while (j < d + 1) {
					values[i][j] = readUnsigned(s, rb);
					j++;
				}
				readUnsigned(s, rb);
				i++;
			}
			int n = rowCount = readUnsigned(s, 2);
			int fb = d / 8;
			if (d % 8 > 0) fb++;
			flags = new boolean[n][d];
			offsets = new int[n];
			data = new int[n][];
			i = 0;
			while (i < n) {
				int bf = readUnsigned(s, fb);
				int cnt = 0, j = 0;
				while (j < d) {
					flags[i][j] = (bf & (1 << j)) != 0;
					if (flags[i][j]) cnt++;
					j++;
				}
				offsets[i] = readUnsigned(s, rb);
				data[i] = new int[cnt];
				int c = 0;
				j = 0;
				while (j < d) {
					if (flags[i][j]) data[i][c++] = readUnsigned(s, rb);
					j++;
				}
				i++;
			}
		} catch (IOException e) { }
		try { s.close(); } catch (IOException e) { }
		loaded = true;
	}

	private static int[] locate(int row) {
		int start = offsets[row];
		int idx = 0;
		int[] k = keys;
		int i = 0;
		while (i < entryCount) {
			if (k[i] >= row && i > 0 && k[i - 1] < row) {
				idx = i;
				break;
			}
			i++;
		}
		int len = 0;
		if (row == k[idx]) {
			len = values[idx][0] - start;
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
			final IndexedResourceStream s = new IndexedResourceStream(row);
			byte[] b = new byte[s.length];
			s.read(b);
			s.close();
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	public IndexedResourceStream(int id) throws IOException {
		if (!loaded) load();
		final int[] r = locate(id);
		this.blockIndex = r[0];
		this.blockOffset = r[1];
		this.length = r[2];
		this.blockVariant = r[3];

		path = "/df" + blockIndex + "_" + blockVariant;

		if (cachedStream != null && blockIndex == cachedBlock
				&& cachedSlot == blockVariant && cachedPos <= blockOffset) {
			stream = cachedStream;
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
		if (cachedStream != null && cachedStream != stream) {
			cachedStream.close();
		}
		cachedStream = stream;
		cachedBlock = blockIndex;
		cachedPos = blockOffset + position;
		cachedSlot = blockVariant;
	}

	public final int read() throws IOException {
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
		if (position + len > length) count = length - position;
		final int r = StreamUtil.readInto(stream, buf, off, count);
		if (r != -1) position += r;
		return r;
	}

	public final short readShort() throws IOException {
		return (short)(read() & 0xFF | (read() & 0xFF) << 8);
	}

	public final int readInt() throws IOException {
		return read() | read() << 8 | read() << 16 | read() << 24;
	}

	public final int getLength() { return length; }
	public final int available() { return length - position; }

	public final long skip(long n) throws IOException {
		final long s = StreamUtil.skipBytes(stream, n);
		if (s > 0) position += (int) s;
		return s;
	}

	public final void reset() throws IOException {
		stream.close();
		stream = SDKMIDlet.instance.getClass().getResourceAsStream(path);
		StreamUtil.skipFully(stream, blockOffset);
		position = 0;
	}
}
