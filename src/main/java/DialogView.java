/*
 * Lays out, animates and draws a message box made of a bordered panel, an optional tail sprite
 * under it, paged text and an optional pair of choices with a cursor. Position and size live in
 * origin, boxWidth and boxHeight, and copyMetrics pushes them onto the panel on every update and
 * deactivate. Each update runs in a fixed order. The tail tween must finish before the text
 * advances, and the last text page must be shown before the box grows for the choices. Only after
 * that grow ends are the choices placed and the keys read. init must run before update or paint,
 * and setChoices grows the box from the current boxHeight.
 */
import javax.microedition.lcdui.Graphics;

public final class DialogView {
	private static final int CHOICES_OPEN_DELAY_MS = 100;
	/**
	 * Speed of the first grow stage; setupThreeStage slows the later two stages to a third and a
	 * quarter of it.
	 */
	private static final int CHOICES_OPEN_RATE = 250;

	public boolean enabled;

	private boolean choicesShown;
	private boolean hasTail;
	private boolean hasChoices;

	private int tailX;
	private int selectedIndex;
	private int boxWidth;
	private int boxHeight;

	private Point origin = new Point();
	private ProgressBar box = new ProgressBar();
	private TextBlock textBlock = new TextBlock();
	private Sprite tail = new Sprite();
	private Sprite choiceCursor;
	private TextLine lines[];
	private Tween tweensA[] = new Tween[3];
	/**
	 * Choice-open chain: slot 0 is the delay hold and slots 1 to 3 are the grow, overshoot and
	 * settle stages built by setChoices.
	 */
	private Tween tweensB[] = new Tween[4];

	private static Rect scratchRect = new Rect();

	public DialogView() {
		for(int i = 0; i < tweensA.length; i++)
			tweensA[i] = new Tween();

		for(int j = 0; j < tweensB.length; j++)
			tweensB[j] = new Tween();

		lines = new TextLine[2];
		choiceCursor = new Sprite();
		for(int k = 0; k < lines.length; k++)
			lines[k] = new TextLine(GameScreen.smallFont);

		reset();
	}

	public final void reset() {
		origin.reset();
		boxHeight = 0;
		boxWidth = 0;
		enabled = true;
		tailX = 0;
		clearState();
	}

	/**
	 * Nothing is still animating: the tail tween is done when there is a tail, the last text page
	 * is fully shown, and the choice grow is done when there are choices.
	 */
	public final boolean isIdle() {
		if((hasTail && !tweensA[0].isFinished()) || !textBlock.isPageComplete() ||
				(hasChoices && !tweensB[0].isFinished())) return false;
		return true;
	}

	/**
	 * True once the dialog is on screen, its text shown by the first update after deactivate, and
	 * has finished revealing its text, i.e. it waits to be confirmed.
	 */
	public final boolean isOpen() {
		return enabled && textBlock.visible && isIdle();
	}

	/**
	 * Height below the origin including the tail, e.g. a 40 pixel box with a 6 pixel tail gives
	 * 46.
	 */
	public final int getScrollEnd() {
		return boxHeight + getExtraOffset();
	}

	public final int getExtraOffset() {
		return hasTail ? tail.height : 0;
	}

	/**
	 * Set only on the frame the choice grow finishes, so a dialog without choices stays false.
	 */
	public final boolean isFinished() {
		return choicesShown;
	}

	/**
	 * The choice the cursor is on, 0 or 1, once setChoices has shown them; LEFT/RIGHT move it.
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final int getBoxWidth() {
		return boxWidth;
	}

	/**
	 * Snaps the tail tween to its end so text reveals on the first update; a null tail image turns
	 * the tail off and makes getExtraOffset return 0.
	 */
	public final void init(GameScreen panelImage, int fillColor, GameScreen tailImage, GameScreen cursorBImage) {
		box.setup(panelImage, fillColor);
		if(tailImage == null) {
			hasTail = false;
		} else {
			hasTail = true;
			tail.setImage(tailImage, 1, 0);
			tailX = 2;
		}
		choiceCursor.setImage(cursorBImage, 0, 0);
		deactivate();
		tweensA[0].finish();
		copyMetrics(0);
		syncCursor();
	}

	public final void paint(Graphics g) {
		if(!enabled) return;
		box.paint(g);
		if(hasTail) tail.paint(g);
		textBlock.paint(g);
		lines[0].paint(g);
		lines[1].paint(g);
		choiceCursor.paint(g);
	}

	public final void update(int i) {
		tail.visible = false;
		copyMetrics(i);
		textBlock.setVisible(enabled);
		if(!hasTail) textBlock.update(i); else {
			tail.visible = enabled;
			tweensA[0].advance(i);
			if(tweensA[0].isFinished()) {
				textBlock.update(i);
			}
		}
		if(hasChoices && textBlock.isPageComplete()) {
			if(!tweensB[0].isFinished()) {
				tweensB[0].advance(i);
				if(tweensB[0].isFinished()) {
					lines[0].visible = true;
					lines[1].visible = true;
					choiceCursor.visible = true;
					choicesShown = true;
					// Choices start one and a half cursor widths inside the border, leaving room
					// for the cursor on their left, on the row just under the text.
					int x = origin.x + box.border.getSize() + choiceCursor.getWidth() * 3 / 2;
					int y = origin.y + box.border.getSize() + textBlock.getHeight();
					lines[0].setPosition(x, y);

					// The second choice follows after a gap of three cursor widths, e.g. cursor 8
					// and first choice 30 wide put it 54 pixels right of the first.
					lines[1].setPosition(x + lines[0].measureWidth() + choiceCursor.getWidth() * 3, y);
					selectItem(0);
				}
				box.setShownHeight(tweensB[0].getValue());
			} else { 
				if(GameScreen.isKeyHeld(64) || GameScreen.isKeyHeld(32)) {
					// (index + 1) % 2 flips between 0 and 1, so either key toggles the choice.
					selectItem((selectedIndex + 1) % lines.length);
				}
			}
		}
		if(hasTail) tail.update(i);
		syncCursor();
	}

