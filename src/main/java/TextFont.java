/*
 * Font resource layout (setBounds(imageId, metricsId)); the game loads it from /2 records 0x171
 * (image) and 0x167 (metrics):
 *
 *   image   : a PNG strip of glyph cells stacked from top to bottom, each lineHeight pixels tall;
 *             glyph k occupies rows k * lineHeight .. k * lineHeight + lineHeight - 1 and columns
 *             0 .. width(k) - 1 (left-aligned in its cell).
 *   metrics : u8  lineHeight      height of a text line and of every glyph cell, in px
 *             u8  spacing         px left empty after every glyph
 *             u16 count           number of glyphs
 *             count x { u16 char; u8 width }   glyph k, in image order
 *
 * A character the table does not hold is drawn as '?' when the table holds '?', otherwise it is
 * skipped.
 */
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Measures, wraps and draws text, either with a bitmap font loaded by setBounds or with a MIDP
 * font (set font, color and lineHeight).
 */
final class TextFont {
	/** Height of a text line in px. */
	public int lineHeight;
	/** System font to draw with; null for a bitmap font. */
	public Font font;
	/** Text colour of a system font. */
	public int color;

	private GameScreen glyphs;
	private int spacing;
	private char[] glyphChars;
	private byte[] glyphWidths;
	/** Glyph index of each character below 256, -1 when the font has none. */
	private short[] latinIndex;
	private int fallbackIndex = -1;

	/**
	 * Loads the bitmap font: imageId is the glyph strip, metricsId its metrics (see the layout at
	 * the top of this file).
	 */
	public final void setBounds(int imageId, int metricsId) {
		int count = 0;
		try {
			DataInputStream in = GameScreen.openResource(metricsId);
			lineHeight = in.readUnsignedByte();
			spacing = in.readUnsignedByte();
			count = in.readUnsignedShort();
			glyphChars = new char[count];
			glyphWidths = new byte[count];
			for (int k = 0; k < count; k++) {
				glyphChars[k] = in.readChar();
				glyphWidths[k] = (byte) in.readUnsignedByte();
			}
			in.close();
		} catch (IOException e) {
		}
		glyphs = new GameScreen(GameScreen.loadResource(imageId));
		latinIndex = new short[256];
		for (int c = 0; c < 256; c++) latinIndex[c] = -1;
		for (int k = count - 1; k >= 0; k--) {
			if (glyphChars[k] < 256) latinIndex[glyphChars[k]] = (short) k;
		}
		fallbackIndex = latinIndex['?'];
	}

	private boolean isBitmap() {
		return font == null && glyphChars != null;
	}

	private Font systemFont() {
		return font != null ? font : Font.getDefaultFont();
	}

	/**
	 * Glyph index drawn for c, or -1 for none.
	 */
	private int glyphIndex(char c) {
		if (c == '\n') return -1;
		int k = -1;
		if (c < 256) {
			k = latinIndex[c];
		} else {
			for (int i = 0; i < glyphChars.length; i++) {
				if (glyphChars[i] == c) {
					k = i;
					break;
				}
			}
		}
		return k == -1 ? fallbackIndex : k;
	}

	private int measureChar(char c) {
		if (!isBitmap()) return c == '\n' ? 0 : systemFont().charWidth(c);
		int k = glyphIndex(c);
		return k == -1 ? 0 : (glyphWidths[k] & 0xff) + spacing;
	}

	public final int charsWidth(char[] s, int off, int len) {
		if (len <= 0) return 0;
		if (!isBitmap()) return systemFont().charsWidth(s, off, len);
		int w = 0;
		for (int i = off; i < off + len; i++) w += measureChar(s[i]);
		return w;
	}

	public final int textWidth(char[] s) {
		return charsWidth(s, 0, s.length);
	}

	public final int stringWidth(String s) {
		return charsWidth(s.toCharArray(), 0, s.length());
	}

	public final int substringWidth(String s, int off, int len) {
		return charsWidth(s.toCharArray(), off, len);
	}

	public final void drawString(Graphics g, String s, int x, int y) {
		char[] c = s.toCharArray();
		drawChars(g, c, 0, c.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);
	}

	public final void drawChars(Graphics g, char[] s, int x, int y, int anchor) {
		drawChars(g, s, 0, s.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
	}

	/**
	 * Draws len chars of s from off, placed by anchor (Graphics constants; 0 means TOP | LEFT)
	 * and clipped to the given rectangle inside the current clip, which is restored afterwards.
	 */
	public final void drawChars(Graphics g, char[] s, int off, int len, int x, int y,
			int clipX, int clipY, int clipW, int clipH, int anchor) {
		if (len <= 0) return;
		if ((anchor & Graphics.RIGHT) != 0) x -= charsWidth(s, off, len);
		else if ((anchor & Graphics.HCENTER) != 0) x -= charsWidth(s, off, len) / 2;
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) y -= lineHeight;
		else if ((anchor & Graphics.VCENTER) != 0) y -= lineHeight / 2;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(clipX, clipY, clipW, clipH);
		if (!isBitmap()) {
			g.setFont(systemFont());
			g.setColor(color);
			g.drawChars(s, off, len, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			for (int i = off; i < off + len; i++) {
				int k = glyphIndex(s[i]);
				if (k == -1) continue;
				int w = glyphWidths[k] & 0xff;
				if (w > 0) glyphs.drawRows(g, k * lineHeight, w, lineHeight, x, y);
				x += w + spacing;
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Word-wraps text into lines no wider than width (0 or less: break only at '\n'). Returns
	 * {chars, line starts, line lengths}; the chars of line i are chars[starts[i]] ..
	 * chars[starts[i] + lengths[i] - 1]. Lines break at '\n' and after the last space that fits;
	 * the space or '\n' at a break belongs to no line. A word wider than width is cut where it
	 * stops fitting. Empty text gives one empty line.
	 */
	public final char[][] wrapLines(String text, int width) {
		char[] c = text.toCharArray();
		char[] starts = new char[c.length + 1];
		char[] lengths = new char[c.length + 1];
		int lines = 0;
		int start = 0;
		while (true) {
			int end = start;
			int lastSpace = -1;
			int w = 0;
			while (end < c.length && c[end] != '\n') {
				int cw = measureChar(c[end]);
				if (width > 0 && w + cw > width && end > start) break;
				if (c[end] == ' ') lastSpace = end;
				w += cw;
				end++;
			}
			int next;
			if (end >= c.length || c[end] == '\n' || c[end] == ' ') {
				next = end + 1;
			} else if (lastSpace > start) {
				end = lastSpace;
				next = lastSpace + 1;
			} else {
				next = end;
			}
			starts[lines] = (char) start;
			lengths[lines] = (char) (end - start);
			lines++;
			if (next > c.length) break;
			start = next;
		}
		char[] s = new char[lines];
		char[] l = new char[lines];
		System.arraycopy(starts, 0, s, 0, lines);
		System.arraycopy(lengths, 0, l, 0, lines);
		return new char[][] {c, s, l};
	}
}
