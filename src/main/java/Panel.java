import javax.microedition.lcdui.Graphics;

/**
 * An animated picture built from the animation groups that GameScreen.loadGroup reads: the board,
 * the answer buttons, the banners and boxes of the game stages.
 *
 * A group (field group, the gid of loadGroup) holds frames and animations. Frame f is a list of
 * tiles (GameScreen.frameTileIds/frameTileOffsets): a tile is an action id plus an offset (high and low
 * short of frameTileOffsets) from the panel's position (x, y). Action ids below 76 are sprites, drawn
 * with their transform (GameScreen.getSprite, actionTransforms); ids 76 to 87 are plain rectangles of
 * the point table's size (GameScreen.getPackedSize), filled with the colour pointColors[id - 76] when
 * their flag byte (GameScreen.getTileFlag) is not 0 and invisible otherwise, so a frame can also
 * serve as a list of rectangles (loadFrame, getFrameBounds). Animation a is a list of keys
 * (GameScreen.animFrames/animDurations): the frame shown and how long, run by a GameScreen animation cursor.
 */
final class Panel {
	/** Action ids at and above this are rectangles from the point table. */
	private static final int FIRST_RECT_ID = 76;
	private static final int LAST_RECT_ID = 87;

	/** Rectangles filled by loadFrame; the first frameCount are valid. */
	public static Rect[] frameRects = new Rect[0];
	public static int frameCount;
	/**
	 * {left, top, right, bottom} of the frame a panel last measured (getWidth, getHeight, measure,
	 * getFrameBounds), relative to its position.
	 */
	public static int[] bounds = new int[4];

	public int x;
	public int y;
	public boolean visible = true;
	/** The animation last started by setState. */
	public int state;
	/** Set by GameScreen.advance when the animation reaches its last key. */
	public boolean finished;
	/** The animation group (gid) the frames and animations come from. */
	public int group;

	private int[][] cursor = GameScreen.createCursor();
	/** Key durations of the running animation, or null when it has none. */
	private int[] keys;
	private int startKey;

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Selects the group that setState takes its animations from, and the key the next animation
	 * started by setState begins at (later ones begin at their first key).
	 */
	public final void setSequence(int group, int key) {
		this.group = group;
		startKey = key;
	}

	/**
	 * Starts animation anim of the group from its first key (or from the key given to
	 * setSequence just before), looping when loop is set.
	 */
	public final void setState(int anim, boolean loop) {
		state = anim;
		finished = false;
		keys = null;
		int first = startKey;
		startKey = 0;
		if (!isLoaded() || anim < 0 || anim >= GameScreen.animDurations[group].length) return;
		int[] k = GameScreen.animDurations[group][anim];
		if (k.length == 0) return;
		keys = k;
		GameScreen.initAnimation(cursor, keys, 0, keys.length - 1, loop);
		int skip = 0;
		for (int i = 0; i < first && i < keys.length - 1; i++) skip += keys[i];
		if (skip > 0 && cursor[0][11] > 0) GameScreen.advance(cursor, skip, this);
		finished = false;
	}

	public final boolean isAnimationDone() {
		return finished;
	}

	public final void update(int dt) {
		if (keys != null && cursor[0][11] > 0) GameScreen.advance(cursor, dt, this);
	}

	private boolean isLoaded() {
		return GameScreen.animDurations != null && group >= 0 && group < GameScreen.animDurations.length
				&& GameScreen.animDurations[group] != null && GameScreen.frameTileCounts[group] != null;
	}

	/**
	 * The frame the animation shows now, or -1 when there is none.
	 */
	private int currentFrame() {
		if (keys == null || !isLoaded() || state >= GameScreen.animFrames[group].length) return -1;
		short[] frames = GameScreen.animFrames[group][state];
		int key = cursor[0][8];
		if (key < 0 || key >= frames.length) return -1;
		return frames[key];
	}

	private boolean hasFrame(int f) {
		return isLoaded() && f >= 0 && f < GameScreen.frameTileCounts[group].length;
	}

