import javax.microedition.lcdui.Graphics;

/**
 * A contestant figure made of three stacked parts, drawn from the sprites of the loaded animation
 * groups. Its position (x, y) is the middle of its feet.
 *
 * Part slot 0 is the lowest, slot 2 the top one (the face); each part is centred on x and sits on
 * the part below it. Part slot s shows the sprite of action id look + shade, and the face adds
 * the pose to that: 0 neutral, 1 pleased, 2 disappointed.
 */
final class Actor {
	private static final int PARTS = 3;
	private static final int FACE = 2;
	/** Action ids at and above this are not sprites. */
	private static final int SPRITE_IDS = 76;

	private int x;
	private int y;
	private boolean visible = true;
	private int pose;
	private byte[] looks = new byte[PARTS];
	private byte[] shades = new byte[PARTS];

	/** Prepared layout: sprite, offset from the feet and size of each part, and the figure size. */
	private GameScreen[] partImages = new GameScreen[PARTS];
	private int[] partIds = new int[PARTS];
	private int[] partX = new int[PARTS];
	private int[] partY = new int[PARTS];
	private int width;
	private int height;

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Chooses the look and shade of part slot (0 to 2).
	 */
	public final void setPart(int slot, byte look, byte shade) {
		looks[slot] = look;
		shades[slot] = shade;
		prepare();
	}

	/**
	 * Chooses the pose: 0 neutral, 1 pleased, 2 disappointed.
	 */
	public final void setFrame(int pose) {
		this.pose = pose;
		prepare();
	}

	/**
	 * Called only with false: a figure is never highlighted.
	 */
	public final void setHighlighted(boolean highlighted) {
	}

	/**
	 * Back on stage: visible, neutral pose.
	 */
	public final void reset() {
		visible = true;
		setFrame(0);
	}

	/**
	 * Off stage: hidden, neutral pose.
	 */
	public final void resetHidden() {
		reset();
		visible = false;
	}

	/**
	 * Lays the parts out from their sprites. Parts whose sprites are not loaded take no room;
	 * paint lays the figure out again when a part's sprite is loaded or released.
	 */
	public final void prepare() {
		width = 0;
		height = 0;
		for (int s = 0; s < PARTS; s++) {
			int id = looks[s] + shades[s] + (s == FACE ? pose : 0);
			partIds[s] = id;
			partImages[s] = id >= 0 && id < SPRITE_IDS ? GameScreen.getSprite(id) : null;
			if (partImages[s] == null) {
				partX[s] = 0;
				partY[s] = -height;
				continue;
			}
			int size = GameScreen.getPackedSize(id);
			int w = size >>> 16;
			int h = size & 0xffff;
			height += h;
			partX[s] = -w / 2;
			partY[s] = -height;
			if (w > width) width = w;
		}
	}

	/**
	 * A figure does not move by itself.
	 */
	public final void update(int dt) {
	}

	/**
	 * Fills r with the figure's bounds: on screen when absolute is set, else relative to the
	 * feet.
	 */
	public final void copyBoundsTo(Rect r, boolean absolute) {
		prepare();
		r.x = (absolute ? x : 0) - width / 2;
		r.y = (absolute ? y : 0) - height;
		r.width = width;
		r.height = height;
	}

	public final void paint(Graphics g) {
		if (!visible) return;
		for (int s = 0; s < PARTS; s++) {
			GameScreen img = partIds[s] >= 0 && partIds[s] < SPRITE_IDS ? GameScreen.getSprite(partIds[s]) : null;
			if (img != partImages[s]) {
				prepare();
				break;
			}
		}
		for (int s = 0; s < PARTS; s++) {
			if (partImages[s] != null) {
				partImages[s].draw(g, x + partX[s], y + partY[s], GameScreen.actionTransforms[partIds[s]]);
			}
		}
	}
}
