/*
 * Contract for registering a Callback per id and looking up an int by id.
 */
package unnamed;

public interface ValueHandler {
	public void setHandler(int id, Callback handler);
	public int lookup(int id);
}
