import javax.microedition.lcdui.Graphics;

/**
 * A single-image sprite drawn from a GameScreen image at its top-left position: the scroll arrows
 * of a text block, the tail and the choice cursor of a dialog, the bouncing pointer.
 *
 * The image may hold several frames of equal height stacked from top to bottom; frame k is drawn
 * from image rows k * height upward with GameScreen.drawRows. With a frame time above zero the
 * frames play in a loop as update is called.
 */
final class Sprite {
	public boolean visible = true;
	/** Height of one frame, 0 until an image is set. */
	public int height;
	/**
	 * Translucency asked for by the caller, 0 (opaque) to 255. MIDP 2.0 cannot blend an image, so
	 * a sprite with alpha above 0 is left out of that share of the frames it is painted in.
	 */
	public int alpha;

	private GameScreen image;
	private int frameCount = 1;
	private int frameTime;
	private int frame;
	private int elapsed;
	private boolean running;
	private int x;
	private int y;
	private int alphaCredit;

	/**
	 * Shows img cut into frames stacked frames (0 or 1 means the whole image), starting at frame
	 * 0; the frames play with frameTime ms each when frameTime is above 0.
	 */
	public final void setImage(GameScreen img, int frames, int frameTime) {
		image = img;
		setFrames(frames, frameTime);
	}

	/**
	 * Plays the frames from the first one, frameTime ms each. A null img keeps the current image.
	 */
	public final void start(GameScreen img, int frames, int frameTime) {
		if (img != null) image = img;
		setFrames(frames, frameTime);
	}

	/**
	 * Stops the frames and goes back to the first one.
	 */
	public final void stop() {
		running = false;
		frame = 0;
		elapsed = 0;
	}

	private void setFrames(int frames, int time) {
		frameCount = frames < 1 ? 1 : frames;
		frameTime = time;
		running = time > 0;
		frame = 0;
		elapsed = 0;
		height = image == null ? 0 : image.getHeight() / frameCount;
	}

	public final void update(int dt) {
		if (!running || frameCount < 2) return;
		elapsed += dt;
		while (elapsed >= frameTime) {
			elapsed -= frameTime;
			frame = (frame + 1) % frameCount;
		}
	}

	public final void paint(Graphics g) {
		if (!visible || image == null || height <= 0) return;
		if (alpha > 0) {
			alphaCredit += 255 - alpha;
			if (alphaCredit < 255) return;
			alphaCredit -= 255;
		}
		image.drawRows(g, frame * height, image.getWidth(), height, x, y);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getWidth() {
		return image == null ? 0 : image.getWidth();
	}
}
