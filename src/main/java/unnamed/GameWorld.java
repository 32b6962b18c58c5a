package unnamed;

import java.util.Random;

// The game world: its actors, numbers, view, state of play and input.
final class GameWorld {
	static final int MAX_ACTORS = 96;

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
		a.slot = nextId++;
		return a;
	}

	static void addActor(Actor a) {
		for (int i = 0; i < MAX_ACTORS; i++) {
			if (actors[i] == null) {
				actors[i] = a;
				if (i >= actorCount) actorCount = i + 1;
				return;
			}
		}
	}

	static int allocateActor(int type) {
		final Actor a = createActor(type);
		addActor(a);
		return a.slot;
	}

	static Actor findActorById(int id) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].slot == id) return actors[i];
		}
		return null;
	}

	static int indexOf(Actor a) {
		return a.slot;
	}

	static void removeActor(Actor a) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] == a) actors[i] = null;
		}
		while (actorCount > 0 && actors[actorCount - 1] == null) actorCount--;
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
	static int mode;
	static int pausedTypes;
	static int worldFlags;
	static int progressFlags;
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
			case 1: return 1;
			case 6: return 2;
			case 2: return 4;
			case 5: return 8;
			case 8: return 16;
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

	static void pointerPressed(int x, int y) {
		pointerId = 0;
		pointerX = x + cameraX;
		pointerY = y + cameraY;
	}

	static void pointerReleased() {
		pointerId = Integer.MIN_VALUE;
	}

	// ---- The frame: every live actor updates, then the view follows the player
	static void tick() {
		keysNew = keysPressed;
		keysPressed = 0;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null) actors[i].update();
		}
		if (player != null) {
			cameraX = player.posX - (Viewport.width >> 1);
			cameraY = player.posY - (Viewport.height >> 1);
		}
		frameCounter++;
		ticks++;
		frameCount++;
	}

	static void draw(DrawTarget g) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null) actors[i].draw(g);
		}
	}

	// ==== The map: blocking, collision, line of sight and paths
	static int fieldWidth;
	static int fieldHeight;
	static int hitActorIndex;
	static int blockerIndex;
	static int lastHitIndex;
	static int hitIndex;
	static int resultX;
	static int resultY;
	static short[] path;
	static int pathIndex;

	static boolean isBlocked(int x, int y) { return false; }
	static boolean isBlocked(int[] box) { return false; }
	static boolean isSolid(int x, int y) { return false; }
	static boolean collides(int x, int y) { return false; }
	static boolean isHazardAt(int x, int y) { return false; }
	static boolean isSheltered(int x, int y) { return false; }
	static boolean isLineBlocked(int x1, int y1, int x2, int y2, int r) { return false; }
	static boolean isPathBlocked(int x1, int y1, int x2, int y2, int r) { return false; }
	static boolean collidesWithTerrain(int x1, int y1, int x2, int y2, int r) { return false; }
	static boolean collidesWithActor(int x1, int y1, int x2, int y2, int r) { return false; }
	static boolean collidesWithWalls(int l, int t, int r, int b) { return false; }
	static boolean hitsObstacle(int l, int t, int r, int b, int layer) { return false; }
	static boolean overlapsAny(int l, int t, int r, int b) { return false; }
	static boolean hitTest(int x, int y, int r) { return false; }
	static int traceMove(int x1, int y1, int x2, int y2) { return -1; }
	static void tracePath(int x1, int y1, int x2, int y2, int r) { }
	static int findDirection(int x, int y) { return -1; }
	static short[] computePath(int x1, int y1, int x2, int y2) { return null; }
	static short[] splicePath(short[] p, short[] part, int at) { return p; }
	static int findPathIndex(short[] p, int x, int y) { return -1; }
	static boolean withinDistance(int x1, int y1, int x2, int y2, int d) { return false; }
	static boolean reachableWithin(int x1, int y1, int x2, int y2, int d) { return false; }

	// ==== Drawing helpers
	static Object fontData;

	static void drawBeam(DrawTarget g, int x1, int y1, int x2, int y2, int w1, int w2, int color) { }
	static void drawLink(DrawTarget g, int argb, int x0, int y0, int x1, int y1, int x2, int y2) { }
	static void drawPanel(DrawTarget g, int argb, int x, int y, int w, int h) { }
	static void drawOverlay(DrawTarget g) { }
	static void drawAt(DrawTarget g, int x, int y) { }
	static void drawIconAt(DrawTarget g, int x, int y) { }

	// ==== Events, scripts, what the player is shown, sound and saving
	static final int EVENTS = 6;
	static int[] counters = new int[8];
	static int[] gameFlags = new int[32];
	static int eventIndex;
	static int eventCount;
	static EventQueue eventQueue = new EventQueue();
	static int[] abilityLevels = new int[64];
	static int[] iconSlots = new int[8];
	static int slotIndex;
	static int[] trapPromptTexts = new int[0];
	static int[] itemFrames = new int[0];
	static int[] skillIds = new int[0];
	static int skillIndex;
	static int unlockMask;
	static int[] bitIndex = new int[0];
	static int[] bitOwner = new int[0];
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
	// message text ticks; hint text ticks; sound id; screen mode m.
	static final int OP_FLAG = 1;
	static final int OP_COUNTER = 2;
	static final int OP_GAMEFLAG = 3;
	static final int OP_VALUE = 4;
	static final int OP_ARG = 5;
	static final int OP_MESSAGE = 6;
	static final int OP_HINT = 7;
	static final int OP_SOUND = 8;
	static final int OP_MODE = 9;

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
			bitOwner = new int[n];
			nameTable = new int[n];
			descTable = new int[n];
			for (int i = 0; i < n; i++) {
				bitIndex[i] = s.readShort();
				bitOwner[i] = -1;
				nameTable[i] = s.readShort();
				descTable[i] = s.readShort();
			}
			trapPromptTexts = new int[s.readShort()];
			for (int i = 0; i < trapPromptTexts.length; i++) trapPromptTexts[i] = s.readShort();
			itemFrames = new int[s.readShort()];
			for (int i = 0; i < itemFrames.length; i++) itemFrames[i] = s.readShort();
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
				case OP_VALUE: setObjectState(a, b); break;
				case OP_ARG: if (b < count) setObjectState(a, args[b]); break;
				case OP_MESSAGE: showMessage(Font.label(a, null), 1, b); break;
				case OP_HINT: showHint(a, b); break;
				case OP_SOUND: playSound(a); break;
				case OP_MODE: setScreenMode(a); break;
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

	static void setObjectState(int id, int value) {
		values.put(new Integer(id), new Integer(value));
	}

	static int bonusFor(int key) {
		final int v = lookupValue(key);
		return v == Integer.MIN_VALUE ? 0 : v;
	}

	static int eventAt(int i) {
		return i >= 0 && i < eventCount ? talkScripts[i] : Integer.MIN_VALUE;
	}

	static int slotOf(int i) {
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
		return cmd << 23 | (commandTimer > 0 ? 0 : abilityLevels[cmd] & 0x7fffff);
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
		abilityLevels[kind] += count;
	}

	static void pickupFeedback(int kind) {
		playSound(kind);
	}

	static boolean hasCharge(int n) {
		return abilityLevels[n] > 0;
	}

	static void consumeCharge(int n) {
		if (abilityLevels[n] > 0) abilityLevels[n]--;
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
			player.setFrame(player.delay);
			return;
		}
		finishAction();
		player.setAction2(7);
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

	static void finishAction() {
		action = -1;
	}

	static void endHeldAttack() {
		action = -1;
		setAudioChannel(0, 2, 19);
	}

	static void endLoopAttack() {
		action = -1;
		setAudioChannel(0, 2, 11);
	}

	static void resetEncounter() {
		setScreenMode(0);
	}

	// Once a frame, after the keys are read: posted events run, the command timer runs down and
	// then gives the pending reward, a notice takes its answer and the audio channels sound.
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
	static int menuPage;
	static int menuItem = -1;
	static boolean lockOn;
	static int viewX = -1;
	static int viewY;

	static void setActionPromptText(int textId, int bit) {
		setActionPrompt(textId < 0 ? null : Font.label(textId, null), bit);
	}

	static void setActionPrompt(StyledText icon, int bit) {
		promptText = icon;
		promptBit = bit;
	}

	static void setPrompt(int bit) {
		promptBit = bit;
	}

	static void showMessage(StyledText text, int font, int ticks) {
		messageText = text;
		messageEnd = frameCounter + ticks;
	}

	static void showHint(int textId, int ticks) {
		showMessage(Font.label(textId, null), 1, ticks);
	}

	// A notice stays until a key is pressed; kind 1 offers the talk queue's entry, which an action
	// key takes.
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

	static void setMode(int page, int item) {
		menuPage = page;
		menuItem = item;
	}

	static void openMenu() {
		menuOpen = true;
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

	static void setHeroControl(boolean on) {
		if (!on) controlled = null;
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
			final StringBuffer sb = new StringBuffer();
			for (int n = 0; n < 10; n++) {
				if (promptBit == 1 << n + 7) sb.append('[').append(n).append("] ");
			}
			sb.append(promptText.toString());
			gr.setColor(0);
			gr.fillRect(0, h - line - 2, w, line + 2);
			gr.setColor(0xFFFFFF);
			gr.drawString(sb.toString(), w >> 1, h - 1, javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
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
			for (int k = menuPage; k < abilityLevels.length && k < itemFrames.length; k++) {
				if (abilityLevels[k] <= 0) continue;
				gr.setColor(k == menuItem ? 0xFFFF00 : 0xFFFFFF);
				gr.drawString(Font.label(itemFrames[k], null).toString() + " " + abilityLevels[k], (w >> 2) + 2, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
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

	// ---- Saving: each place in the actor list as the type there (-1 for none) and its state,
	// in one record.
	static final String SAVE = "save";

	static void save() {
		try {
			final java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
			final java.io.DataOutputStream out = new java.io.DataOutputStream(b);
			out.writeShort(actorCount);
			for (int i = 0; i < actorCount; i++) {
				final Actor a = actors[i];
				if (a == null) {
					out.writeShort(-1);
					out.writeByte(-1);
				} else {
					out.writeShort(a.type);
					a.saveState(out);
				}
			}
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

	// Puts the saved state into the actors the level placed at the same places, removes those the
	// save has none for and creates the others.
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
			for (int i = 0; i < n; i++) {
				final int type = in.readShort();
				Actor a = actors[i];
				if (type == -1) {
					if (a == null) in.readByte();
					else a.loadState(in);
					continue;
				}
				if (a == null || a.type != type) {
					a = new Actor(type);
					actors[i] = a;
					if (i >= actorCount) actorCount = i + 1;
				}
				a.loadState(in);
			}
			for (int i = actorCount - 1; i >= n; i--) {
				if (actors[i] != null) removeActor(actors[i]);
			}
		} catch (java.io.IOException e) {
		}
		restoreMode = false;
	}
}
