package unnamed;

// Events posted while the actors update, run in order at the world's next event update.
final class EventQueue {
	private int[] ids = new int[8];
	private int[][] args = new int[8][];
	private int[] counts = new int[8];
	private int size;

	final void post(int scriptId, int[] args, int count) {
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
		ids[size] = scriptId;
		this.args[size] = args;
		counts[size] = count;
		size++;
	}

	// The events not yet run go into a save and come back from it, so that a game left before they run
	// runs them after a new start.
	final void save(java.io.DataOutputStream out) throws java.io.IOException {
		out.writeShort(size);
		for (int i = 0; i < size; i++) {
			out.writeShort(ids[i]);
			out.writeShort(counts[i]);
			for (int k = 0; k < counts[i]; k++) out.writeInt(args[i][k]);
		}
	}

	final void load(java.io.DataInputStream in) throws java.io.IOException {
		for (int n = in.readShort(); n > 0; n--) {
			final int id = in.readShort();
			final int count = in.readShort();
			final int[] a = count > 0 ? new int[count] : null;
			for (int k = 0; k < count; k++) a[k] = in.readInt();
			post(id, a, count);
		}
	}

	final void runAll() {
		for (int i = 0; i < size; i++) {
			GameWorld.runScript(ids[i], args[i], counts[i]);
			args[i] = null;
		}
		size = 0;
	}
}
