import javax.microedition.lcdui.Graphics;

/**
 * A number drawn with digit images: the board score, the points and number strips of the answer
 * buttons, the bonus-round timer and points.
 *
 * The attached image is a grid of digit cells: each row holds the ten digits 0 to 9 from left to
 * right, each a tenth of the image width, and each row (one style of the digits) is height pixels
 * tall. attach takes the whole image height as one row; callers whose image holds several styles
 * set height to the row height afterwards and pick the row with setStyle.
 */
final class Effect {
	public int x;
	public int y;
	/** Height of one row of digits, which is the height of the drawn number. */
	public int height;
	public boolean visible = true;
	/** The number shown. */
	public int value;
	/** Set by the owner once start has run. */
	public boolean started;
	/** Set by the owners and not read: the number is drawn whole and steady. */
	public boolean blinking;
	public int highlightIndex = -1;
	public boolean collected;

	private GameScreen digits;
	private int style;
	private static char[] text = new char[11];

	public final void attach(GameScreen img) {
		digits = img;
		height = img == null ? 0 : img.getHeight();
	}

	public final void setValue(int v) {
		value = v;
	}

	/**
	 * Draws the digits from row s of the image.
	 */
	public final void setStyle(int s) {
		style = s;
	}

	/**
	 * Back to a visible 0. The image, its row height and the style stay.
	 */
	public final void reset() {
		value = 0;
		visible = true;
	}

	/**
	 * Shows the number.
	 */
	public final void start() {
		visible = true;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getWidth() {
		return digits == null ? 0 : format() * (digits.getWidth() / 10);
	}

	/**
	 * Writes the decimal digits of value (without a sign) to the end of text and returns how
	 * many there are.
	 */
	private int format() {
		int v = Math.abs(value);
		int n = 0;
		do {
			text[text.length - 1 - n] = (char) ('0' + v % 10);
			v /= 10;
			n++;
		} while (v > 0);
		return n;
	}

	public final void paint(Graphics g) {
		if (!visible || digits == null) return;
		int n = format();
		int w = digits.getWidth() / 10;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		for (int k = 0; k < n; k++) {
			int d = text[text.length - n + k] - '0';
			int dx = x + k * w;
			g.setClip(cx, cy, cw, ch);
			g.clipRect(dx, y, w, height);
			digits.draw(g, dx - d * w, y - style * height);
		}
		g.setClip(cx, cy, cw, ch);
	}
}
