package unnamed;

import javax.microedition.lcdui.Graphics;

// Texts of the pack, drawn white in the phone's font (GameWorld.fontData) on the bound surface. Anchors
// are Graphics anchors: 1 centres and 8 right-aligns across, 2 centres and 32 bottom-aligns down.
final class Font {
	private static javax.microedition.lcdui.Font font;
	private static DrawTarget target;

	// The text of a number in the pack, with arg in place of its \0.
	static StyledText label(int textId, StyledText arg) {
		final StyledText text = new StyledText(AppRuntime.readText(String.valueOf(textId)));
		return arg == null ? text : text.formatWith(arg);
	}

	static void load(javax.microedition.lcdui.Font fontData) {
		font = fontData;
	}

	static void bind(DrawTarget g) {
		target = g;
	}

	static int lineHeight() {
		return font.getHeight();
	}

	static int width(StyledText text) {
		return font.stringWidth(text.toString());
	}

	static void draw(StyledText text, int x, int y, int anchor) {
		drawLine(text.toString(), x, y, anchor);
	}

	// [0] the number of lines, then where each line ends; a line breaks after its last word that
	// fits in maxWidth, or at a newline.
	static short[] wrap(StyledText text, int maxWidth) {
		final String s = text.toString();
		final int n = s.length();
		short[] ends = new short[n + 2];
		int lines = 0;
		int start = 0;
		while (start < n) {
			int end = start;
			int fit = -1;
			while (end < n && s.charAt(end) != '\n') {
				if (s.charAt(end) == ' ' && font.substringWidth(s, start, end - start) <= maxWidth) fit = end;
				end++;
			}
			if (font.substringWidth(s, start, end - start) > maxWidth && fit > start) end = fit;
			ends[++lines] = (short) end;
			start = end + 1;
		}
		ends[0] = (short) lines;
		final short[] r = new short[lines + 1];
		System.arraycopy(ends, 0, r, 0, lines + 1);
		return r;
	}

	// Draws count lines of a wrap from line first (1 the first), one under the other.
	static void drawLines(StyledText text, short[] wrap, int first, int count, int x, int y, int anchor) {
		final String s = text.toString();
		final int h = font.getHeight();
		for (int i = first; i < first + count; i++) {
			final int start = i == 1 ? 0 : wrap[i - 1] + 1;
			drawLine(s.substring(start, wrap[i]), x, y, anchor);
			y += h;
		}
	}

	private static void drawLine(String s, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) x -= font.stringWidth(s) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0) x -= font.stringWidth(s);
		if ((anchor & Graphics.VCENTER) != 0) y -= font.getHeight() >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= font.getHeight();
		target.setColor(0xffffff);
		target.g.setFont(font);
		target.g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
