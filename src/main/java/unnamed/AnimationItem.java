/*
 * Draws a small translucent square that steps through four pre-built frames while running, and
 * paints nothing once stopped. The stopped flag, the current frame and the frame count are shared
 * with AnimationThread, which reads and advances them through the static accessors below.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The network activity indicator: a small square that pulses while it runs. start() runs an
 * AnimationThread, which shows the next frame every DELAY ms until stop().
 */
public class AnimationItem extends BaseItem {
	private static final int SIZE = 8;
	private static final int DELAY = 150;

	private final Image[] frames = new Image[4];

	private int frame;

	private int frameCount = frames.length;

	private boolean stopped = true;

	public AnimationItem(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen) {
		super(x, anchor, top, bottom, padX, padY, screen);
		for (int i = 0; i < frames.length; i++) {
			// The fourth argument runs 63, 127, 191, 255 across the four frames.
			frames[i] = ImageUtil.createBlank(SIZE, SIZE, 0x3366CC, 64 * (i + 1) - 1);
		}
		height = top + bottom + 2 * padY + SIZE;
	}

	public void start() {
		// The guard keeps a second thread from starting while one already runs.
		if (stopped) {
			stopped = false;
			new Thread(new AnimationThread(this)).start();
		}
	}

	public void stop() {
		stopped = true;
		// Repaint so that paint, now seeing stopped, clears the square.
		repaint();
	}

	public void paint(KeyEvent g) {
		if (!stopped) {
			g.drawImage(frames[frame], left(SIZE), top(), Graphics.TOP | Graphics.LEFT);
		}
	}

	// Accessors for AnimationThread.

	static void advanceFrame(AnimationItem item) {
		// Wraps within frameCount: with 4 frames, frame 3 becomes 0.
		item.frame = (item.frame + 1) % item.frameCount;
	}

	static int getDelay(AnimationItem item) {
		return DELAY;
	}

	static Image[] getFrames(AnimationItem item) {
		return item.frames;
	}

	static boolean isStopped(AnimationItem item) {
		return item.stopped;
	}

	static void repaint(AnimationItem item) {
		item.repaint();
	}

	static void setFrameCount(AnimationItem item, int count) {
		item.frameCount = count;
	}
}
