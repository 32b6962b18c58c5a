/*
 * Holds text as a byte buffer in one of two encodings. Encoding 0 uses two big-endian bytes per
 * character; the others use one byte, where codes above 127 index the runtime CharTable. The high
 * bits of encoding are flags: 128 lets the append methods write, 64 is set by the constructors and
 * format, and the low six bits are the encoding. The append methods write past length through
 * CharTable.copy, and format builds a new text in two passes over backslash escapes.
 */
package unnamed;

public final class StyledText {
	public byte[] data;
	public int offset;
	public int length;
	public int capacity;
	public byte encoding;
	private byte[] digits;
	private StyledText[] args;

	public StyledText() { }

	public StyledText(String s) {
		this.offset = 0;
		this.length = s.length();
		this.capacity = length;
		// 'A' is 64|1: one byte per character with no 128 bit, so appends to this text do nothing.
		this.encoding = 'A';
		this.data = new byte[capacity];
		for (int i = 0; i < length; i++) {
			// Keeps only the low byte of each char.
			data[i] = (byte) s.charAt(i);
		}
	}

	// Room for count characters of an encoding (0: two bytes a character, 1: one byte).
	public StyledText(int count, int encoding) {
		// Sets both flag bits, so this text accepts appends.
		this.encoding = (byte) (encoding | 128 | 64);

		this.data = new byte[encoding == 0 ? count << 1 : count];

		this.capacity = count;
		this.offset = 0;
		this.length = 0;
	}

	private boolean isActive() { return (encoding & 128) != 0; }

	public final StyledText append(StyledText msg) {
		if (!isActive()) return this;

		byte selfEncoding = (byte) (encoding & 0x3F);
		byte msgEncoding = (byte) (msg.encoding & 0x3F);
		// Mismatched encodings are copied only when the source is one-byte or this text is
		// two-byte; otherwise the append is ignored.
		if (msgEncoding != selfEncoding) {
			if (msgEncoding != 1) {
				if (selfEncoding != 0) return this;
			}
		}
		// Writes after the current content; for two-byte text the byte offset is length times two.
		AppRuntime.getCharTable().copy(msg.data, msg.offset, data, offset + (selfEncoding == 0 ? length << 1 : length), (short) msg.length, msgEncoding, selfEncoding);
		length += msg.length;
		return this;
	}

