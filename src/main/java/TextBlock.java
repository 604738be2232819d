/*
 * Wraps a char array to a width and shows it either one page at a time or as a scrolling window
 * with bobbing up and down arrows. setText wraps and sizes the block, update reveals pages or
 * scrolls on keys and moves the arrows, and paint draws the rows from pageStart. In paged mode a
 * page is either hidden, with revealedChars at 0, or fully shown. A key press first shows the page
 * and then moves to the next one. init must run before setText because it sets the font and the
 * paging mode.
 */
import javax.microedition.lcdui.Graphics;

final class TextBlock  {
	public boolean visible = true;

	private int x;
	private int y;
	private int width;
	private int height;

	private TextFont font;
	private char[][] lines;
	private char[] text;
	/**
	 * Rows shown at once; when the text fits this equals the wrapped row count.
	 */
	private int linesPerPage;
	private int charsPerPage;
	/**
	 * Budget of characters drawn across the page's rows in paged mode.
	 */
	private int revealedChars;
	private boolean paged;
	private boolean active;
	/**
	 * First wrapped row shown; moves by a page in paged mode and by one row when scrolling.
	 */
	private int pageStart;
	private boolean needsLayout = true;
	/**
	 * 0xFFFFFFFF means paint draws no background fill.
	 */
	private int highlightColor = 0xFFFFFFFF;
	private Sprite upArrow = new Sprite();
	private Sprite downArrow = new Sprite();
	private int arrowPhase;

	private static char[] lineBuffer = new char[256];
	private static char[] charBuffer = new char[256];

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getLinesPerPage() {
		return linesPerPage;
	}

	public final void copyBoundsTo(Rect rect) {
		rect.x = x;
		rect.y = y;
		rect.width = width;
		rect.height = height;
	}

	/**
	 * Space kept for one arrow, one and a half arrow heights.
	 */
	private int getScrollStep() {
		return upArrow.height * 3 / 2;
	}

	public TextBlock() {
		visible = true;
	}

	public final void setPosition(int i, int j) {
		x = i;
		y = j;
		layout();
	}

	public final void init(TextFont textfont, GameScreen gameimage, GameScreen gameimage1, boolean flag) {
		font = textfont;
		active = true;
		linesPerPage = 0;
		revealedChars = 0;
		paged = flag;
		arrowPhase = 0;
		upArrow.setImage(gameimage, 0, 0);
		downArrow.setImage(gameimage1, 0, 0);
		upArrow.visible = false;
		downArrow.visible = false;
	}

	public final void setText(char[] achar, int i, int j) {
		// 1600 marks the page as fully revealed
		revealedChars = paged ? 0 : 1600;
		pageStart = 0;
		needsLayout = true;
		text = achar;
		lines = font.wrapLines((new StringBuffer()).append(text).toString(), i);
		int k = GameScreen.countLines(lines) * font.lineHeight;
		// Text taller than a nonzero limit j is cut to whole rows after scrolling text keeps two
		// scroll steps for arrows: j 50, row 12, paged gives (50 + 1) / 12 = 4 rows, height 48.
		if(j != 0 && k > j) {
			int l = 0;
			if(!paged) {
				l = getScrollStep() << 1;
			}
			int i1 = j - l;
			i1++;
			linesPerPage = i1 / font.lineHeight;
			height = l + linesPerPage * font.lineHeight;
			l = 0;
		} else {
			linesPerPage = GameScreen.countLines(lines);
			height = k;
		}
		width = i;
		layout();
		k = 0;
		for(int j1 = 0; j1 < linesPerPage; j1++) {
			k += GameScreen.lineLength(pageStart + j1, lines);
		}

		// Shows the first page at once unless it has no characters, in which case paged text moves
		// on to its next page.
		if(revealedChars < k) {
			revealedChars = 1600;
		} else {
			if(paged && pageStart + linesPerPage < GameScreen.countLines(lines)) {
				pageStart += linesPerPage;
				revealedChars = 0;
			}
			k = 0;
		}
	}

	private void layout() {
		int i = 0;
		if(needsLayout) {
			GameScreen.sine(arrowPhase);

			Math.abs(i);
		}
		if(paged  || linesPerPage == GameScreen.countLines(lines)) {
			upArrow.visible = false;
			downArrow.visible = false;
			return;
		}
		// The arrows appear only in scrolling mode when rows are hidden above or below, and each
		// bobs inward by an offset taken from the sine of arrowPhase.
		int cy = Math.abs(upArrow.height / 2 * GameScreen.sine(arrowPhase));

		if(pageStart == 0) {
			upArrow.visible = false;
		} else {
			upArrow.visible = visible;
			upArrow.setPosition(x + (width - upArrow.getWidth()) / 2, y + GameScreen.fromFixed(cy));
		}
		if(pageStart + linesPerPage >= GameScreen.countLines(lines)) {
			downArrow.visible = false; return;
		} else {
			downArrow.visible = visible;
			downArrow.setPosition(x + (width - downArrow.getWidth()) / 2, y + height - GameScreen.fromFixed(cy));
		}
	}

