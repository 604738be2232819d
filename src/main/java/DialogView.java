import javax.microedition.lcdui.Graphics;

public final class DialogView {
	private static final int DOUBLE_TAP_MS = 100;
	private static final int RETURN_RESET_MS = 250;

	public boolean enabled;

	private boolean needsReset;
	private boolean hasSecondPanel;
	private boolean isPaused;

	private int lastPos;
	private int selectedIndex;
	private int scrollX;
	private int scrollY;

	private Point timer = new Point();
	private ProgressBar scroller = new ProgressBar();
	private TextBlock textBlock = new TextBlock();
	private Sprite cursorA = new Sprite();
	private Sprite cursorB;
	private TextLine lines[];
	private Tween tweensA[] = new Tween[3];
	private Tween tweensB[] = new Tween[4];

	private static Rect scratchRect = new Rect();

	public DialogView() {
		for(int i = 0; i < tweensA.length; i++)
			tweensA[i] = new Tween();

		for(int j = 0; j < tweensB.length; j++)
			tweensB[j] = new Tween();

		lines = new TextLine[2];
		cursorB = new Sprite();
		for(int k = 0; k < lines.length; k++)
			lines[k] = new TextLine(GameScreen.smallFont);

		reset();
	}

	public final void reset() {
		timer.reset();
		scrollY = 0;
		scrollX = 0;
		enabled = true;
		lastPos = 0;
		clearState();
	}

	public final boolean isIdle() {
		if((hasSecondPanel && !tweensA[0].isFinished()) || !textBlock.isPageComplete() ||
				(isPaused && !tweensB[0].isFinished())) return false;
		return true;
	}

	/**
	 * True once the dialog is on screen, its text shown by the first update after deactivate, and
	 * has finished revealing its text, i.e. it waits to be confirmed.
	 */
	public final boolean isOpen() {
		return enabled && textBlock.visible && isIdle();
	}

	public final int getScrollEnd() {
		return scrollY + getExtraOffset();
	}

	public final int getExtraOffset() {
		return hasSecondPanel ? cursorA.height : 0;
	}

	public final boolean isFinished() {
		return needsReset;
	}

