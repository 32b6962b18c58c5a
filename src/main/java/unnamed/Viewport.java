/*
 * Full-screen canvas that keeps the shared static width and height current, hands each paint to
 * onPaint through one reused DrawTarget, and sends input to GameWorld; text and label changes go
 * to subclass hooks, then ask for a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

abstract class Viewport extends Canvas {
	static int width;
	static int height;
	/**
	 * Made on the first paint, then reused with each paint's Graphics.
	 */
	private DrawTarget target;

	Viewport(int w, int h) {
		setFullScreenMode(true);
		width = w;
		height = h;
	}

	protected final void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	protected final void paint(Graphics g) {
		if (target == null) target = new DrawTarget(g);
		target.g = g;
		onPaint(target);
	}

	protected final void keyPressed(int code) {
		// The raw code and its game action both go to GameWorld.keyMask.
		GameWorld.keyPressed(GameWorld.keyMask(code, getGameAction(code)));
	}

	protected final void keyReleased(int code) {
		GameWorld.keyReleased(GameWorld.keyMask(code, getGameAction(code)));
	}

	protected final void pointerPressed(int x, int y) {
		GameWorld.pointerPressed(x, y);
	}

	protected final void pointerDragged(int x, int y) {
		// A drag is reported as a new press at the current point.
		GameWorld.pointerPressed(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		GameWorld.pointerReleased();
	}

	final void setText(StyledText message) {
		onText(message);
		repaint();
	}

	final void appendText(StyledText message) {
		onAppend(message);
		repaint();
	}

	final void setLabel(String text) {
		onLabel(text);
		repaint();
	}

	protected abstract void onPaint(DrawTarget target);

	protected abstract void onText(StyledText message);

	protected abstract void onAppend(StyledText message);

	protected abstract void onLabel(String text);
}
