/**
 * Groups one screen's panel, small-font title, upper and lower strip effects, and an active flag.
 */
final class ScreenState {
	public Panel panel;
	public TextLine title;
	public Effect upperStrip;
	public Effect lowerStrip;
	public boolean isActive;

	public ScreenState() {
		panel = new Panel();
		title = new TextLine(GameScreen.smallFont);
		upperStrip = new Effect();
		lowerStrip = new Effect();
	}
}