	public final void paint(Graphics g) {
		if(text != null && visible) {

			if(highlightColor != 0xFFFFFFFF) {
				g.setColor(highlightColor);
				g.fillRect(x, y, width, height);
			}
		int i = y;
		// Scrolling text with hidden rows starts one scroll step down, below the up arrow's space.
		if(!paged && linesPerPage < GameScreen.countLines(lines)) {
			i += getScrollStep();
		}
		int j = revealedChars;

			for(int l = pageStart; l < Math.min(pageStart + linesPerPage, GameScreen.countLines(lines)); l++) {
				GameScreen.copyRow(l, lineBuffer, lines);
				int k = 0;
				if(!paged) {
				k = GameScreen.lineLength(l, lines);
				} else {
					int i1 = GameScreen.lineLength(l, lines);
					// Each row draws what is left of the revealed budget and uses it up, so 0
					// draws nothing and the large revealed value draws the whole page.
					k = Math.min(j, i1);
					j -= i1 <= j ? i1 : j;
				}

				font.drawChars(g, lineBuffer, 0, k, x, i, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);
				i += font.lineHeight;
			}


		}
		upArrow.paint(g);
		downArrow.paint(g);
	}

	public final void update(int i) {
		upArrow.visible = visible;
		downArrow.visible = visible;
		if(text == null) {
			return;
		}
		upArrow.update(i);
		downArrow.update(i);
		arrowPhase += GameScreen.fromFixed(i * 200);
		layout();

		// Shows a page whose revealedChars was reset to 0, or skips past an empty page.
		if(paged && revealedChars < 1600) {
			int j = 0;

			for(int l = 0; l < linesPerPage; l++) {
				 j += GameScreen.lineLength(pageStart + l, lines);
			}

			if(revealedChars < j) {
				revealedChars = 1600;
			} else if(pageStart + linesPerPage < GameScreen.countLines(lines)) {
				pageStart += linesPerPage;
				revealedChars = 0;
			}
		}

		if(active) {
			if(paged) {
				// A press on a hidden page reveals it, and a press on a shown page moves to the
				// next one, which the next update reveals; on the last page it does nothing.
				if(GameScreen.isKeyHeld(0x1000000)) {
					int k = 0;

					for(int i2 = 0; i2 < linesPerPage; i2++) {
						k += GameScreen.lineLength(pageStart + i2, lines);
					}

					if(revealedChars < k) {
						revealedChars = 1600;
						return;
					}


					if(pageStart + linesPerPage < GameScreen.countLines(lines)) {
						pageStart += linesPerPage;
						revealedChars = 0;
					}
				}
				return;
			}

			// Scrolling moves one row per held key, kept within the last start row l1 by
			// GameScreen.clamp.
			if(linesPerPage < GameScreen.countLines(lines)) {
				int l1 = GameScreen.countLines(lines) - linesPerPage;

				if(GameScreen.isKeyHeld(128)) {
					pageStart++;
				} else if(GameScreen.isKeyHeld(256)) {
					pageStart--;
				}

				pageStart = GameScreen.clamp(pageStart, l1);
			}
		}
	}

	public final void setVisible(boolean flag) {
		visible = flag;
		upArrow.visible = visible && !paged;
		downArrow.visible = visible && !paged;
	}

	/**
	 * Stores the pixel width of the widest wrapped row, which DialogView.adjustLayout uses to
	 * shrink its box.
	 */
	public final void measureWidth() {
		int i = 0;
		int j = 0;

		for(int k = 0; k < GameScreen.countLines(lines); k++) {
			int l = GameScreen.copyRow(k, charBuffer, lines);

			if((j = font.substringWidth((new StringBuffer()).append(charBuffer).toString(), 0, l)) > i) {
				i = j;
			}
		}

		if(i != width) {
			width = i;
		}
	}

	public final boolean isPageComplete() {
		// Scrolling text always counts as complete; paged text only once the last page is shown.
		if(!paged) return true;
		int i = 0;
		for(int j=linesPerPage-1; j >= 0; j--)
		 i += GameScreen.lineLength(pageStart + j, lines);

		if(revealedChars >= i && pageStart + linesPerPage >= GameScreen.countLines(lines)) return true;
		return false;
	}
}
