package unnamed;

// Events posted while the actors update, run in order at the world's next event update.
final class EventQueue {
	private int[] ids = new int[8];
	private int[][] args = new int[8][];
	private int[] counts = new int[8];
	private int size;

	final void post(int actionId, int[] args, int count) {
		if (size == ids.length) {
			final int[] i = new int[size << 1];
			final int[][] a = new int[size << 1][];
			final int[] c = new int[size << 1];
			System.arraycopy(ids, 0, i, 0, size);
			System.arraycopy(this.args, 0, a, 0, size);
			System.arraycopy(counts, 0, c, 0, size);
			ids = i;
			this.args = a;
			counts = c;
		}
		ids[size] = actionId;
		this.args[size] = args;
		counts[size] = count;
		size++;
	}

	final void runAll() {
		for (int i = 0; i < size; i++) {
			GameWorld.runScript(ids[i], args[i], counts[i]);
			args[i] = null;
		}
		size = 0;
	}
}
