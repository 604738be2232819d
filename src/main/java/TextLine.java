/*
 * Holds one line of text in a fixed 256-char buffer with a position and draws it, followed by a
 * bracketed point count when points is positive and GameScreen.showAnswerPoints is set. truncate
 * fits the line to a pixel width with an ellipsis and caps later setLength calls at that length.
 */
import javax.microedition.lcdui.Graphics;

final class TextLine {
	public boolean visible;
	public int length;

	public TextFont font;
	protected int posX;
	protected int posY;
	private int maxLength;
	public char[] buffer = new char[256];
	private int points = 0;

	private static final char[] SPACES = {
		' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
	public static final char[] ELLIPSIS = {
		'\u2026' };

	public TextLine(TextFont font1) {
		visible = true;
		font = font1;
		reset();
	}

	/**
	 * Puts spaces in the first nine cells; length -1 means no text is set and maxLength -1 means
	 * no cap.
	 */
	public final void reset() {
		System.arraycopy(SPACES, 0, buffer, 0, SPACES.length);
		length = -1;
		maxLength = -1;
		visible = true;
	}

	public final void paint(Graphics g) {
		if(!visible) return;
		font.drawChars(g, buffer, 0, length, posX, posY, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);
		if(points > 0 && GameScreen.showAnswerPoints) {
			font.drawString(g, (new StringBuffer()).append(" (").append(points).append(")").toString(), posX + measureWidth(), posY);
		}
	}

	/**
	 * chars must fit the 256-char buffer or arraycopy throws; null gives an empty line.
	 */
	public final void setChars(char[] chars) {
		if(chars != null) {
			length = chars.length;
			System.arraycopy(chars, 0, buffer, 0, length); return;
		} else {
			length = 0; return;
		}
	}

	/**
	 * Clamped to the buffer size and to the cap left by truncate.
	 */
	public final void setLength(int i) {
		i = Math.min(i, buffer.length);
		if(maxLength > 0 & i > maxLength) {
			i = maxLength;
		}
		length = i;
	}

	final int getLength() {
		return length;
	}

	public final char[] getBuffer() {
		return buffer;
	}

	public final int measureWidth() {
		return font.charsWidth(buffer, 0, length);
	}

	public final int getFontHeight() {
		return font.lineHeight;
	}

	/**
	 * Keeps the longest prefix that fits with an ellipsis after it: limit 50 with a 6 pixel
	 * ellipsis leaves 44, and if 7 of 12 chars fit the line becomes those 7 plus the ellipsis,
	 * length 8. A line that already fits is kept as is but capped.
	 */
	public final void truncate(int limit, boolean end) {
		int fitWidth  = limit - font.textWidth(ELLIPSIS);
		int fitLength = 0;
		for(int i = 0; i < length; i++) {
			if(font.charsWidth(buffer, 0, i + 1) > fitWidth)
				break;
			fitLength = i + 1;
		}
		if(fitLength < length) {
			length = fitLength;
			System.arraycopy(ELLIPSIS, 0, buffer, length, ELLIPSIS.length);
			length = length+ELLIPSIS.length;
		}
		maxLength = length;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}

	public final void setPoints(int value) {
		this.points = value;
	}
}
