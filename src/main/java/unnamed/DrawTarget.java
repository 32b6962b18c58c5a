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
}
