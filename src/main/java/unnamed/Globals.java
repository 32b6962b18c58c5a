/*
 * Holds one shared static int, zero until some code assigns it.
 */
package unnamed;

final class Globals {
	static int defaultAnimValue;
}