	public final StyledText appendString(String s) {
		if (!isActive()) return this;

		int len = s.length();
		int j = length;
		length += len;

		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			final int pos = j + i;

			byte selfEncoding = (byte) (encoding & 0x3F);
			short sc = (short) c;
			// In one-byte text, codes above 127 are looked up in the CharTable and stored as 128
			// plus their index.
			if (sc > 127) {
				if (selfEncoding != 0) {
					final CharTable t = AppRuntime.getCharTable();
					sc = (short) (AppRuntime.mapChar(t.chars, sc, 0, 127, 128) + 128);
				}
			}
			int idx = offset + (selfEncoding == 0 ? pos << 1 : pos);
			if (selfEncoding == 0) {
				// High byte first.
				data[idx++] = (byte) (sc >> 8);
			}
			data[idx] = (byte) sc;
		}
		return this;
	}

	public final StyledText appendInt(int value) {
		if (!isActive()) return this;

		if (this.digits == null) this.digits = new byte[11];

		boolean negative = false;
		int i = 10;
		// A long, so negating Integer.MIN_VALUE does not overflow.
		long k = value;

		if (value < 0) {
			negative = true;
			k = -k;
		}

		// Fills all 11 slots from the right; i ends at the leftmost nonzero digit. For 0 it stays
		// 10 and one '0' is written. For -42, slots 9 and 10 hold 4 and 2, i becomes 9, then 8 for
		// the sign.
		int j = 10;
		while (j >= 0) {
			digits[j] = (byte) ('0' | k % 10);
			k /= 10;
			if (digits[j] != '0') i = j;
			j--;
		}

		if (negative) {
			digits[--i] = '-';
		}

		short count = (short)(11 - i);
		byte selfEncoding = (byte)(encoding & 0x3F);
		AppRuntime.getCharTable().copy(this.digits, i, this.data,
			this.offset + (selfEncoding == 0 ? length << 1 : length), count, 1, selfEncoding);
		length += count;
		return this;
	}

	public final short charAt(int i) {
		// Encoding 0 reads two bytes big-endian; the others read one unsigned byte.
		if ((encoding & 0x3F) == 0) {
			int idx = offset + (i << 1);
			return (short)((data[idx] & 0xFF) << 8 | (data[idx + 1]) & 0xFF);
		} else {
			return (short)(data[offset + i] & 0xFF);
		}
	}

	// Escapes: "\\" yields one backslash, "\0".."\Z" insert the matching argument.
	private StyledText format(StyledText[] argv) {
		final StyledText str = new StyledText();
		str.encoding = (byte)(encoding & 0x3F);
		str.offset = 0;
		int size = 0;
		// The first pass only measures: a backslash pair shrinks the result by one, each argument
		// escape by two plus the argument length, and a lone trailing backslash is kept. So "a\0b"
		// with argument "XY" stays 4 long and becomes aXYb.
		int cnt = 0;

		while (cnt < length) {
			char c = (char) charAt(cnt);
			cnt++;
			if (c != '\\' || cnt >= length) continue;

			c = (char) charAt(cnt);
			if (c == '\\') {
				size--;
			} else if (c >= '0' && c <= 'Z') {
				int a = c - '0';
				// An argument in a different encoding that is not one-byte forces two-byte output.
				if ((argv[a].encoding & 0x3F) != (str.encoding & 0x3F) && (argv[a].encoding & 0x3F) != 1) {
					str.encoding = 0;
				}
				size += argv[a].length - 2;
			}
			cnt++;
		}

		// The result gets flag 64 but not 128, so appends to it do nothing.
		str.encoding |= 64;

		str.length = (short)(length + size);
		str.capacity = str.length;
		str.data = new byte[(str.encoding & 0x3F) == 0 ? str.length << 1 : str.length];

		int i = 0;
		int j = 0;
		int charBytes = (encoding & 0x3F) == 0 ? 2 : 1;
		cnt = 0;

		// The second pass copies the plain run from j up to each backslash, then either starts the
		// next run at the second backslash, keeping one, or copies the argument and resumes after
		// the escape.
		while (cnt < length) {
			char c = (char) charAt(cnt);
			if (c != '\\') {
				cnt++;
				continue;
			}

			int len = cnt - j;
			i += AppRuntime.getCharTable().copy(data, offset + (j * charBytes), str.data, i, (short) len, encoding & 0x3F, str.encoding & 0x3F);
			j = cnt;
			cnt++;

			if (cnt >= length) continue;

			c = (char) charAt(cnt);
			if (c == '\\') {
				j = cnt;
			} else if (c >= '0' && c <= 'Z') {
				int a = c - '0';
				len = AppRuntime.getCharTable().copy(argv[a].data, argv[a].offset, str.data, i, (short) argv[a].length, argv[a].encoding & 0x3F, str.encoding & 0x3F);
				i += len;
				j = cnt + 1;
			}
			cnt++;
		}

		// Copies the tail after the last escape.
		AppRuntime.getCharTable().copy(data, offset + (j * charBytes), str.data, i, (short) (length - j), encoding & 0x3F, str.encoding & 0x3F);
		return str;
	}

	public final StyledText formatWith(StyledText subst) {
		if (this.args == null) this.args = new StyledText[1];
		// Reuses one array per text; the argument stays referenced after the call.
		this.args[0] = subst;
		return format(this.args);
	}

	public final StyledText formatWithString(String s) {
		if (this.args == null) this.args = new StyledText[1];
		this.args[0] = new StyledText(s);
		final StyledText result = format(this.args);
		// Clears the slot so that the temporary argument is not held.
		this.args[0] = null;
		return result;
	}

	public final int getLength() { return length; }
	public final int getEncoding() { return encoding & 0x3F; }

	public final String toString() {
		final StringBuffer sb = new StringBuffer(length);
		int i = 0;
		while (i < length) {
			short sc = charAt(i);
			// One-byte codes above 127 are turned back into characters through the CharTable.
			if (sc > 127 && (encoding & 0x3F) != 0) {
				sc = (short) AppRuntime.getCharTable().chars[sc - 128];
			}
			sb.append((char) sc);
			i++;
		}
		return sb.toString();
	}
}
