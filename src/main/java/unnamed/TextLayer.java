/*
 * Viewport that forwards painting, text replacement, appending and label updates to a Screen; the
 * label goes through a static Screen method rather than the held instance.
 */
package unnamed;

final class TextLayer extends Viewport {
	private final Screen screen;

	public TextLayer(Screen screen, int w, int h) {
		super(w, h);
		this.screen = screen;
	}

	protected final void onPaint(DrawTarget target) {
		screen.render(target);
	}

	protected final void onText(StyledText message) {
		screen.setText(message);
	}

	protected final void onAppend(StyledText message) {
		screen.appendText(message);
	}

	protected final void onLabel(String text) {
		Screen.setLabel(text);
	}
}