	/**
	 * Packed width << 16 | height of action id, or -1 when its size is not known (a sprite that
	 * is not loaded, or an id past the point table).
	 */
	private static int tileSize(int id) {
		if (id < 0 || id > LAST_RECT_ID) return -1;
		if (id < FIRST_RECT_ID && GameScreen.getSprite(id) == null) return -1;
		return GameScreen.getPackedSize(id);
	}

	/**
	 * Stores the extent of frame f, relative to the position, in bounds; all zero for an empty
	 * or missing frame.
	 */
	private void frameBounds(int f) {
		bounds[0] = bounds[1] = bounds[2] = bounds[3] = 0;
		if (!hasFrame(f)) return;
		boolean first = true;
		for (int j = 0; j < GameScreen.frameTileCounts[group][f]; j++) {
			int size = tileSize(GameScreen.frameTileIds[group][f][j]);
			if (size == -1) continue;
			int packed = GameScreen.frameTileOffsets[group][f][j];
			int left = packed >> 16;
			int top = (short) packed;
			int right = left + (size >>> 16);
			int bottom = top + (size & 0xffff);
			if (first || left < bounds[0]) bounds[0] = left;
			if (first || top < bounds[1]) bounds[1] = top;
			if (first || right > bounds[2]) bounds[2] = right;
			if (first || bottom > bounds[3]) bounds[3] = bottom;
			first = false;
		}
	}

	public final int getWidth() {
		frameBounds(currentFrame());
		return bounds[2] - bounds[0];
	}

	public final int getHeight() {
		frameBounds(currentFrame());
		return bounds[3] - bounds[1];
	}

	/**
	 * Fills r with the bounds of the frame shown now, at the panel's position.
	 */
	public final void measure(Rect r) {
		getFrameBounds(r, currentFrame());
	}

	/**
	 * Fills r with the bounds of frame i of the group, at the panel's position.
	 */
	public final void getFrameBounds(Rect r, int i) {
		frameBounds(i);
		r.x = x + bounds[0];
		r.y = y + bounds[1];
		r.width = bounds[2] - bounds[0];
		r.height = bounds[3] - bounds[1];
	}

	/**
	 * Puts the rectangle of every tile of frame i of the group, at the panel's position, into
	 * frameRects, and their number into frameCount.
	 */
	public final void loadFrame(int i) {
		frameCount = 0;
		if (!hasFrame(i)) return;
		int n = GameScreen.frameTileCounts[group][i];
		if (frameRects.length < n) {
			Rect[] rects = new Rect[n];
			System.arraycopy(frameRects, 0, rects, 0, frameRects.length);
			for (int k = frameRects.length; k < n; k++) rects[k] = new Rect();
			frameRects = rects;
		}
		for (int j = 0; j < n; j++) {
			int size = tileSize(GameScreen.frameTileIds[group][i][j]);
			if (size == -1) continue;
			int packed = GameScreen.frameTileOffsets[group][i][j];
			Rect r = frameRects[frameCount++];
			r.x = x + (packed >> 16);
			r.y = y + (short) packed;
			r.width = size >>> 16;
			r.height = size & 0xffff;
		}
	}

	public final void paint(Graphics g) {
		if (!visible) return;
		int f = currentFrame();
		if (!hasFrame(f)) return;
		for (int j = 0; j < GameScreen.frameTileCounts[group][f]; j++) {
			int id = GameScreen.frameTileIds[group][f][j];
			int packed = GameScreen.frameTileOffsets[group][f][j];
			int px = x + (packed >> 16);
			int py = y + (short) packed;
			if (id >= 0 && id < FIRST_RECT_ID) {
				GameScreen sprite = GameScreen.getSprite(id);
				if (sprite != null) sprite.draw(g, px, py, GameScreen.actionTransforms[id]);
			} else if (id >= FIRST_RECT_ID && id <= LAST_RECT_ID && GameScreen.getTileFlag(id) != 0) {
				int size = GameScreen.getPackedSize(id);
				g.setColor(GameScreen.pointColors[id - FIRST_RECT_ID]);
				g.fillRect(px, py, size >>> 16, size & 0xffff);
			}
		}
	}
}
