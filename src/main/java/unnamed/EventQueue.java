package unnamed;

final class EventQueue {
	final void post(int actionId, int[] args, int count) { }
}
