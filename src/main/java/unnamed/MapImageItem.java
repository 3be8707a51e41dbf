/*
 * Shows one image as a list item; BaseItem's left() places it by its anchor, and top() places it
 * vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image.
 */
public class MapImageItem extends BaseItem {
	private final Image image;

	public MapImageItem(int x, int anchor, int top, int bottom, int padX, int padY, BaseScreen screen, Image image) {
		super(x, anchor, top, bottom, padX, padY, screen);
		this.image = image;
		// Image must be non-null; top 4, bottom 4, padY 2 and a 20-pixel image give 32.
		height = top + bottom + 2 * padY + image.getHeight();
	}

	public void paint(KeyEvent g) {
		g.drawImage(image, left(image.getWidth()), top(), Graphics.TOP | Graphics.LEFT);
	}
}
