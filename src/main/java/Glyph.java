public final class Glyph  {

	public Glyph() { }

	public char[] chars;
	public int style;
	public int length;
}
