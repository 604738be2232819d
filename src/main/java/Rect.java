/**
 * A plain mutable rectangle: x and y are the top-left corner. Callers read and write the four
 * fields directly and call reset() before a rectangle is filled again.
 */
final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public final void reset() {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}

	public final int getCenterX() {
		return x + width / 2;
	}

	public final int getWidth() {
		return width;
	}

	/**
	 * The right edge, x + width.
	 */
	public final int right() {
		return x + width;
	}

	public final void setFrom(Rect r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	/**
	 * Grows the rectangle by d on every side; a negative d shrinks it.
	 */
	public final void inflate(int d) {
		x -= d;
		y -= d;
		width += d << 1;
		height += d << 1;
	}

	/**
	 * Enlarges this rectangle to cover r as well. An empty rectangle (no width or no height) takes
	 * r's bounds, and an empty r changes nothing.
	 */
	public final void union(Rect r) {
		if (r.width <= 0 || r.height <= 0) return;
		if (width <= 0 || height <= 0) {
			setFrom(r);
			return;
		}
		int right = Math.max(x + width, r.x + r.width);
		int bottom = Math.max(y + height, r.y + r.height);
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = right - x;
		height = bottom - y;
	}
}