	/**
	 * The choice the cursor is on, 0 or 1, once setChoices has shown them; LEFT/RIGHT move it.
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final int getScrollX() {
		return scrollX;
	}

	public final void init(GameScreen panelImage, int maxWidth, GameScreen cursorAImage, GameScreen cursorBImage) {
		scroller.setup(panelImage, maxWidth);
		if(cursorAImage == null) {
			hasSecondPanel = false;
		} else {
			hasSecondPanel = true;
			cursorA.setImage(cursorAImage, 1, 0);
			lastPos = 2;
		}
		cursorB.setImage(cursorBImage, 0, 0);
		deactivate();
		tweensA[0].finish();
		copyMetrics(0);
		syncCursor();
	}

	public final void paint(Graphics g) {
		if(!enabled) return;
		scroller.paint(g);
		if(hasSecondPanel) cursorA.paint(g);
		textBlock.paint(g);
		lines[0].paint(g);
		lines[1].paint(g);
		cursorB.paint(g);
	}

	public final void update(int i) {
		cursorA.visible = false;
		copyMetrics(i);
		textBlock.setVisible(enabled);
		if(!hasSecondPanel) textBlock.update(i); else {
			cursorA.visible = enabled;
			tweensA[0].advance(i);
			if(tweensA[0].isFinished()) {
				textBlock.update(i);
			}
		}
		if(isPaused && textBlock.isPageComplete()) {
			int j = i;
			DialogView markupscreen = this;
			if(!tweensB[0].isFinished()) {
				markupscreen.tweensB[0].advance(j);
				if(markupscreen.tweensB[0].isFinished()) {
					markupscreen.lines[0].visible = true;
					markupscreen.lines[1].visible = true;
					markupscreen.cursorB.visible = true;
					markupscreen.needsReset = true;
					DialogView markupscreen1 = markupscreen;
					int x = timer.x + scroller.border.getSize() + cursorB.getWidth() * 3 / 2;
					int y = timer.y + scroller.border.getSize() + textBlock.getHeight();
					markupscreen.lines[0].setPosition(x, y);

					markupscreen1.lines[1].setPosition(x + markupscreen1.lines[0].measureWidth() + cursorB.getWidth() * 3, y);
					markupscreen1.selectItem(0);
				}
				markupscreen.scroller.setOffset(markupscreen.tweensB[0].getValue());
			} else { 
				if(GameScreen.isKeyHeld(64) || GameScreen.isKeyHeld(32)) {
					markupscreen.selectItem((markupscreen.selectedIndex + 1) % markupscreen.lines.length);
				}
			}
		}
		if(hasSecondPanel) cursorA.update(i);
		syncCursor();
	}

	public final void setScroll(int maxWidth, int maxHeight) {
		scrollX = maxWidth;
		scrollY = maxHeight;
	}

	public final void setOrigin(int x, int y) {
		textBlock.setPosition(x + scroller.border.getSize(), y + scroller.border.getSize());
		timer.set(x, y);
	}


	public final void clampScroll(int x) {
		lastPos = x - cursorA.getWidth() - timer.x;
		if(lastPos < scroller.border.getSize()) {
			lastPos = scroller.border.getSize(); return;
		}
		if(lastPos + cursorA.getWidth() > scroller.width - scroller.border.getSize()) {
			lastPos = scroller.width - (cursorA.getWidth() + scroller.border.getSize());
		}
	}

	public final void setTextResource(int index, int maxWidth, int maxHeight) {
		setCharText(GameScreen.getString(index).toCharArray(), maxWidth, maxHeight);
	}

	final void setCharText(char[] chars, int maxWidth, int maxHeight)
	{
		GameScreen image = GameScreen.instance;
		GameScreen image1 = GameScreen.arrowDown;
		textBlock.init(GameScreen.smallFont, image, image1, true);
		int i = scroller.border.getSize();
		i <<= 1;
		if(maxWidth == 0) {
			textBlock.setText(chars, scrollX - i, scrollY - i);
		} else {
			int j = maxHeight;
			if(j != 0) j -= i;
			textBlock.setText(chars, maxWidth - i, j);
			scroller.setSize(maxWidth, textBlock.getHeight() + i);
			scrollX = maxWidth;
			scrollY = scroller.height;
		}
		textBlock.setPosition(timer.x + scroller.border.getSize(), timer.y + scroller.border.getSize());
	}

	public final void setChoices(int indexA, int indexB) {
		char buf1[] = GameScreen.getString(indexA).toCharArray();
		char buf2[] = GameScreen.getString(indexB).toCharArray();
		lines[0].setChars(buf1);
		lines[1].setChars(buf2);
		isPaused = true;
		Tween.setupThreeStage(tweensB, scrollY, scrollY += lines[0].getFontHeight(), RETURN_RESET_MS, DOUBLE_TAP_MS);
	}

	public final void adjustLayout(int i) {
		textBlock.measureWidth();
		int w = textBlock.getWidth() + (scroller.border.getSize() << 1);
		if(i != 0 && w < i) w = i;
		if(w < scrollX) {
			scroller.setWidth(w);
			scrollX = w;
		}
	}

	public final void deactivate() {
		textBlock.setVisible(false);
		copyMetrics(0);
		syncCursor();
	}

	public final void setEnabled(boolean flag) {
		enabled = flag;
		textBlock.setVisible(flag);
		if(flag) cursorA.visible = true; else cursorA.visible = false;
		lines[0].visible = false;
		lines[1].visible = false;
		cursorB.visible = false;
	}

	private void syncCursor() {
		cursorA.visible = enabled;
		if(hasSecondPanel) {
			int i = timer.x + lastPos;
			cursorA.setPosition(i, scroller.y + scroller.height - 3);
		}
	}

	public final void clearState() {
		isPaused = false;
		needsReset = false;
		lines[0].visible = false;
		lines[1].visible = false;
		cursorB.visible = false;
	}

	private void copyMetrics(int i) {
		scratchRect.reset();
		scratchRect.x = timer.x;
		scratchRect.y = timer.y;
		scratchRect.width = scrollX;
		scratchRect.height = scrollY;
		scroller.setPosition(scratchRect.x, scratchRect.y);
		scroller.setSize(scratchRect.width, scratchRect.height);
	}

	private void selectItem(int index) {
		selectedIndex = index;
		if(selectedIndex < 0) {
			cursorB.visible = false; return;
		}
		TextLine textline = lines[selectedIndex];
		cursorB.setPosition(textline.getX() - cursorB.getWidth() * 3 / 2, textline.getY() + (textline.getFontHeight() - cursorB.height) / 2);
	}

}
