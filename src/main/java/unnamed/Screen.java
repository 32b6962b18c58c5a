package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class Screen {
	static String label;
	static int fieldWidth;
	static int fieldHeight;
	private StyledText text;

	final void render(DrawTarget target) {
		target.setColor(0);
		target.fillRect(0, 0, Viewport.width, Viewport.height);
		GameWorld.draw(target);
		GameWorld.drawShown(target);
		target.g.setClip(0, 0, Viewport.width, Viewport.height);
		target.setColor(0xFFFFFF);
		final int line = Font.getDefaultFont().getHeight();
		if (label != null) target.g.drawString(label, Viewport.width >> 1, 2, Graphics.TOP | Graphics.HCENTER);
		if (text != null) target.g.drawString(text.toString(), Viewport.width >> 1, 2 + line, Graphics.TOP | Graphics.HCENTER);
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

	final void refresh() { }

	final void reset() { }

	final int[] getBounds() { return null; }

	final void renderFocus(DrawTarget g) { }
}
