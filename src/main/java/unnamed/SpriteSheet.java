package unnamed;

import javax.microedition.lcdui.Graphics;

// A sprite: its frames (a box from the point it is drawn at, and an anchor point), its sequences of
// frame ids with their durations in ticks, and its colours. The art is blank: a frame is drawn as a
// rectangle of its box. The low 3 bits of a draw mode: 1 mirrors across, 2 mirrors up and down, 4
// turns a quarter clockwise after that.
final class SpriteSheet {
	// {left, top, right, bottom} of the last frame computeFrameBounds placed.
	static int[] frameBounds = new int[4];
	private static final int[] box = new int[4];
	private static DrawTarget target;
	int flags;
	int paletteIndex = -1;
	int[] sequenceOffsets;
	byte[] sequenceFrames;
	byte[] sequenceDurations;
	// x, y, w, h, anchor x, anchor y of each frame
	byte[] frames;
	// the sheet's own colour, then one a palette
	int[] colors;
	private int blend;

	static void setGraphics(DrawTarget g) {
		target = g;
	}

	final void drawFrame(int frameId, int x, int y, int mode) {
		place(frameId, x, y, mode, box);
		fill(box[0], box[1], box[2] - box[0], box[3] - box[1]);
	}

	final void playFrame(int anim, int frame, int x, int y, int mode) {
		drawFrame(getFrameId(anim, frame), x, y, mode);
	}

	// Draws a frame with its box set at (x, y) by a Graphics anchor, whatever its own offset.
	final void playAt(int frameId, int x, int y, int anchor) {
		final int w = frames[frameId * 6 + 2] & 255;
		final int h = frames[frameId * 6 + 3] & 255;
		if ((anchor & Graphics.HCENTER) != 0) x -= w >> 1;
		else if ((anchor & Graphics.RIGHT) != 0) x -= w;
		if ((anchor & Graphics.VCENTER) != 0) y -= h >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= h;
		fill(x, y, w, h);
	}

	final int getFrameCount(int anim) {
		return sequenceOffsets[anim + 1] - sequenceOffsets[anim];
	}

	final int getFrameDuration(int anim, int frame) {
		return sequenceDurations[sequenceOffsets[anim] + frame] & 255;
	}

	final int getFrameId(int anim, int frame) {
		return sequenceFrames[sequenceOffsets[anim] + frame] & 255;
	}

	final int[] anchorPoint(int frameId, int x, int y) {
		return new int[] {x + frames[frameId * 6 + 4], y + frames[frameId * 6 + 5]};
	}

	final int getFrameWidth(int frameId) {
		return frames[frameId * 6 + 2] & 255;
	}

	final void computeFrameBounds(int frameId, int x, int y, int mode) {
		place(frameId, x, y, mode, frameBounds);
	}

	final void setBlend(int blend) {
		this.blend = blend;
	}

	private void place(int frameId, int x, int y, int mode, int[] r) {
		final int i = frameId * 6;
		int l = frames[i];
		int t = frames[i + 1];
		int rt = l + (frames[i + 2] & 255);
		int b = t + (frames[i + 3] & 255);
		int k;
		if ((mode & 1) != 0) {
			k = l;
			l = -rt;
			rt = -k;
		}
		if ((mode & 2) != 0) {
			k = t;
			t = -b;
			b = -k;
		}
		if ((mode & 4) != 0) {
			k = l;
			l = -b;
			b = rt;
			rt = -t;
			t = k;
		}
		r[0] = x + l;
		r[1] = y + t;
		r[2] = x + rt;
		r[3] = y + b;
	}

	// Blank art: the frame's box in the sheet's colour or its palette's, half through when blended.
	private void fill(int x, int y, int w, int h) {
		final int rgb = colors[paletteIndex + 1];
		if (blend != 0) {
			GameWorld.drawPanel(target, 0x80000000 | rgb, x, y, w, h);
		} else {
			target.setColor(rgb);
			target.fillRect(x, y, w, h);
		}
	}
}
