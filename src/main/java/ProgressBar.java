import javax.microedition.lcdui.Graphics;

/**
 * A framed box: the frame of a message box and of a list. The frame image is a 3 x 3 grid of
 * square cells, each a third of the image width: corners in the corner cells, edges in the edge
 * cells (repeated along each side); the centre cell is not used, the inside is filled with the
 * fill colour. The cell size is the border thickness that callers read through border.
 */
final class ProgressBar {
	/**
	 * The frame thickness, which callers also use as the inner padding of the box.
	 */
	static final class Border {
		private int size;

		public final int getSize() {
			return size;
		}
	}

	public int x;
	public int y;
	public int width;
	public int height;
	public Border border = new Border();

	private GameScreen frame;
	private int fillColor;
	/** Height the box is drawn with; follows height except while setShownHeight animates it. */
	private int shownHeight;
	/** The clip paint started with, restored around every cell. */
	private int clipX, clipY, clipW, clipH;

	public final void setup(GameScreen frameImage, int color) {
		frame = frameImage;
		fillColor = color;
		border.size = frameImage == null ? 0 : frameImage.getWidth() / 3;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setSize(int w, int h) {
		width = w;
		height = h;
		shownHeight = h;
	}

	public final void setWidth(int w) {
		width = w;
	}

	public final void setHeight(int h) {
		height = h;
		shownHeight = h;
	}

	/**
	 * Draws the box offset pixels tall from its top edge, for an animated opening or closing;
	 * setSize and setHeight go back to the full height.
	 */
	public final void setShownHeight(int height) {
		shownHeight = height < 0 ? 0 : height;
	}

	public final void paint(Graphics g) {
		int b = border.size;
		int h = shownHeight;
		if (width <= 0 || h <= 0) return;
		g.setColor(fillColor);
		g.fillRect(x + b, y + b, width - 2 * b, h - 2 * b);
		if (frame == null || b <= 0) return;
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
		int right = x + width - b;
		int bottom = y + h - b;
		for (int tx = x + b; tx < right; tx += b) {
			drawCell(g, 1, 0, tx, y, Math.min(b, right - tx), b);
			drawCell(g, 1, 2, tx, bottom, Math.min(b, right - tx), b);
		}
		for (int ty = y + b; ty < bottom; ty += b) {
			drawCell(g, 0, 1, x, ty, b, Math.min(b, bottom - ty));
			drawCell(g, 2, 1, right, ty, b, Math.min(b, bottom - ty));
		}
		drawCell(g, 0, 0, x, y, b, b);
		drawCell(g, 2, 0, right, y, b, b);
		drawCell(g, 0, 2, x, bottom, b, b);
		drawCell(g, 2, 2, right, bottom, b, b);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Draws the w x h top-left part of cell (col, row) at (dx, dy), clipped to that area inside
	 * the clip the box started with.
	 */
	private void drawCell(Graphics g, int col, int row, int dx, int dy, int w, int h) {
		int b = border.size;
		g.setClip(clipX, clipY, clipW, clipH);
		g.clipRect(dx, dy, w, h);
		frame.draw(g, dx - col * b, dy - row * b);
	}
}
