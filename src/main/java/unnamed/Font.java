package unnamed;

final class Font {
	static StyledText label(int textId, StyledText arg) { return new StyledText(""); }
	static void load(Object fontData) { }
	static void bind(DrawTarget g) { }
	static int lineHeight() { return 10; }
	static int width(StyledText text) { return 0; }
	static void draw(StyledText text, int x, int y, int anchor) { }
	static short[] wrap(StyledText text, int maxWidth) { return new short[] {0}; }
	static void drawLines(StyledText text, short[] wrap, int first, int count, int x, int y, int anchor) { }
}
