/*
 * Shows a label above a bordered box holding the text. FIRE builds a MIDP TextBox, makes it the
 * display's current screen and registers this item as its command listener. When that TextBox's OK
 * or Cancel arrives, commandAction reads the edited text from the box field and puts the owning
 * screen back, so onFireKey must run before commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A label over a box with the text. FIRE edits the text in a MIDP TextBox; its OK keeps the new
 * text, and OK or Cancel return to the screen.
 */
public class TextField extends BaseItem implements CommandListener {
	private final Font font;

	private final Font labelFont;

	private final int constraints;

	private final int maxSize;

	private final String label;

	private String text = "";

	private TextBox box;

	/**
	 * constraints and maxSize are the TextBox's (e.g. 2, NUMERIC, and 4 characters).
	 */
	public TextField(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen, Font font,
			int constraints, int maxSize, String label, Font labelFont) {
		super(x, anchor, top, bottom, padX, padY, screen);
		this.font = font;
		this.constraints = constraints;
		this.maxSize = maxSize;
		this.label = label;
		this.labelFont = labelFont;
		// The label line, a 2-pixel gap, then a box as tall as the text font plus 4, giving
		// labelFont + font + 6 beyond the margins and padding.
		height = top + bottom + 2 * padY + labelFont.getHeight() + font.getHeight() + 6;
	}

	public String getText() {
		return text;
	}

	public boolean isScrollable() {
		return true;
	}

	public boolean onFireKey(int keyCode, int gameAction) {
		// Other keys leave the field unchanged.
		if (gameAction != Canvas.FIRE) {
			return false;
		}
		box = new TextBox(label, text, maxSize, constraints);
		// commandAction tells the two commands apart by their type, OK or CANCEL, not by their
		// labels.
		box.addCommand(new javax.microedition.lcdui.Command(AppController.getText((short) 42),
				javax.microedition.lcdui.Command.OK, 1));
		box.addCommand(new javax.microedition.lcdui.Command(AppController.getText((short) 8),
				javax.microedition.lcdui.Command.CANCEL, 1));
		box.setCommandListener(this);
		client.getDisplay().setCurrent(box);
		return true;
	}

	public void commandAction(javax.microedition.lcdui.Command command, Displayable displayable) {
		if (command.getCommandType() == javax.microedition.lcdui.Command.OK) {
			// Cancel keeps the old text.
			text = box.getString();
		}
		client.getDisplay().setCurrent(screen);
	}

	public void paint(KeyEvent g) {
		int left = left(itemWidth);
		int top = top();
		g.setFont(labelFont);
		g.setColor(TEXT_COLOR);
		g.drawString(label, left, top, Graphics.TOP | Graphics.LEFT);
		top += labelFont.getHeight() + 2;
		if (isFocused()) {
			g.setColor(FOCUS_COLOR);
			// drawRect with width-1 and height-1 outlines exactly this filled area, so the focus
			// fill sits inside the border.
			g.fillRect(left, top, itemWidth, font.getHeight() + 4);
		}
		g.setColor(TEXT_COLOR);
		g.drawRect(left, top, itemWidth - 1, font.getHeight() + 3);
		g.setFont(font);
		// A 3-pixel inset on each side leaves itemWidth - 6 for the text.
		g.drawString(UiUtils.truncate(font, itemWidth - 6, text), left + 3, top + 2, Graphics.TOP | Graphics.LEFT);
	}
}
