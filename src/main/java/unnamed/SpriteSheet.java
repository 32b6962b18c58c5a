package unnamed;

final class SpriteSheet {
	static int[] frameBounds = new int[4];
	static int[] bounds = new int[4];
	int flags;
	int paletteIndex = -1;
	int[] sequenceOffsets;
	byte[] sequenceFrames;

	static void setGraphics(DrawTarget g) { }
	final void drawFrame(int frameId, int x, int y, int flags) { }
	final void playFrame(int anim, int frame, int x, int y, int flags) { }
	final void playAt(int frameId, int x, int y, int flags) { }
	final int getFrameCount(int anim) { return 1; }
	final int getFrameDuration(int anim, int frame) { return 1; }
	final int getFrameId(int anim, int frame) { return 0; }
	final int[] anchorPoint(int frameId, int x, int y) { return new int[] {x, y}; }
	final int getFrameWidth(int frameId) { return 0; }
	final void computeFrameBounds(int frameId, int x, int y, int mode) { }
	final void setBlend(int blend) { }
}
