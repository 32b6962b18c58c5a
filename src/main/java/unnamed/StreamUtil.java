package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class StreamUtil {
	// Reads until len bytes are in or the stream ends; -1 when nothing could be read.
	static int readInto(InputStream s, byte[] buf, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			final int r = s.read(buf, off + n, len - n);
			if (r < 0) break;
			n += r;
		}
		return n == 0 && len > 0 ? -1 : n;
	}

	static void skipFully(InputStream s, int n) throws IOException {
		while (n > 0) {
			long k = s.skip(n);
			if (k <= 0) {
				if (s.read() < 0) return;
				k = 1;
			}
			n -= k;
		}
	}

	static long skipBytes(InputStream s, long n) throws IOException {
		long done = 0;
		while (done < n) {
			final long k = s.skip(n - done);
			if (k <= 0) break;
			done += k;
		}
		return done;
	}
}
