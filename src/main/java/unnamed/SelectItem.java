package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A check box, a radio button or a link button with its label. FIRE toggles a check box and
 * selects a radio button; the screen clears the other buttons of the group. A link button is
 * pressed by FIRE while it has the focus. FIRE goes on to the screen's onSelect in every case.
 */
public class SelectItem extends BaseItem {
	private static final int LINK = 0;
	private static final int CHECK_BOX = 1;
	private static final int RADIO = 2;
	private static final int LINK_COLOR = 0x0000CC;

	private final Font font;

	private final int kind;

	private final String label;

	private boolean selected;

	private boolean enabled = true;

	/**
	 * A default item takes the focus when it is added to its screen.
	 */
	boolean isDefault;

	/**
	 * A link button. The three icons are not drawn (every caller passes null).
	 */
	public SelectItem(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen, Font font,
			Object icon, Object focusedIcon, Object pressedIcon, String label) {
		this(x, anchor, top, bottom, padX, padY, screen, font, LINK, label);
	}

	/**
	 * kind: 1 check box, 2 radio button.
	 */
	public SelectItem(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen, Font font,
			int kind, String label) {
		super(x, anchor, top, bottom, padX, padY, screen);
		this.font = font;
		this.kind = kind;
		this.label = label;
		height = top + bottom + 2 * padY + font.getHeight();
	}

	public boolean contains(int x, int y) {
		return x >= 0 && x < width && y >= this.y && y < this.y + height;
	}

	/**
	 * A link button is checked while it is pressed, i.e. enabled and focused when FIRE comes; a
	 * check box or radio button while it is selected.
	 */
	public boolean isChecked() {
		return kind == LINK ? enabled && isFocused() : selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * A disabled item is dimmed and cannot take the focus.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		repaint();
	}

	public boolean isScrollable() {
		return enabled;
	}

	public boolean onFireKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.FIRE) {
			if (kind == CHECK_BOX) {
				setSelected(!selected);
			} else if (kind == RADIO) {
				setSelected(true);
			}
		}
		return false;
	}

	public void paint(KeyEvent g) {
		if (isFocused()) {
			paintFocus(g);
		}
		int size = font.getHeight() - 4;
		int boxWidth = kind == LINK ? 0 : size + 4;
		int left = left(boxWidth + font.stringWidth(label));
		int top = top();
		g.setColor(enabled ? TEXT_COLOR : DIM_COLOR);
		if (kind == CHECK_BOX) {
			g.drawRect(left, top + 2, size, size);
			if (selected) {
				g.fillRect(left + 2, top + 4, size - 3, size - 3);
			}
		} else if (kind == RADIO) {
			g.drawArc(left, top + 2, size, size, 0, 360);
			if (selected) {
				g.fillArc(left + 3, top + 5, size - 5, size - 5, 0, 360);
			}
		} else if (enabled) {
			g.setColor(LINK_COLOR);
		}
		g.setFont(font);
		g.drawString(label, left + boxWidth, top, Graphics.TOP | Graphics.LEFT);
	}
}
