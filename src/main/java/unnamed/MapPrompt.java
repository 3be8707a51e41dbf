package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the item's width.
 */
public class MapPrompt extends BaseItem {
	private final Font font;

	private String[] lines;

	private int color = TEXT_COLOR;

	public MapPrompt(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen, String text,
			Font font) {
		super(x, anchor, top, bottom, padX, padY, screen);
		this.font = font;
		lines = UiUtils.wrapText(text, font, itemWidth, itemWidth, true);
		height = top + bottom + 2 * padY + lines.length * font.getHeight();
	}

	/**
	 * Replaces the text: each entry starts a new line and wraps to the item's width.
	 */
	public void setText(String[] text) {
		Vector wrapped = new Vector();
		for (int i = 0; i < text.length; i++) {
			String[] part = UiUtils.wrapText(text[i], font, itemWidth, itemWidth, true);
			for (int j = 0; j < part.length; j++) {
				wrapped.addElement(part[j]);
			}
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		height = titleGap + gap + 2 * padY + lines.length * font.getHeight();
		repaint();
	}

	/**
	 * The controller; its cancel() stops the wait the prompt tells of (InfoTimeoutTask).
	 */
	public AppController getController() {
		return client;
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
