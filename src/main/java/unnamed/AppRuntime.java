/*
 * Sets up the game's canvas and world, shows the canvas, then runs a background loop that ticks
 * the world and repaints about every 50 ms until running is cleared. Texts are parsed from pack
 * block 0 once, on first lookup, and kept in a table. mapChar finds a character in a sorted table
 * by binary search.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class AppRuntime implements Runnable {
	static final int TEXTS = 0;
	static final int LEVEL = 2;
	static final int WIDTH = 176;
	static final int HEIGHT = 208;

	static volatile boolean running;
	static TextLayer canvas;
	static Screen screen;
	private static Hashtable texts;
	private static CharTable charTable;

	public static void init() {
		screen = new Screen();
		canvas = new TextLayer(screen, WIDTH, HEIGHT);
		canvas.setLabel(SDKMIDlet.readString("title"));
		final String start = SDKMIDlet.readString("start");
		if (start != null) canvas.setText(new StyledText(start));
		GameWorld.view = screen;
		GameWorld.restart();
		Display.getDisplay(SDKMIDlet.instance).setCurrent(canvas);
		// Set before the thread starts, so the loop's first test already passes.
		running = true;
		new Thread(new AppRuntime()).start();
	}

	public final void run() {
		while (running) {
			GameWorld.tick();
			canvas.repaint();
			// Blocks until the paint has finished, so a frame is never drawn while the next tick
			// changes the world.
			canvas.serviceRepaints();
			try {
				// With this pause the world ticks at most 20 times a second.
				Thread.sleep(50);
			} catch (InterruptedException e) { }
		}
	}

	// The texts block holds one "key=value" line a text.
	public static String readText(String key) {
		if (texts == null) {
			texts = new Hashtable();
			final byte[] b = IndexedResourceStream.readBlock(TEXTS);
			int start = 0;
			// Runs to i == b.length so a last line with no trailing newline is still read; for
			// "a=1\nb=2" both keys are stored.
			for (int i = 0; i <= b.length; i++) {
				if (i < b.length && b[i] != '\n') continue;
				final String line = bytesToString(b, start, i - start);
				final int eq = line.indexOf('=');
				// Lines with no '=' or an empty key are skipped; the value is everything after the
				// first '=', and a repeated key keeps its last value.
				if (eq > 0) texts.put(line.substring(0, eq), line.substring(eq + 1));
				start = i + 1;
			}
		}
		final String text = (String) texts.get(key);
		// Never null: an unknown key gives the text "NULL".
		return text == null ? "NULL" : text;
	}

	private static String bytesToString(byte[] b, int off, int len) {
		final StringBuffer sb = new StringBuffer(len);
		// Each byte becomes the char of the same code 0..255.
		for (int i = 0; i < len; i++) sb.append((char) (b[off + i] & 0xFF));
		return sb.toString();
	}

	// Missing art is a blank placeholder.
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (java.io.IOException e) {
			// A 1x1 blank mutable image, so callers never get null.
			return Image.createImage(1, 1);
		}
	}

	public static CharTable getCharTable() {
		if (charTable == null) charTable = new CharTable();
		return charTable;
	}

	// Index of c in the sorted chars[lo..hi]; the code of '?' where it is absent.
	public static int mapChar(char[] chars, short c, int lo, int hi, int base) {
		while (lo <= hi) {
			// For {'a','c','e'} and 'c': lo 0, hi 2, mid 1 matches and gives 1. When absent, with
			// base 128, the result is '?' - 128, which the caller shifts back to '?'.
			final int mid = (lo + hi) >> 1;
			if (chars[mid] == c) return mid;
			if (chars[mid] < c) lo = mid + 1;
			else hi = mid - 1;
		}
		return '?' - base;
	}
}
