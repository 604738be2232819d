final class ViewState {
	public Rect outer;
	public Rect inner;
	public TextLine caption;
	public int selected;
	public Effect strip;

	public ViewState() {
		outer = new Rect();
		inner = new Rect();
		caption = new TextLine(GameScreen.smallFont);
		strip = new Effect();
	}
}
