package unnamed;

// The characters of the one-byte codes 128..255, sorted.
public final class CharTable {
	public final char[] chars = new char[128];

	CharTable() {
		for (int i = 0; i < 128; i++) chars[i] = (char) (128 + i);
	}

	// Copies len characters from one encoding (0: two bytes, 1: one byte) to another; gives the bytes written.
	public final int copy(byte[] src, int from, byte[] dst, int to, short len, int srcEncoding, int dstEncoding) {
		if (srcEncoding == dstEncoding) {
			final int n = srcEncoding == 0 ? len << 1 : len;
			System.arraycopy(src, from, dst, to, n);
			return n;
		}
		for (int i = 0; i < len; i++) {
			if (dstEncoding == 0) {
				int c = src[from + i] & 0xFF;
				if (c > 127) c = chars[c - 128];
				dst[to + (i << 1)] = (byte) (c >> 8);
				dst[to + (i << 1) + 1] = (byte) c;
			} else {
				short c = (short) ((src[from + (i << 1)] & 0xFF) << 8 | src[from + (i << 1) + 1] & 0xFF);
				if (c > 127) c = (short) (AppRuntime.mapChar(chars, c, 0, 127, 128) + 128);
				dst[to + i] = (byte) c;
			}
		}
		return dstEncoding == 0 ? len << 1 : len;
	}
}
