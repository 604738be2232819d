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
	private int linesPerPage;
	private int charsPerPage;
	private int maxCharsPerLine;
	private boolean wrap;
	private boolean active;
	private int pageStart;
	private boolean needsLayout = true;
	private int highlightColor = 0xFFFFFFFF;
	private Sprite upperCursor = new Sprite();
	private Sprite lowerCursor = new Sprite();
	private int scrollOffset;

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

	private int getScrollStep() {
		return upperCursor.height * 3 / 2;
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
		maxCharsPerLine = 0;
		wrap = flag;
		scrollOffset = 0;
		upperCursor.setImage(gameimage, 0, 0);
		lowerCursor.setImage(gameimage1, 0, 0);
		upperCursor.visible = false;
		lowerCursor.visible = false;
	}

	public final void setText(char[] achar, int i, int j) {
		// 1600 marks the page as fully revealed
		maxCharsPerLine = wrap ? 0 : 1600;
		pageStart = 0;
		needsLayout = true;
		text = achar;
		lines = font.wrapLines((new StringBuffer()).append(text).toString(), i);
		int k = GameScreen.columnCount(lines) * font.lineHeight;
		if(j != 0 && k > j) {
			int l = 0;
			if(!wrap) {
				l = getScrollStep() << 1;
			}
			int i1 = j - l;
			i1++;
			linesPerPage = i1 / font.lineHeight;
			height = l + linesPerPage * font.lineHeight;
			l = 0;
		} else {
			linesPerPage = GameScreen.columnCount(lines);
			height = k;
		}
		width = i;
		layout();
		k = 0;
		for(int j1 = 0; j1 < linesPerPage; j1++) {
			k += GameScreen.charAt(pageStart + j1, lines);
		}

		if(maxCharsPerLine < k) {
			maxCharsPerLine = 1600;
		} else {
			if(wrap && pageStart + linesPerPage < GameScreen.columnCount(lines)) {
				pageStart += linesPerPage;
				maxCharsPerLine = 0;
			}
			k = 0;
		}
	}

	private void layout() {
		int i = 0;
		if(needsLayout) {
			GameScreen.sine(scrollOffset);

			Math.abs(i);
		}
		if(wrap  || linesPerPage == GameScreen.columnCount(lines)) {
			upperCursor.visible = false;
			lowerCursor.visible = false;
			return;
		}
		int cy = Math.abs(upperCursor.height / 2 * GameScreen.sine(scrollOffset));

		if(pageStart == 0) {
			upperCursor.visible = false;
		} else {
			upperCursor.visible = visible;
			upperCursor.setPosition(x + (width - upperCursor.getWidth()) / 2, y + GameScreen.fromFixed(cy));
		}
		if(pageStart + linesPerPage >= GameScreen.columnCount(lines)) {
			lowerCursor.visible = false; return;
		} else {
			lowerCursor.visible = visible;
			lowerCursor.setPosition(x + (width - lowerCursor.getWidth()) / 2, y + height - GameScreen.fromFixed(cy));
		}
	}

	public final void paint(Graphics g) {
		if(text != null && visible) {

			if(highlightColor != 0xFFFFFFFF) {
				g.setColor(highlightColor);
				g.fillRect(x, y, width, height);
			}
		int i = y;
		if(!wrap && linesPerPage < GameScreen.columnCount(lines)) {
			i += getScrollStep();
		}
		int j = maxCharsPerLine;

			for(int l = pageStart; l < Math.min(pageStart + linesPerPage, GameScreen.columnCount(lines)); l++) {
				GameScreen.copyRow(l, lineBuffer, lines);
				int k = 0;
				if(!wrap) {
				k = GameScreen.charAt(l, lines);
				} else {
					int i1 = GameScreen.charAt(l, lines);
					k = Math.min(j, i1);
					j -= i1 <= j ? i1 : j;
				}

				font.drawChars(g, lineBuffer, 0, k, x, i, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
				i += font.lineHeight;
			}


		}
		upperCursor.paint(g);
		lowerCursor.paint(g);
	}

	public final void update(int i) {
		upperCursor.visible = visible;
		lowerCursor.visible = visible;
		if(text == null) {
			return;
		}
		upperCursor.update(i);
		lowerCursor.update(i);
		scrollOffset += GameScreen.fromFixed(i * 200);
		layout();

		if(wrap && maxCharsPerLine < 1600) {
			int j = 0;

			for(int l = 0; l < linesPerPage; l++) {
				 j += GameScreen.charAt(pageStart + l, lines);
			}

			if(maxCharsPerLine < j) {
				maxCharsPerLine = 1600;
			} else if(pageStart + linesPerPage < GameScreen.columnCount(lines)) {
				pageStart += linesPerPage;
				maxCharsPerLine = 0;
			}
		}

		if(active) {
			if(wrap) {
				if(GameScreen.isKeyHeld(0x1000000)) {
					int k = 0;

					for(int i2 = 0; i2 < linesPerPage; i2++) {
						k += GameScreen.charAt(pageStart + i2, lines);
					}

					if(maxCharsPerLine < k) {
						maxCharsPerLine = 1600;
						return;
					}


					if(pageStart + linesPerPage < GameScreen.columnCount(lines)) {
						pageStart += linesPerPage;
						maxCharsPerLine = 0;
					}
				}
				return;
			}

			if(linesPerPage < GameScreen.columnCount(lines)) {
				int l1 = GameScreen.columnCount(lines) - linesPerPage;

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
		upperCursor.visible = visible && !wrap;
		lowerCursor.visible = visible && !wrap;
	}

	public final void measureWidth() {
		int i = 0;
		int j = 0;

		for(int k = 0; k < GameScreen.columnCount(lines); k++) {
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
		if(!wrap) return true;
		int i = 0;
		for(int j=linesPerPage-1; j >= 0; j--)
		 i += GameScreen.charAt(pageStart + j, lines);

		if(maxCharsPerLine >= i && pageStart + linesPerPage >= GameScreen.columnCount(lines)) return true;
		return false;
	}
}
