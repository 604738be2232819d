final class ScreenState {
	public Panel stats;
	public TextLine title;
	public Effect upperStrip;
	public Effect lowerStrip;
	public boolean isActive;

	public ScreenState() {
		stats = new Panel();
		title = new TextLine(GameScreen.smallFont);
		upperStrip = new Effect();
		lowerStrip = new Effect();
	}
}
