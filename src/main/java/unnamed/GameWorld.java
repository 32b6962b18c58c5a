package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

// The game world: its actors, numbers, view, state of play and input.
final class GameWorld {
	static final int MAX_ACTORS = 256;

	// ---- Actors (ids are the actors' slots; created actors get ids above the level's)
	static Actor[] actors = new Actor[MAX_ACTORS];
	static int firstActorIndex;
	static int actorCount;
	static int enemyStart;
	static int nextId = 1000;
	static Actor player;
	static Actor selectedActor;
	static Actor companion;
	static Actor controlled;
	static Actor leader;
	static Actor trackedActor;
	static Actor focus;

	static Actor createActor(int type) {
		final Actor a = new Actor(type);
		a.slot = newId();
		return a;
	}

	// Ids count up and come round again below the end of a short, past the ids still in use.
	static int newId() {
		do {
			if (++nextId > Short.MAX_VALUE) nextId = 1000;
		} while (findActorById(nextId) != null);
		return nextId;
	}

	// The list stays packed from 0 to actorCount: the scans that run over it take every entry as an actor.
	// An actor made with new Actor(type) gets its id here.
	static void addActor(Actor a) {
		if (a.slot == 0) a.slot = newId();
		if (actorCount < MAX_ACTORS) actors[actorCount++] = a;
	}

	static int allocateActor(int type) {
		final Actor a = createActor(type);
		addActor(a);
		return a.slot;
	}

