/*
 * Two shared, changeable static settings: attackRange starts at 60, rangeMargin at 100.
 */
package unnamed;

final class Tuning {
	static int attackRange = 60;
	static int rangeMargin = 100;
}
