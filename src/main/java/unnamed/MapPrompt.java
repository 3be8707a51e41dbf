package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the item's width.
 */
public class MapPrompt extends BaseItem {
	private final Font font;

	private final String[] lines;

	private int color = TEXT_COLOR;

	public MapPrompt(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen, String text,
			Font font) {
		super(x, anchor, top, bottom, padX, padY, screen);
		this.font = font;
		lines = UiUtils.wrapText(text, font, itemWidth, itemWidth, true);
		height = top + bottom + 2 * padY + lines.length * font.getHeight();
	}

	public void setColor(int color) {
		this.color = color;
		repaint();
	}

	public void paint(KeyEvent g) {
		g.setFont(font);
		g.setColor(color);
		int lineY = top();
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], left(font.stringWidth(lines[i])), lineY, Graphics.TOP | Graphics.LEFT);
			lineY += font.getHeight();
		}
	}
}