	static Actor findActorById(int id) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].slot == id) return actors[i];
		}
		return null;
	}

	static int idOf(Actor a) {
		return a.slot;
	}

	static void removeActor(Actor a) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] == a) {
				System.arraycopy(actors, i + 1, actors, i, actorCount - i - 1);
				actors[--actorCount] = null;
				return;
			}
		}
	}

	private static boolean isInWorld(Actor a) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] == a) return true;
		}
		return false;
	}

	// ---- Numbers: angles in degrees, sine and cosine scaled by 65536
	static final Random random = new Random();
	private static final int[] SINE = new int[360];

	static {
		for (int i = 0; i < 360; i++) SINE[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 65536 + 0.5);
	}

	static int sine(int deg) {
		return SINE[(deg % 360 + 360) % 360];
	}

	static int cosine(int deg) {
		return sine(deg + 90);
	}

	// Direction of (dx, dy) in degrees: the angle whose cosine and sine point most along it.
	static int angleOf(long dy, long dx) {
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 360; a++) {
			final long dot = dx * SINE[(a + 90) % 360] + dy * SINE[a];
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	// Arcsine in degrees of r / 65536.
	static int arcAngle(long r) {
		if (r >= 65536) return 90;
		int a = 0;
		while (a < 90 && SINE[a + 1] <= r) a++;
		return a;
	}

	static int intSqrt(int n) {
		if (n <= 0) return 0;
		int x = n;
		int y = (x + 1) >> 1;
		while (y < x) {
			x = y;
			y = (x + n / x) >> 1;
		}
		return x;
	}

	static int distance(int dx, int dy) {
		return intSqrt(dx * dx + dy * dy);
	}

	static int randomInt(int n) {
		return n <= 0 ? 0 : (random.nextInt() & 0x7fffffff) % n;
	}

	static int randomRange(int lo, int hi) {
		return lo + randomInt(hi - lo + 1);
	}

	static int randomBit() {
		return randomInt(2);
	}

	// Boxes are {left, top, right, bottom}.
	static int[] rectBuffer = new int[4];

	static int[] fillBounds(int[] r, int x, int y, int w, int h) {
		r[0] = x;
		r[1] = y;
		r[2] = x + w;
		r[3] = y + h;
		return r;
	}

	static boolean rectsIntersect(int[] a, int[] b) {
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	static void toWorld(int[] src, int[] dst) {
		dst[0] = src[0] + cameraX;
		dst[1] = src[1] + cameraY;
		dst[2] = src[2] + cameraX;
		dst[3] = src[3] + cameraY;
	}

	// ---- View and state of play
	static int cameraX;
	static int cameraY;
	static SpriteSheet[] sprites;
	static Screen view;
	static int frameCounter;
	static long ticks;
	static long frameCount;
	static int screenMode;
	static int pausedTypes;
	static int worldFlags;
	static int statusFlags;
	static int statusValue;
	static int stateFlags;
	static int stateMode;
	static int optionFlags;
	static int[] options = new int[8];
	static boolean hideStatus;
	static boolean hitFlag;
	static boolean restoreMode;
	static int progress;
	static int difficulty;
	static int wave;
	static int power;
	static int idleTicks;
	static int specialHits;
	static int comboTimer;
	static int lift;
	static int clickPriority;

	static void setScreenMode(int m) {
		screenMode = m;
	}

	// ---- Input: held keys as bit masks (arrows and fire as 1, 2, 4, 8, 16; number key n as 1 << (n + 7))
	static int keysHeld;
	private static int keysPressed;
	private static int keysNew;
	static int pointerId = Integer.MIN_VALUE;
	static int pointerX;
	static int pointerY;

	static int keyMask(int code, int action) {
		if (code >= '0' && code <= '9') return 1 << (code - '0' + 7);
		if (code == '*') return 1 << 17;
		if (code == '#') return 1 << 18;
		switch (action) {
			case Canvas.UP: return 1;
			case Canvas.DOWN: return 2;
			case Canvas.LEFT: return 4;
			case Canvas.RIGHT: return 8;
			case Canvas.FIRE: return 16;
		}
		return 0;
	}

	static void keyPressed(int mask) {
		keysHeld |= mask;
		keysPressed |= mask;
	}

	static void keyReleased(int mask) {
		keysHeld &= ~mask;
	}

	static boolean isKeyPressed(int mask) {
		return (keysNew & mask) != 0;
	}

	static void setKeyState(int keys) {
		keysHeld = keys;
	}

	// A press starts the walk path from the player to the pointer; the player's update follows and splices it.
	// A press on the player's own spot leaves no way to go.
	static void pointerPressed(int x, int y) {
		pointerX = x + cameraX;
		pointerY = y + cameraY;
		if (player != null && (pointerX != player.posX || pointerY != player.posY)) {
			pointerId = 0;
			path = computePath(player.posX, player.posY, pointerX, pointerY);
			pathIndex = -1;
		}
	}

	static void pointerReleased() {
		pointerId = Integer.MIN_VALUE;
		path = null;
	}

	// ---- The frame: every live actor updates, then the view follows the player
	private static final Actor[] frameActors = new Actor[MAX_ACTORS];

	static void tick() {
		keysNew = keysPressed;
		keysPressed = 0;
		// A pointer on the player's spot, dragged or walked onto, is no way to go, as for a press.
		if (player != null && pointerX == player.posX && pointerY == player.posY) pointerReleased();
		updateEvents();
		// An actor that an earlier one removes this frame does not update; one added this frame waits for the next.
		final int n = actorCount;
		System.arraycopy(actors, 0, frameActors, 0, n);
		for (int i = 0; i < n; i++) {
			if (isInWorld(frameActors[i])) frameActors[i].update();
			frameActors[i] = null;
		}
		if (viewX != -1) {
			cameraX = viewX - (Viewport.width >> 1);
			cameraY = viewY - (Viewport.height >> 1);
			viewX = -1;
		} else if (player != null) {
			cameraX = player.posX - (Viewport.width >> 1);
			cameraY = player.posY - (Viewport.height >> 1);
		}
		frameCounter++;
		ticks++;
		frameCount++;
	}

	static void draw(DrawTarget g) {
		SpriteSheet.setGraphics(g);
		Font.bind(g);
		for (int i = 0; i < actorCount; i++) {
			actors[i].draw(g);
		}
		// The bars go over every actor: the type-12 actors' health and the player's.
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].type == 12) actors[i].drawHealthBar(g);
		}
		if (player != null) player.drawStatusBar(g);
	}

	// The level: a count, then each actor's type and the fields its load reads, then the boss's points.
	static void loadLevel(int row) {
		loadSprites();
		loadMap();
		loadEvents();
		try {
			final IndexedResourceStream in = new IndexedResourceStream(row);
			final int n = in.readShort();
			for (int i = 0; i < n; i++) {
				final Actor a = new Actor(in.read());
				a.load(in);
				addActor(a);
				if (a.type == 0) player = a;
				if (a.slot >= nextId) nextId = a.slot + 1;
			}
			// The points of the boss's field.
			Camera.spawnX = in.readShort();
			Camera.spawnY = in.readShort();
			Camera.anchorX = in.readShort();
			Camera.anchorY = in.readShort();
			Camera.returnX = in.readShort();
			Camera.returnY = in.readShort();
			Camera.heading = in.readShort();
			// Each actor enters the state it was loaded in.
			for (int i = 0; i < actorCount; i++) actors[i].enterState();
			in.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		companion = createActor(202);
		companion.state = 0;
		addActor(companion);
		addActor(createActor(201));
		player.setStatePlayer(0);
	}

	// ==== The map: blocking, collision, line of sight and paths
	// The map is a grid of CELL-pixel cells, one byte a cell: 0 open ground, 1 wall, 2 hazard, 3 shelter.
	// Tests of actors use their collision boxes (getClickBox), a shot their hit boxes (getHitBox); actors
	// flagged 0x80 have neither.
	// The last argument of the line tests is the half-width of the swept line in pixels.
	static final int CELL = 16;
	static final int WALL = 1;
	static final int HAZARD = 2;
	static final int SHELTER = 3;
	static byte[] map;
	static int mapCols;
	static int mapRows;
	static int fieldWidth;
	static int fieldHeight;
	static int hitActorIndex = -1;
	static int resultX;
	static int resultY;
	static short[] path;
	static int pathIndex = -1;
	private static int[] from;
	private static int[] steps;
	private static int[] queue;
	private static final int[] boxes = new int[MAX_ACTORS << 2];
	private static final int[] boxOwners = new int[MAX_ACTORS];
	private static int boxCount;

	// Reads the map from the pack: columns and rows (2 bytes each), then the cells row by row.
	static void loadMap() {
		try {
			final IndexedResourceStream s = new IndexedResourceStream(3);
			mapCols = s.readShort();
			mapRows = s.readShort();
			map = new byte[mapCols * mapRows];
			s.read(map);
			s.close();
		} catch (java.io.IOException e) {
			map = null;
			mapCols = mapRows = 0;
		}
		fieldWidth = mapCols * CELL;
		fieldHeight = mapRows * CELL;
		from = new int[mapCols * mapRows];
		steps = new int[mapCols * mapRows];
		queue = new int[mapCols * mapRows];
		path = null;
		pathIndex = -1;
	}

	// The cell under a point; a wall outside the field, open ground when no map is loaded.
	static int cellAt(int x, int y) {
		if (map == null) return 0;
		if (x < 0 || y < 0 || x >= fieldWidth || y >= fieldHeight) return WALL;
		return map[(y / CELL) * mapCols + x / CELL];
	}

	static boolean isBlocked(int x, int y) {
		return cellAt(x, y) == WALL;
	}

	static boolean isBlocked(int[] box) {
		return collidesWithWalls(box[0], box[1], box[2], box[3]);
	}

	static boolean isSolid(int x, int y) {
		return isBlocked(x, y);
	}

	static boolean collides(int x, int y) {
		return isBlocked(x, y) || hitTest(x, y, 0);
	}

	static boolean isHazardAt(int x, int y) {
		return cellAt(x, y) == HAZARD || hitTest(x, y, 0);
	}

	static boolean isSheltered(int x, int y) {
		return cellAt(x, y) == SHELTER;
	}

	// Whether a box {l, t, r, b} (r and b outside it) covers a wall or leaves the field.
	static boolean collidesWithWalls(int l, int t, int r, int b) {
		if (map == null) return false;
		if (l < 0 || t < 0 || r > fieldWidth || b > fieldHeight) return true;
		for (int cy = t / CELL; cy <= (b - 1) / CELL; cy++) {
			for (int cx = l / CELL; cx <= (r - 1) / CELL; cx++) {
				if (map[cy * mapCols + cx] == WALL) return true;
			}
		}
		return false;
	}

	// Keeps the boxes of the actors the tests see: their hit boxes for what a shot meets.
	private static void gatherBoxes(boolean hit) {
		boxCount = 0;
		for (int i = firstActorIndex; i < actorCount; i++) {
			final Actor a = actors[i];
			int[] b;
			if ((b = hit ? a.getHitBox() : a.getClickBox()) != null) {
				System.arraycopy(b, 0, boxes, boxCount << 2, 4);
				boxOwners[boxCount++] = i;
			}
		}
	}

	// Index of the first kept actor whose box, grown by m, overlaps the box {l, t, r, b}; -1 if none.
	private static int actorIn(int l, int t, int r, int b, int m) {
		for (int k = 0; k < boxCount; k++) {
			final int o = k << 2;
			if (l < boxes[o + 2] + m && boxes[o] - m < r && t < boxes[o + 3] + m && boxes[o + 1] - m < b) return boxOwners[k];
		}
		return -1;
	}

	static boolean hitTest(int x, int y, int r) {
		gatherBoxes(false);
		hitActorIndex = actorIn(x, y, x + 1, y + 1, r);
		return hitActorIndex >= 0;
	}

	static boolean hitsObstacle(int l, int t, int r, int b, int margin) {
		gatherBoxes(false);
		hitActorIndex = actorIn(l, t, r, b, margin);
		return hitActorIndex >= 0;
	}

	// The map first: hitActorIndex is -1 when the box is on a wall.
	static boolean overlapsAny(int l, int t, int r, int b) {
		if (collidesWithWalls(l, t, r, b)) {
			hitActorIndex = -1;
			return true;
		}
		return hitsObstacle(l, t, r, b, 0);
	}

	static boolean collidesWithTerrain(int x1, int y1, int x2, int y2, int r) {
		return sweep(x1, y1, x2, y2, r, true);
	}

	// Sets hitActorIndex to the first actor met from (x1, y1). A box that (x1, y1) lies in, grown by r,
	// is left out: an actor is not blinded by one it stands against.
	static boolean collidesWithActor(int x1, int y1, int x2, int y2, int r) {
		gatherBoxes(false);
		for (int k = boxCount - 1; k >= 0; k--) {
			final int o = k << 2;
			if (x1 < boxes[o + 2] + r && boxes[o] - r <= x1 && y1 < boxes[o + 3] + r && boxes[o + 1] - r <= y1) {
				System.arraycopy(boxes, --boxCount << 2, boxes, o, 4);
				boxOwners[k] = boxOwners[boxCount];
			}
		}
		return sweep(x1, y1, x2, y2, r, false);
	}

	// The same for a shot: it meets the actors' hit boxes.
	static boolean shotHitsActor(int x1, int y1, int x2, int y2, int r) {
		gatherBoxes(true);
		return sweep(x1, y1, x2, y2, r, false);
	}

	// Walks the line a pixel a step and tests each point against the walls or the kept actor boxes;
	// a line of no length is not blocked.
	private static boolean sweep(int x1, int y1, int x2, int y2, int r, boolean walls) {
		final int dx = x2 - x1;
		final int dy = y2 - y1;
		final int n = Math.max(Math.abs(dx), Math.abs(dy));
		for (int i = 0; n > 0 && i <= n; i++) {
			final int x = x1 + dx * i / n;
			final int y = y1 + dy * i / n;
			if (walls ? collidesWithWalls(x - r, y - r, x + r + 1, y + r + 1)
					: (hitActorIndex = actorIn(x, y, x + 1, y + 1, r)) >= 0) return true;
		}
		return false;
	}

	static boolean isPathBlocked(int x1, int y1, int x2, int y2, int r) {
		return collidesWithTerrain(x1, y1, x2, y2, r);
	}

	static boolean isLineBlocked(int x1, int y1, int x2, int y2, int r) {
		return collidesWithTerrain(x1, y1, x2, y2, r) || collidesWithActor(x1, y1, x2, y2, r);
	}

	// Goes from (x1, y1) toward (x2, y2), fixed point, a pixel at most a step, and stops before the
	// first step onto a wall from open ground or into an actor. The end is left in resultX, resultY;
	// the result is the actor that stopped it, -1 if none.
	private static int trace(int x1, int y1, int x2, int y2, int r) {
		gatherBoxes(false);
		final int dx = x2 - x1;
		final int dy = y2 - y1;
		final int n = (Math.max(Math.abs(dx), Math.abs(dy)) >> 6) + 1;
		resultX = x1;
		resultY = y1;
		hitActorIndex = -1;
		for (int i = 1; i <= n; i++) {
			final int x = x1 + dx * i / n;
			final int y = y1 + dy * i / n;
			final int px = x >> 6;
			final int py = y >> 6;
			if (isBlocked(px, py) && !isBlocked(resultX >> 6, resultY >> 6)) break;
			if ((hitActorIndex = actorIn(px - r, py - r, px + r + 1, py + r + 1, 0)) >= 0) break;
			resultX = x;
			resultY = y;
		}
		return hitActorIndex;
	}

	// The player's moves: its click box reaches 4 pixels round its point.
	static int traceMove(int x1, int y1, int x2, int y2) {
		return trace(x1, y1, x2, y2, 4);
	}

	static void tracePath(int x1, int y1, int x2, int y2, int r) {
		trace(x1 << 6, y1 << 6, x2 << 6, y2 << 6, r);
	}

	// For a point on a wall, the side the wall is on: the opposite of the nearest way out, 0..3 as
	// Actor.dirX, dirY; -1 for open ground or no way out within a cell.
	static int findDirection(int x, int y) {
		if (!isBlocked(x, y)) return -1;
		for (int n = 1; n <= CELL; n++) {
			for (int d = 0; d < 4; d++) {
				if (!isBlocked(x + Actor.dirX[d] * n, y + Actor.dirY[d] * n)) return d + 2 & 3;
			}
		}
		return -1;
	}

	// Breadth-first search over the cells that are no wall, from the cell of (x1, y1) to that of
	// (x2, y2), of at most limit steps; the steps, or -1 when there is no such way.
	private static int search(int x1, int y1, int x2, int y2, int limit) {
		if (map == null || cellAt(x1, y1) == WALL || cellAt(x2, y2) == WALL) return -1;
		final int start = (y1 / CELL) * mapCols + x1 / CELL;
		final int goal = (y2 / CELL) * mapCols + x2 / CELL;
		for (int i = 0; i < from.length; i++) from[i] = -1;
		from[start] = start;
		steps[start] = 0;
		queue[0] = start;
		int head = 0;
		int tail = 1;
		while (head < tail) {
			final int c = queue[head++];
			if (c == goal) return steps[c];
			if (steps[c] >= limit) continue;
			final int cx = c % mapCols;
			final int cy = c / mapCols;
			for (int d = 0; d < 4; d++) {
				final int nx = cx + Actor.dirX[d];
				final int ny = cy + Actor.dirY[d];
				if (nx < 0 || ny < 0 || nx >= mapCols || ny >= mapRows) continue;
				final int m = ny * mapCols + nx;
				if (from[m] >= 0 || map[m] == WALL) continue;
				from[m] = c;
				steps[m] = steps[c] + 1;
				queue[tail++] = m;
			}
		}
		return -1;
	}

	// A path is pairs (y, x): the centres of the cells on the way, then the goal itself.
	static short[] computePath(int x1, int y1, int x2, int y2) {
		final int n = search(x1, y1, x2, y2, Integer.MAX_VALUE);
		if (n < 0) return null;
		final int count = n == 0 ? 1 : n;
		final short[] p = new short[count << 1];
		p[(count << 1) - 2] = (short) y2;
		p[(count << 1) - 1] = (short) x2;
		int c = from[(y2 / CELL) * mapCols + x2 / CELL];
		for (int k = count - 2; k >= 0; k--) {
			p[k << 1] = (short) ((c / mapCols) * CELL + (CELL >> 1));
			p[(k << 1) + 1] = (short) ((c % mapCols) * CELL + (CELL >> 1));
			c = from[c];
		}
		return p;
	}

	// The path part leads to node at of p: part, then p after that node.
	static short[] splicePath(short[] p, short[] part, int at) {
		final short[] r = new short[part.length + p.length - at - 2];
		System.arraycopy(part, 0, r, 0, part.length);
		System.arraycopy(p, at + 2, r, part.length, p.length - at - 2);
		return r;
	}

	// The furthest node of p in a straight line over open ground from (x, y); -1 when none is, or
	// when that node is (x, y) itself.
	static int findPathIndex(short[] p, int x, int y) {
		for (int i = p.length - 2; i >= 0; i -= 2) {
			if (!collidesWithTerrain(x, y, p[i + 1], p[i], 0)) return p[i + 1] == x && p[i] == y ? -1 : i;
		}
		return -1;
	}

	// Within d cells of each other on both axes.
	static boolean withinDistance(int x1, int y1, int x2, int y2, int d) {
		return Math.abs(x1 / CELL - x2 / CELL) <= d && Math.abs(y1 / CELL - y2 / CELL) <= d;
	}

	// A way over the map of at most d cells.
	static boolean reachableWithin(int x1, int y1, int x2, int y2, int d) {
		return search(x1, y1, x2, y2, d) >= 0;
	}

	// ==== Drawing helpers
	static javax.microedition.lcdui.Font fontData;

	// The sprites of the pack (row 4), indexed by sprite id, and the font the texts are drawn in.
	// Sheets of one layout share its frames and sequences.
	static void loadSprites() {
		try {
			final IndexedResourceStream in = new IndexedResourceStream(4);
			final SpriteSheet[] layouts = new SpriteSheet[in.readShort()];
			for (int i = 0; i < layouts.length; i++) {
				final SpriteSheet s = layouts[i] = new SpriteSheet();
				s.frames = new byte[in.readShort() * 6];
				in.read(s.frames);
				final int n = in.readShort();
				final byte[] seq = new byte[in.available()];
				s.sequenceOffsets = new int[n + 1];
				int k = 0;
				for (int q = 0; q < n; q++) {
					s.sequenceOffsets[q] = k;
					final int len = in.read();
					in.read(seq, k << 1, len << 1);
					k += len;
				}
				s.sequenceOffsets[n] = k;
				s.sequenceFrames = new byte[k];
				s.sequenceDurations = new byte[k];
				for (int f = 0; f < k; f++) {
					s.sequenceFrames[f] = seq[f << 1];
					s.sequenceDurations[f] = seq[(f << 1) + 1];
				}
				s.colors = new int[in.readShort()];
				for (int c = 0; c < s.colors.length; c++) s.colors[c] = in.readInt();
			}
			sprites = new SpriteSheet[in.readShort()];
			for (int i = 0; i < sprites.length; i++) {
				final SpriteSheet l = layouts[in.readShort()];
				final SpriteSheet s = sprites[i] = new SpriteSheet();
				s.frames = l.frames;
				s.sequenceOffsets = l.sequenceOffsets;
				s.sequenceFrames = l.sequenceFrames;
				s.sequenceDurations = l.sequenceDurations;
				s.colors = l.colors;
				s.flags = in.readShort();
			}
			in.close();
		} catch (java.io.IOException e) { }
		fontData = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
				javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
	}

	// A beam between two world points in 1/64 pixels, width thick (1/64 pixels too), its colour
	// going from rgb1 at the first end to rgb2 at the second.
	static void drawBeam(DrawTarget g, int x1, int y1, int x2, int y2, int rgb1, int rgb2, int width) {
		final int len = distance((x2 - x1) >> 6, (y2 - y1) >> 6);
		if (len == 0) return;
		// half the width across the beam, in pixels
		final int nx = -(y2 - y1) * width / (len << 13);
		final int ny = (x2 - x1) * width / (len << 13);
		final int steps = (len + 7) >> 3;
		int ax = (x1 >> 6) - cameraX;
		int ay = (y1 >> 6) - cameraY;
		for (int i = 1; i <= steps; i++) {
			final int bx = ((x1 + (x2 - x1) * i / steps) >> 6) - cameraX;
			final int by = ((y1 + (y2 - y1) * i / steps) >> 6) - cameraY;
			g.setColor(mix(rgb1, rgb2, (i << 8) / steps));
			g.g.fillTriangle(ax + nx, ay + ny, ax - nx, ay - ny, bx + nx, by + ny);
			g.g.fillTriangle(ax - nx, ay - ny, bx + nx, by + ny, bx - nx, by - ny);
			ax = bx;
			ay = by;
		}
	}

	private static int mix(int a, int b, int t) {
		int c = 0;
		for (int s = 0; s < 24; s += 8) {
			final int u = a >> s & 255;
			c |= (u + (((b >> s & 255) - u) * t >> 8)) << s;
		}
		return c;
	}

	// A see-through triangle in argb between three screen points.
	static void drawLink(DrawTarget g, int argb, int x0, int y0, int x1, int y1, int x2, int y2) {
		final int left = Math.min(x0, Math.min(x1, x2));
		final int top = Math.min(y0, Math.min(y1, y2));
		final int w = Math.max(x0, Math.max(x1, x2)) - left;
		final int h = Math.max(y0, Math.max(y1, y2)) - top;
		if (w <= 0 || h <= 0) return;
		final int[] px = new int[w * h];
		for (int y = top; y < top + h; y++) {
			int l = Integer.MAX_VALUE;
			int r = Integer.MIN_VALUE;
			for (int e = 0; e < 3; e++) {
				final int ax = e == 0 ? x0 : e == 1 ? x1 : x2;
				final int ay = e == 0 ? y0 : e == 1 ? y1 : y2;
				final int bx = e == 0 ? x1 : e == 1 ? x2 : x0;
				final int by = e == 0 ? y1 : e == 1 ? y2 : y0;
				if (ay == by || y < Math.min(ay, by) || y >= Math.max(ay, by)) continue;
				final int x = ax + (bx - ax) * (y - ay) / (by - ay);
				l = Math.min(l, x);
				r = Math.max(r, x);
			}
			for (int x = l; x < r; x++) px[(y - top) * w + x - left] = argb;
		}
		blend(g, px, left, top, w, h);
	}

	// A see-through box in argb.
	static void drawPanel(DrawTarget g, int argb, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) return;
		final int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) px[i] = argb;
		blend(g, px, x, y, w, h);
	}

	private static void blend(DrawTarget g, int[] argb, int x, int y, int w, int h) {
		g.g.drawImage(javax.microedition.lcdui.Image.createRGBImage(argb, w, h, true), x, y,
				javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}

	// Darkens the whole view.
	static void drawOverlay(DrawTarget g) {
		drawPanel(g, 0x80000000, 0, 0, Viewport.width, Viewport.height);
	}

	// A glow at a world point in 1/64 pixels; blank art: a see-through square.
	static void drawGlow(DrawTarget g, int x, int y) {
		drawPanel(g, 0x80ffffff, (x >> 6) - cameraX - 4, (y >> 6) - cameraY - 4, 8, 8);
	}

	// An icon standing on a world point; blank art: a square outline.
	static void drawIconAt(DrawTarget g, int x, int y) {
		g.setColor(0xffffff);
		g.drawRect(x - cameraX - 4, y - cameraY - 8, 8, 8);
	}

	// ==== Events, scripts, what the player is shown, sound and saving
	static final int EVENTS = 6;
	static int[] counters = new int[8];
	static int[] gameFlags = new int[32];
	static int eventIndex;
	static int eventCount;
	static EventQueue eventQueue = new EventQueue();
	static int[] itemCounts = new int[64];
	static int[] promptCommands = new int[8];
	static int promptCommandIndex;
	static int[] trapPromptTexts = new int[0];
	static int[] itemTexts = new int[0];
	static int[] skillIds = new int[0];
	static int skillIndex;
	static int unlockMask;
	static int[] bitIndex = new int[0];
	static int[] unlockedBits = new int[0];
	static int[] nameTable = new int[0];
	static int[] descTable = new int[0];

	// The level's scripts (id to ops, four numbers an op), the scripts it gives actors and items
	// (kind << 16 | slot to script), its values, its talk queue (script, text) and its skills.
	private static java.util.Hashtable scripts = new java.util.Hashtable();
	private static java.util.Hashtable actorScripts = new java.util.Hashtable();
	private static java.util.Hashtable values = new java.util.Hashtable();
	private static int[] talkScripts = new int[0];
	private static int[] talkTexts = new int[0];
	private static int[] skillAnims = new int[0];
	private static int[] skillBaseAnims = new int[0];

	// Script ops: flag n; counter i v; game flag i v; value id v; value id from argument i;
	// message text ticks; hint text ticks; sound id; screen mode m; the player's ability n; a ride on
	// actor id; show actor id; start patrol id; give boss id its allies b and c; set boss id's state s.
	static final int OP_FLAG = 1;
	static final int OP_COUNTER = 2;
	static final int OP_GAMEFLAG = 3;
	static final int OP_VALUE = 4;
	static final int OP_ARG = 5;
	static final int OP_MESSAGE = 6;
	static final int OP_HINT = 7;
	static final int OP_SOUND = 8;
	static final int OP_MODE = 9;
	static final int OP_ABILITY = 10;
	static final int OP_RIDE = 11;
	static final int OP_SHOW = 12;
	static final int OP_PATROL = 13;
	static final int OP_ALLIES = 14;
	static final int OP_BOSS = 15;

	static void loadEvents() {
		scripts.clear();
		actorScripts.clear();
		values.clear();
		eventIndex = 0;
		try {
			final IndexedResourceStream s = new IndexedResourceStream(EVENTS);
			if (s.available() == 0) {
				s.close();
				return;
			}
			int n = s.readShort();
			for (int i = 0; i < n; i++) {
				final int id = s.readShort();
				final int[] ops = new int[s.readShort() << 2];
				for (int k = 0; k < ops.length; k++) ops[k] = s.readShort();
				scripts.put(new Integer(id), ops);
			}
			n = s.readShort();
			for (int i = 0; i < n; i++) {
				final int kind = s.readShort();
				final int slot = s.readShort();
				actorScripts.put(new Integer(kind << 16 | slot & 0xFFFF), new Integer(s.readShort()));
			}
			n = s.readShort();
			for (int i = 0; i < n; i++) {
				final int id = s.readShort();
				values.put(new Integer(id), new Integer(s.readShort()));
			}
			eventCount = s.readShort();
			talkScripts = new int[eventCount];
			talkTexts = new int[eventCount];
			for (int i = 0; i < eventCount; i++) {
				talkScripts[i] = s.readShort();
				talkTexts[i] = s.readShort();
			}
			n = s.readShort();
			bitIndex = new int[n];
			unlockedBits = new int[n];
			nameTable = new int[n];
			descTable = new int[n];
			for (int i = 0; i < n; i++) {
				bitIndex[i] = s.readShort();
				unlockedBits[i] = -1;
				nameTable[i] = s.readShort();
				descTable[i] = s.readShort();
			}
			trapPromptTexts = new int[s.readShort()];
			for (int i = 0; i < trapPromptTexts.length; i++) trapPromptTexts[i] = s.readShort();
			itemTexts = new int[s.readShort()];
			for (int i = 0; i < itemTexts.length; i++) itemTexts[i] = s.readShort();
			n = s.readShort();
			skillIds = new int[n];
			skillAnims = new int[n];
			skillBaseAnims = new int[n];
			for (int i = 0; i < n; i++) {
				skillIds[i] = s.readShort();
				skillAnims[i] = s.readShort();
				skillBaseAnims[i] = s.readShort();
			}
			skillIndex = 0;
			s.close();
		} catch (java.io.IOException e) {
		}
	}

	// Runs script id; a triggered event gets its argument and the slot of the actor it comes from
	// as arguments 0 and 1, a posted one the values of its trigger.
	static void runScript(int id, int[] args, int count) {
		final int[] ops = (int[]) scripts.get(new Integer(id));
		if (ops == null) return;
		for (int k = 0; k < ops.length; k += 4) {
			final int a = ops[k + 1];
			final int b = ops[k + 2];
			switch (ops[k]) {
				case OP_FLAG: worldFlags |= 1 << a; break;
				case OP_COUNTER: counters[a] = b; break;
				case OP_GAMEFLAG: gameFlags[a] = b; break;
				case OP_VALUE: setValue(a, b); break;
				case OP_ARG: if (b < count) setValue(a, args[b]); break;
				case OP_MESSAGE: showMessage(Font.label(a, null), 1, b); break;
				case OP_HINT: showHint(a, b); break;
				case OP_SOUND: playSound(a); break;
				case OP_MODE: setScreenMode(a); break;
				case OP_ABILITY: player.addFlag(1 << a); break;
				case OP_RIDE: setHeroControl(findActorById(a)); break;
				case OP_SHOW: findActorById(a).flags &= ~0x10; break;
				case OP_PATROL: findActorById(a).startPatrol(); break;
				case OP_ALLIES: findActorById(a).setAllies(findActorById(b), findActorById(ops[k + 3])); break;
				case OP_BOSS: findActorById(a).setStateBoss(b); break;
			}
		}
	}

	static void triggerEvent(int id) {
		triggerEvent(id, -1, 0);
	}

	static void triggerEvent(int id, int arg) {
		triggerEvent(id, -1, arg);
	}

	static void triggerEvent(int id, int slot, int arg) {
		runScript(id, new int[] {arg, slot}, 2);
	}

	static void runEvent(int id, int arg, int slot) {
		triggerEvent(id, slot, arg);
	}

	static void notifyArrival(int id, int slot) {
		triggerEvent(id, slot, 0);
	}

	static int findScript(int kind, int slot) {
		final Integer v = (Integer) actorScripts.get(new Integer(kind << 16 | slot & 0xFFFF));
		return v == null ? Integer.MIN_VALUE : v.intValue();
	}

	static int lookupValue(int id) {
		final Integer v = (Integer) values.get(new Integer(id));
		return v == null ? Integer.MIN_VALUE : v.intValue();
	}

	static void setValue(int id, int value) {
		values.put(new Integer(id), new Integer(value));
	}

	static int bonusFor(int key) {
		final int v = lookupValue(key);
		return v == Integer.MIN_VALUE ? 0 : v;
	}

	static int eventAt(int i) {
		return i >= 0 && i < eventCount ? talkScripts[i] : Integer.MIN_VALUE;
	}

	static int talkTextAt(int i) {
		return talkTexts[i];
	}

	static int indexOfBit(int bit) {
		for (int i = 0; i < bitIndex.length; i++) {
			if (1 << bitIndex[i] == bit) return i;
		}
		return Integer.MIN_VALUE;
	}

	static int skillAnimation(int id) {
		for (int i = 0; i < skillIds.length; i++) {
			if (skillIds[i] == id) return skillAnims[i];
		}
		return 0;
	}

	static int skillBaseAnimation(int id) {
		for (int i = 0; i < skillIds.length; i++) {
			if (skillIds[i] == id) return skillBaseAnims[i];
		}
		return 0;
	}

	// ---- Commands: a result is the command above bit 23 and its charges below; a timer holds
	// commands back for a number of frames, and a pending reward is given once it has run out.
	static int commandTimer;
	static int pendingAmount;
	static int pendingKind = -1;

	static int calcResult(int cmd) {
		return cmd << 23 | (commandTimer > 0 ? 0 : itemCounts[cmd] & 0x7fffff);
	}

	static void applyResult(int r) {
		if ((r & 0x7fffff) != 0) consumeCharge(r >>> 23);
	}

	static void setTimer(int t) {
		commandTimer = t;
	}

	static void setPending(int amount, int kind) {
		pendingAmount = amount;
		pendingKind = kind;
	}

	static void addItem(int kind, int count) {
		itemCounts[kind] += count;
	}

	static void pickupFeedback(int kind) {
		playSound(kind);
	}

	static boolean hasCharge(int n) {
		return itemCounts[n] > 0;
	}

	static void consumeCharge(int n) {
		if (itemCounts[n] > 0) itemCounts[n]--;
	}

	// ---- The player's special actions (commands 11, 16, 18 and 19) once their wind-up is over:
	// a held one lasts while an action key is held, a looping one repeats its animation while it
	// is, the others end with their animation. Held and looping ones sound on channel 0.
	static int action = -1;
	static int actionTicks;

	static void prepareAction() {
		action = player.animData[2];
		actionTicks = 0;
		if (action == 19 || action == 11) setAudioChannel(0, 1, action);
	}

	private static void runAction(boolean loop, boolean held) {
		actionTicks++;
		final boolean down = (keysHeld & 0x1010) != 0;
		final boolean ended = (player.flags & 0x200) != 0;
		if (held ? down : !ended) return;
		if (loop && down) {
			player.setFrame(player.animId);
			return;
		}
		finishAction();
		player.setStatePlayer(7);
	}

	static void handleAction19() {
		runAction(false, true);
	}

	static void handleAction11() {
		runAction(true, false);
	}

	static void handleAction18() {
		runAction(false, false);
	}

	static void handleAction16() {
		runAction(false, false);
	}

	// The shot kind of each command: a command that the prompt of a barrier, the turret, the spawner,
	// the patrol, the boss or a downed soldier offers launches the kind that they react to; the others
	// their own number, and none (-1) where startAction gives that kind no flight or the command takes an item.
	static final byte[] shotKinds = {0, 1, 2, 3, -1, -1, 6, 14, 12, 9, 20, -1, 6, 13, 14, 30, -1, 9, 18, -1, 16, 26, 0, 23};

	// The action's shot leaves the player for the point it was aimed at.
	static void finishAction() {
		action = -1;
		closeMenu();
		if (shotKinds[player.animData[2]] < 0) return;
		final Actor shot = createActor(11);
		shot.startAction(shotKinds[player.animData[2]], player.posX, player.posY, 40, player.animData[4], player.animData[5], 40, player.slot);
		addActor(shot);
	}

	static void endHeldAttack() {
		action = -1;
		closeMenu();
		setAudioChannel(0, 2, 19);
	}

	static void endLoopAttack() {
		action = -1;
		closeMenu();
		setAudioChannel(0, 2, 11);
	}

	static void resetEncounter() {
		setScreenMode(0);
	}

	// Once a frame, after the keys are read: posted events run, the command timer runs down and
	// then gives the pending reward, a notice takes its answer and its key, and the audio channels sound.
	static void updateEvents() {
		eventQueue.runAll();
		if (commandTimer > 0) commandTimer--;
		if (commandTimer <= 0 && pendingKind >= 0) {
			addItem(pendingKind, pendingAmount);
			pendingKind = -1;
		}
		if (noticeKind != 0 && isKeyPressed(~0)) {
			final int kind = noticeKind;
			noticeKind = 0;
			if (kind == 1 && isKeyPressed(0x1010) && eventIndex < eventCount) {
				final int id = eventAt(eventIndex++);
				triggerEvent(id);
			}
			if (kind == 2) restart();
			keysNew = keysHeld = 0;
		} else if (promptBit != 0 && selectedActor != null && isKeyPressed(0x1010)
				&& (screenMode < 1 || screenMode > 4 || (selectedActor.flags & 0x2000) == 0)) {
			// An action key runs the prompted command: the number of the prompt's bit.
			int n = 0;
			while (promptBit >>> n != 1) n++;
			player.handleCommand(n);
		}
		for (int c = 0; c < channelSound.length; c++) {
			if (channelSound[c] >= 0 && frameCounter >= channelNext[c]) {
				tone(channelSound[c], 400, 0);
				channelNext[c] = frameCounter + 8;
			}
		}
	}

	// ---- What the player is shown
	static StyledText promptText;
	static int promptBit;
	static StyledText messageText;
	static int messageEnd;
	static StyledText noticeTitle;
	static StyledText noticeText;
	static int noticeKind;
	static int flashEnd;
	static int cursorX = -1;
	static int cursorY;
	static boolean menuOpen;
	static int menuItem = -1;
	static boolean lockOn;
	static int viewX = -1;
	static int viewY;

	static void setActionPromptText(int textId, int bit) {
		setActionPrompt(textId < 0 ? null : Font.label(textId, null), bit);
	}

	static void setActionPrompt(StyledText text, int bit) {
		promptText = text;
		promptBit = bit;
	}

	// The prompt is its text and its command together, and the selection's: a kept selection keeps it.
	static void setPrompt(int bit) {
		if (selectedActor == null) setActionPrompt(null, bit);
	}

	static void showMessage(StyledText text, int font, int ticks) {
		messageText = text;
		messageEnd = frameCounter + ticks;
	}

	static void showHint(int textId, int ticks) {
		showMessage(Font.label(textId, null), 1, ticks);
	}

	// A notice stays until a key is pressed; kind 1 offers the talk queue's entry, which an action
	// key takes; kind 2 starts the level again.
	static void showNotice(int titleId, int titleFont, int textId, int textFont, int kind) {
		noticeTitle = Font.label(titleId, null);
		noticeText = Font.label(textId, null);
		noticeKind = kind;
	}

	// n milliseconds of white, at least one frame.
	static void flash(int n) {
		flashEnd = frameCounter + (n + 49) / 50;
	}

	static void setCursor(int x, int y) {
		cursorX = x;
		cursorY = y;
	}

	// The menu's cursor starts on the first item it lists.
	static void openMenu() {
		menuOpen = true;
		for (int k = Math.min(itemCounts.length, itemTexts.length) - 1; k >= 0; k--) {
			if (itemCounts[k] > 0) menuItem = k;
		}
	}

	static void closeMenu() {
		menuOpen = false;
	}

	// Uses one of the item under the menu's cursor and runs the script the level gives that item.
	static void useItem() {
		if (menuItem < 0 || !hasCharge(menuItem)) return;
		consumeCharge(menuItem);
		final int id = findScript(1, menuItem);
		if (id >= 0) triggerEvent(id, menuItem, 0);
	}

	static void clearSelection() {
		menuItem = -1;
	}

	static void setLockOn(boolean on) {
		lockOn = on;
	}

	// The keys steer actor a, or the player again with null. A 38 gets its time limit, counted from
	// now, and the player stands facing it, locked on, until it leaves: it is the selection, with no prompt.
	static void setHeroControl(Actor a) {
		controlled = a;
		setLockOn(a != null && a.type == 38);
		if (lockOn) {
			selectedActor = a;
			setActionPrompt(null, 0);
			a.stats[0] = 0;
			a.setTimeLimit();
			player.setStatePlayer(13);
		}
	}

	// Holds the view centred on a world point for this frame.
	static void setViewPoint(int x, int y) {
		viewX = x;
		viewY = y;
		cameraX = x - (Viewport.width >> 1);
		cameraY = y - (Viewport.height >> 1);
	}

	static void drawShown(DrawTarget g) {
		final javax.microedition.lcdui.Graphics gr = g.g;
		final javax.microedition.lcdui.Font f = gr.getFont();
		final int w = Viewport.width;
		final int h = Viewport.height;
		final int line = f.getHeight();
		if (frameCounter < flashEnd) {
			gr.setColor(0xFFFFFF);
			gr.fillRect(0, 0, w, h);
		}
		if (cursorX != -1) {
			gr.setColor(0xFFFF00);
			gr.drawRect(cursorX - cameraX - 8, cursorY - cameraY - 8, 16, 16);
		}
		if (lockOn && selectedActor != null) {
			gr.setColor(0xFF0000);
			gr.drawArc(selectedActor.posX - cameraX - 12, selectedActor.posY - cameraY - 12, 24, 24, 0, 360);
		}
		if (promptText != null) {
			gr.setColor(0);
			gr.fillRect(0, h - line - 2, w, line + 2);
			gr.setColor(0xFFFFFF);
			gr.drawString(promptText.toString(), w >> 1, h - 1, javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
		}
		if (messageText != null && frameCounter < messageEnd) {
			drawBox(gr, f, null, messageText.toString(), 2);
		}
		if (noticeKind != 0) {
			drawBox(gr, f, noticeTitle.toString(), noticeText.toString(), h / 3);
		}
		if (menuOpen) {
			int y = line + 4;
			gr.setColor(0);
			gr.fillRect(w >> 2, y, w >> 1, h - 2 * y);
			for (int k = 0; k < itemCounts.length && k < itemTexts.length; k++) {
				if (itemCounts[k] <= 0) continue;
				gr.setColor(k == menuItem ? 0xFFFF00 : 0xFFFFFF);
				gr.drawString(Font.label(itemTexts[k], null).toString() + " " + itemCounts[k], (w >> 2) + 2, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				y += line;
			}
		}
	}

	// A dark box across the screen from y with an optional title and the text wrapped at spaces.
	private static void drawBox(javax.microedition.lcdui.Graphics gr, javax.microedition.lcdui.Font f, String title, String text, int y) {
		final int w = Viewport.width - 8;
		final java.util.Vector lines = new java.util.Vector();
		if (title != null) lines.addElement(title);
		int start = 0;
		while (start < text.length()) {
			int end = text.length();
			while (f.substringWidth(text, start, end - start) > w) {
				final int sp = text.lastIndexOf(' ', end - 1);
				end = sp > start ? sp : end - 1;
			}
			lines.addElement(text.substring(start, end));
			start = end;
			while (start < text.length() && text.charAt(start) == ' ') start++;
		}
		final int line = f.getHeight();
		gr.setColor(0x202040);
		gr.fillRect(2, y, w + 4, lines.size() * line + 4);
		for (int i = 0; i < lines.size(); i++) {
			gr.setColor(i == 0 && title != null ? 0xFFFF00 : 0xFFFFFF);
			gr.drawString((String) lines.elementAt(i), 4, y + 2 + i * line, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
	}

	// ---- Sound: tones through the phone's tone generator, a sound id's note is 60 above it; an
	// audio channel repeats its sound every 8 frames while it is on.
	static int[] channelSound = {-1, -1, -1, -1};
	static int[] channelNext = new int[4];

	private static void tone(int id, int ms, int shift) {
		int note = 60 + id + shift;
		if (note > 127) note = 127;
		try {
			javax.microedition.media.Manager.playTone(note, ms, 100);
		} catch (javax.microedition.media.MediaException e) {
		}
	}

	static void playSound(int id) {
		tone(id, 100, 0);
	}

	// Sound id for ms milliseconds, its note raised by shift.
	static void playSound(int id, int ms, int shift) {
		tone(id, ms, shift);
	}

	// Sound id raised by the level of the effect it goes with.
	static void playEffect(int id, int level) {
		tone(id, 100, level);
	}

	// Command 1 sets channel c sounding id, command 2 stops it.
	static void setAudioChannel(int c, int cmd, int id) {
		if (cmd == 1) {
			channelSound[c] = id;
			channelNext[c] = frameCounter;
		} else if (cmd == 2) {
			channelSound[c] = -1;
		}
	}

	// A new start, and the answer to the notice of kind 2 (the player's death or the boss's lost fight):
	// the level as shipped with the counts of a new game, then what is saved.
	static void restart() {
		while (actorCount > 0) actors[--actorCount] = null;
		selectedActor = controlled = null;
		lockOn = false;
		setPrompt(0);
		screenMode = worldFlags = unlockMask = 0;
		nextId = 1000;
		itemCounts = new int[64];
		counters = new int[8];
		gameFlags = new int[32];
		loadLevel(AppRuntime.LEVEL);
		restore();
	}

	// ---- Saving: each actor whose state is kept (isMovable) as its type, its id and its state, then the
	// player's place, facing, health and abilities, the world's counts and the events not yet run, in one
	// record. A game left in the boss 35's fight is not saved: a new start goes on from the last save before
	// it.
	static final String SAVE = "save";

	static void save() {
		for (int i = 0; i < actorCount; i++) if (actors[i].type == 35 && actors[i].data[2] != 0) return;
		try {
			final java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
			final java.io.DataOutputStream out = new java.io.DataOutputStream(b);
			int n = 0;
			for (int i = 0; i < actorCount; i++) if (actors[i].isMovable()) n++;
			out.writeShort(n);
			for (int i = 0; i < actorCount; i++) {
				if (!actors[i].isMovable()) continue;
				out.writeShort(actors[i].type);
				out.writeShort(actors[i].slot);
				actors[i].saveState(out);
			}
			out.writeShort(player.posX);
			out.writeShort(player.posY);
			out.writeByte(player.data[0]);
			out.writeByte(player.data[2]);
			out.writeInt(player.animData[10]);
			out.writeInt(unlockMask);
			out.writeInt(worldFlags);
			out.writeShort(eventIndex);
			final int[][] counts = {itemCounts, counters, gameFlags};
			for (int c = 0; c < counts.length; c++) {
				for (int i = 0; i < counts[c].length; i++) out.writeInt(counts[c][i]);
			}
			out.writeShort(values.size());
			for (java.util.Enumeration e = values.keys(); e.hasMoreElements();) {
				final Integer k = (Integer) e.nextElement();
				out.writeInt(k.intValue());
				out.writeInt(((Integer) values.get(k)).intValue());
			}
			eventQueue.save(out);
			out.flush();
			final byte[] data = b.toByteArray();
			final javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(SAVE, true);
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (java.io.IOException e) {
		} catch (javax.microedition.rms.RecordStoreException e) {
		}
	}

	// Puts the saved state into the level's actors of the same id, creates those the level has not,
	// and removes the level's actors of those types the save has none for. The trail markers of a
	// type 9 are not kept, so its trail starts anew. A player saved dead comes back with full health.
	static void restore() {
		byte[] data;
		try {
			final javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(SAVE, false);
			data = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
			rs.closeRecordStore();
		} catch (javax.microedition.rms.RecordStoreException e) {
			return;
		}
		if (data == null) return;
		restoreMode = true;
		try {
			final java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
			final int n = in.readShort();
			final Actor[] saved = new Actor[n];
			for (int i = 0; i < n; i++) {
				final int type = in.readShort();
				Actor a = findActorById(in.readShort());
				if (a == null || a.type != type) {
					a = new Actor(type);
					addActor(a);
				}
				saved[i] = a.loadState(in);
				if (saved[i] != null && saved[i].slot >= nextId) nextId = saved[i].slot + 1;
				if (saved[i] != null && type == 9) saved[i].stats[12] = saved[i].stats[13] = -1;
			}
			for (int i = actorCount - 1; i >= 0; i--) {
				int j = 0;
				while (j < n && saved[j] != actors[i]) j++;
				if (j == n && actors[i].isMovable()) removeActor(actors[i]);
			}
			player.setPosition(in.readShort(), in.readShort(), in.readByte());
			final byte health = in.readByte();
			if (health > 0) player.data[2] = health;
			player.animData[10] = in.readInt();
			unlockMask = in.readInt();
			worldFlags = in.readInt();
			eventIndex = in.readShort();
			final int[][] counts = {itemCounts, counters, gameFlags};
			for (int c = 0; c < counts.length; c++) {
				for (int k = 0; k < counts[c].length; k++) counts[c][k] = in.readInt();
			}
			for (int k = in.readShort(); k > 0; k--) setValue(in.readInt(), in.readInt());
			eventQueue.load(in);
		} catch (java.io.IOException e) {
		}
		restoreMode = false;
	}
}
