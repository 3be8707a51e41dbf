package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Row heights of the CheckableList.
 */
public class ItemMeasurer {

	/**
	 * One line of the list's font (the default font when it has none), bold for the focused row
	 * (focused 1), with the list's padding above and below. The initial index does not change the
	 * height.
	 */
	public static int measure(Object item, short initialIndex, int focused) {
		Font font = CheckableList.font != null ? CheckableList.font : ImageUtil.defaultFont;
		if (focused == 1) {
			font = ImageUtil.getEmphasisFont(font.getSize());
		}
		return font.getHeight() + 2 * CheckableList.padding;
	}
}
