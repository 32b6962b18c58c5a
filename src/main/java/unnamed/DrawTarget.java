package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DrawTarget {
	Graphics g;

	DrawTarget(Graphics g) {
		this.g = g;
	}

	DrawTarget(ImageHolder holder) {
		this.g = ((BitmapImage) holder.source).image.getGraphics();
	}

	public final void setColor(int rgb) {
		g.setColor(rgb);
	}

	public final void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) { }
	public final void drawArc(int x, int y, int w, int h, int start, int arc) { }
	public final void plot(int x, int y) { }
	public final void setClip(int x, int y, int w, int h) { }
	public final int getClipX() { return 0; }
	public final int getClipY() { return 0; }
	public final int getClipWidth() { return 0; }
	public final int getClipHeight() { return 0; }
}
