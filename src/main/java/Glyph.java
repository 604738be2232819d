/**
 * Holds one loaded string as a char array, its length and points.
 */
public final class Glyph  {

	public Glyph() { }

	public char[] chars;
	public int points;
	public int length;
}
