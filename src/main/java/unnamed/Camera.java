package unnamed;

// Points of the level's view that the type-35 boss uses.
final class Camera {
	static int spawnX;
	static int spawnY;
	static int anchorX;
	static int anchorY;
	static int returnX;
	static int returnY;
	static int heading;
}
