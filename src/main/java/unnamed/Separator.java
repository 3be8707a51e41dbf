package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A horizontal line, with half a line of the font's height around it.
 */
public class Separator extends BaseItem {
	private static final int LINE_COLOR = 0x888888;

	public Separator(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen, Font font) {
		super(x, anchor, top, bottom, padX, padY, screen);
		height = top + bottom + 2 * padY + font.getHeight() / 2;
	}

	public void paint(KeyEvent g) {
		int lineY = y + titleGap + (height - titleGap - gap) / 2;
		g.setColor(LINE_COLOR);
		g.drawLine(left(itemWidth), lineY, left(itemWidth) + itemWidth - 1, lineY);
	}
}
