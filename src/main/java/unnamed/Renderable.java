/*
 * Lets an object draw itself onto the DrawTarget it is given.
 */
package unnamed;

interface Renderable {
	void draw(DrawTarget g);
}