	public final void setBoxSize(int width, int height) {
		boxWidth = width;
		boxHeight = height;
	}

	public final void setOrigin(int x, int y) {
		textBlock.setPosition(x + box.border.getSize(), y + box.border.getSize());
		origin.set(x, y);
	}


	/**
	 * Puts the tail's right edge at screen x, then keeps it inside the border: origin 20, tail 10
	 * and x 100 give 70, which a 60 pixel box with a 4 pixel border pulls back to 46.
	 */
	public final void clampScroll(int x) {
		tailX = x - tail.getWidth() - origin.x;
		if(tailX < box.border.getSize()) {
			tailX = box.border.getSize(); return;
		}
		if(tailX + tail.getWidth() > box.width - box.border.getSize()) {
			tailX = box.width - (tail.getWidth() + box.border.getSize());
		}
	}

	public final void setTextResource(int index, int maxWidth, int maxHeight) {
		setCharText(GameScreen.getString(index).toCharArray(), maxWidth, maxHeight);
	}

	/**
	 * Wraps inside both borders; maxWidth 0 keeps the current box, otherwise the box is resized to
	 * the wrapped text and maxHeight 0 means no height limit.
	 */
	final void setCharText(char[] chars, int maxWidth, int maxHeight)
	{
		textBlock.init(GameScreen.smallFont, GameScreen.arrowUp, GameScreen.arrowDown, true);
		int i = box.border.getSize();
		i <<= 1;
		if(maxWidth == 0) {
			textBlock.setText(chars, boxWidth - i, boxHeight - i);
		} else {
			int j = maxHeight;
			if(j != 0) j -= i;
			textBlock.setText(chars, maxWidth - i, j);
			box.setSize(maxWidth, textBlock.getHeight() + i);
			boxWidth = maxWidth;
			boxHeight = box.height;
		}
		textBlock.setPosition(origin.x + box.border.getSize(), origin.y + box.border.getSize());
	}

	public final void setChoices(int indexA, int indexB) {
		char buf1[] = GameScreen.getString(indexA).toCharArray();
		char buf2[] = GameScreen.getString(indexB).toCharArray();
		lines[0].setChars(buf1);
		lines[1].setChars(buf2);
		hasChoices = true;
		// Arguments are evaluated left to right, so the grow runs from the old height to the new
		// one, and boxHeight keeps the extra row afterwards.
		Tween.setupThreeStage(tweensB, boxHeight, boxHeight += lines[0].getFontHeight(), CHOICES_OPEN_RATE, CHOICES_OPEN_DELAY_MS);
	}

	/**
	 * Only shrinks, to the widest row plus both borders but not below a nonzero i: text 70, border
	 * 4 and i 100 give 100.
	 */
	public final void adjustLayout(int i) {
		textBlock.measureWidth();
		int w = textBlock.getWidth() + (box.border.getSize() << 1);
		if(i != 0 && w < i) w = i;
		if(w < boxWidth) {
			box.setWidth(w);
			boxWidth = w;
		}
	}

	public final void deactivate() {
		textBlock.setVisible(false);
		copyMetrics(0);
		syncCursor();
	}

	/**
	 * The choices and cursor stay hidden until a choice grow finishes again in update.
	 */
	public final void setEnabled(boolean flag) {
		enabled = flag;
		textBlock.setVisible(flag);
		if(flag) tail.visible = true; else tail.visible = false;
		lines[0].visible = false;
		lines[1].visible = false;
		choiceCursor.visible = false;
	}

	private void syncCursor() {
		tail.visible = enabled;
		if(hasTail) {
			// The tail's top sits 3 pixels above the panel's bottom edge, tailX in from the
			// origin.
			tail.setPosition(origin.x + tailX, box.y + box.height - 3);
		}
	}

	public final void clearState() {
		hasChoices = false;
		choicesShown = false;
		lines[0].visible = false;
		lines[1].visible = false;
		choiceCursor.visible = false;
	}

	/**
	 * The panel only picks up setBoxSize and setOrigin values through this copy.
	 */
	private void copyMetrics(int i) {
		scratchRect.reset();
		scratchRect.x = origin.x;
		scratchRect.y = origin.y;
		scratchRect.width = boxWidth;
		scratchRect.height = boxHeight;
		box.setPosition(scratchRect.x, scratchRect.y);
		box.setSize(scratchRect.width, scratchRect.height);
	}

	private void selectItem(int index) {
		selectedIndex = index;
		if(selectedIndex < 0) {
			choiceCursor.visible = false; return;
		}
		TextLine textline = lines[selectedIndex];
		// The cursor sits one and a half of its widths left of the chosen line, centred on the
		// font height.
		choiceCursor.setPosition(textline.getX() - choiceCursor.getWidth() * 3 / 2, textline.getY() + (textline.getFontHeight() - choiceCursor.height) / 2);
	}

}
