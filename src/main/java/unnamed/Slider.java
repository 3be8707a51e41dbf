package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label with a value from 0 (or 1) to max, shown as a number and a bar. LEFT and RIGHT change
 * the value, and go on to the screen's handleKeyPress.
 */
public class Slider extends BaseItem {
	private static final int BAR_COLOR = 0x3366CC;

	private final Font font;

	private final String label;

	private final int barHeight;

	private final int max;

	private final int min;

	private int value;

	/**
	 * barHeight is the bar's height in pixels. atLeastOne keeps the value from going below 1 (a
	 * limit of 0 would let nothing through; a rate may be 0).
	 */
	public Slider(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen, Font font,
			String label, int barHeight, int max, boolean atLeastOne) {
		super(x, anchor, top, bottom, padX, padY, screen);
		this.font = font;
		this.label = label;
		this.barHeight = barHeight;
		this.max = max;
		min = atLeastOne ? 1 : 0;
		value = min;
		height = top + bottom + 2 * padY + font.getHeight() + 2 + barHeight;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = Math.max(min, Math.min(max, value));
		repaint();
	}

	public boolean isScrollable() {
		return true;
	}

	public boolean onFireKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.LEFT) {
			setValue(value - 1);
		} else if (gameAction == Canvas.RIGHT) {
			setValue(value + 1);
		}
		return false;
	}

	public void paint(KeyEvent g) {
		if (isFocused()) {
			paintFocus(g);
		}
		int left = left(itemWidth);
		int top = top();
		g.setFont(font);
		g.setColor(TEXT_COLOR);
		g.drawString(label + ": " + value, left, top, Graphics.TOP | Graphics.LEFT);
		top += font.getHeight() + 2;
		g.drawRect(left, top, itemWidth - 1, barHeight - 1);
		g.setColor(BAR_COLOR);
		g.fillRect(left + 2, top + 2, (itemWidth - 4) * value / max, barHeight - 4);
	}
}
