/*
 * Wraps an MIDP Graphics, taken from a paint call or from an image holder's source image. Each
 * method passes its call straight through; plot draws one pixel as a 1x1 filled rectangle. The
 * field g is left package-visible, so Font and GameWorld can make Graphics calls that the wrapper
 * does not offer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DrawTarget {
	Graphics g;

	DrawTarget(Graphics g) {
		this.g = g;
	}

	DrawTarget(ImageHolder holder) {
		// MIDP gives a Graphics only for a mutable image; an immutable one throws
		// IllegalStateException here.
		this.g = holder.source.image.getGraphics();
	}

	public final void setColor(int rgb) {
		g.setColor(rgb);
	}

	public final void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public final void drawArc(int x, int y, int w, int h, int start, int arc) {
		g.drawArc(x, y, w, h, start, arc);
	}

	public final void plot(int x, int y) {
		g.fillRect(x, y, 1, 1);
	}

	public final void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public final int getClipX() {
		return g.getClipX();
	}

	public final int getClipY() {
		return g.getClipY();
	}

	public final int getClipWidth() {
		return g.getClipWidth();
	}

	public final int getClipHeight() {
		return g.getClipHeight();
	}
}
