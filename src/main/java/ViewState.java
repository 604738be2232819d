/**
 * Groups a text area, points area, small-font caption, text length and a strip effect.
 */
final class ViewState {
	public Rect textArea;
	public Rect pointsArea;
	public TextLine caption;
	public int textLength;
	public Effect strip;

	public ViewState() {
		textArea = new Rect();
		pointsArea = new Rect();
		caption = new TextLine(GameScreen.smallFont);
		strip = new Effect();
	}
}
