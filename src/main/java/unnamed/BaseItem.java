package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of a BaseScreen's vertical list. The constructor's ints are, in order: x (the left
 * indent when the anchor has LEFT), the Graphics anchor (LEFT or HCENTER decides the horizontal
 * alignment), the space above the item (titleGap), the space below it (gap), and the horizontal
 * and vertical padding of its content. height is the whole height, spaces included; BaseScreen
 * sets y to the item's top on the canvas before each paint. Key and pointer hooks return true
 * when they used the event up, so that the screen's own hooks do not see it.
 */
public class BaseItem {
	static final int TEXT_COLOR = 0x000000;
	static final int DIM_COLOR = 0x999999;
	static final int FOCUS_COLOR = 0xCCDDFF;

	public int x;

	public int y;

	/**
	 * The item's width: the screen's, unless the item sets its own.
	 */
	public int width;

	public int height;

	/**
	 * The width left for the content, within the padding and the indent.
	 */
	public int itemWidth;

	/**
	 * How far the item's own content is scrolled (lists taller than the screen).
	 */
	public int offsetY;

	public int titleGap;

	/**
	 * The height of everything the item holds, including what is scrolled out of view.
	 */
	public int contentHeight;

	public int gap;

	/**
	 * The y of the last pointer event.
	 */
	public int lastY;

	/**
	 * Both hold the controller; metrics gives the current screen's content top, width, height
	 * and soft-key bar height.
	 */
	public AppController client;

	public AppController metrics;

	final int anchor;

	final int padX;

	final int padY;

	final BaseScreen screen;

	public BaseItem(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen) {
		this.x = x;
		this.anchor = anchor;
		this.titleGap = top;
		this.gap = bottom;
		this.padX = padX;
		this.padY = padY;
		this.screen = screen;
		client = metrics = AppController.getDisplayController();
		width = BaseScreen.screenWidth;
		itemWidth = width - 2 * padX - ((anchor & Graphics.LEFT) != 0 ? x : 0);
	}

	public int getHeight() {
		return height;
	}

	public void repaint() {
		screen.repaint();
	}

	public void paint(KeyEvent g) {
	}

	public boolean handlePointerPressed(int x, int y) {
		return false;
	}

	public boolean handlePointerReleased(int x, int y) {
		return false;
	}

	public boolean handlePointerDragged(int x, int y) {
		return false;
	}

	/**
	 * Every key press reaches the focused item here, soft keys excepted.
	 */
	public boolean onFireKey(int keyCode, int gameAction) {
		return false;
	}

	/**
	 * Whether the focus can stop on this item.
	 */
	public boolean isScrollable() {
		return false;
	}

	public boolean isFocused() {
		return screen.getFocusedItem() == this;
	}

	/**
	 * The x at which content of the given width starts: centred for HCENTER, else after the
	 * indent and padding.
	 */
	int left(int contentWidth) {
		if ((anchor & Graphics.HCENTER) != 0) {
			return (width - contentWidth) / 2;
		}
		return x + padX;
	}

	/**
	 * The y at which the content starts.
	 */
	int top() {
		return y + titleGap + padY;
	}

	/**
	 * Fills the item's box, spaces left out, with the focus colour.
	 */
	void paintFocus(KeyEvent g) {
		g.setColor(FOCUS_COLOR);
		g.fillRect(0, y + titleGap, width, height - titleGap - gap);
	}
}
