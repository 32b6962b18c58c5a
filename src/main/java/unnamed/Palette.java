package unnamed;

final class Palette {
	static int[] colors = new int[12];
}
