/**
 * A plain mutable point. Some callers keep 10-bit fixed-point values in it.
 */
final class Point {
	public int x;
	public int y;

	public final void reset() {
		x = 0;
		y = 0;
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
