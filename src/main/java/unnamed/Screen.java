package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class Screen {
	static String label;
	private StyledText text;

	final void render(DrawTarget target) {
		target.setColor(0);
		target.fillRect(0, 0, Viewport.width, Viewport.height);
		GameWorld.draw(target);
		target.g.setClip(0, 0, Viewport.width, Viewport.height);
		target.g.setFont(Font.getDefaultFont());
		target.setColor(0xFFFFFF);
		final int line = Font.getDefaultFont().getHeight();
		if (label != null) target.g.drawString(label, Viewport.width >> 1, 2, Graphics.TOP | Graphics.HCENTER);
		if (text != null) target.g.drawString(text.toString(), Viewport.width >> 1, 2 + line, Graphics.TOP | Graphics.HCENTER);
		GameWorld.drawShown(target);
	}

	final void setText(StyledText message) {
		text = message;
	}

	final void appendText(StyledText message) {
		if (text == null) {
			text = message;
			return;
		}
		text = new StyledText(text.getLength() + message.getLength(), 0).append(text).append(message);
	}

	static void setLabel(String text) {
		label = text;
	}

	// The world's view: a refresh asks for no paint of its own, since the frame loop draws the world
	// and waits for the paint after every frame; back on the player when reset.
	final void refresh() {
	}

	final void reset() {
		GameWorld.viewX = -1;
	}

	// The visible part of the world as {left, top, right, bottom}.
	final int[] getBounds() {
		return GameWorld.fillBounds(new int[4], GameWorld.cameraX, GameWorld.cameraY, Viewport.width, Viewport.height);
	}

	// A frame around the selected actor.
	final void renderFocus(DrawTarget g) {
		final Actor a = GameWorld.selectedActor;
		g.setColor(0xFFFF00);
		g.drawRect(a.posX - GameWorld.cameraX - 12, a.posY - GameWorld.cameraY - 12, 24, 24);
	}
}
