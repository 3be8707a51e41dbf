package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the shared CheckableList (its title, then a check box and the text of each row, the
 * cursor row in bold) and moves its cursor. The list scrolls inside the screen's content area,
 * through its offsetY, so that the cursor row shows.
 */
public class ItemController {
	public static ItemController instance;

	/**
	 * The cursor row.
	 */
	public int currentIndex;

	CheckableList list;

	private final AppController metrics;

	ItemController(AppController metrics) {
		this.metrics = metrics;
	}

	/**
	 * The pointer's path goes to the list.
	 */
	public void handlePointerPressed(int x, int y) {
		list.moveTo(x, y);
	}

	public void handlePointerDragged(int x, int y) {
		list.moveTo(x, y);
	}

	/**
	 * A release on a row moves the cursor there.
	 */
	public void handlePointerReleased(int x, int y) {
		int rowY = rowsTop() - list.offsetY;
		for (int i = 0; i < list.getItemCount(); i++) {
			if (y >= rowY && y < rowY + rowHeight(i)) {
				currentIndex = i;
				list.repaint();
				return;
			}
			rowY += rowHeight(i);
		}
	}

	/**
	 * UP and DOWN move the cursor.
	 */
	public void onFireKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP && currentIndex > 0) {
			currentIndex--;
		} else if (gameAction == Canvas.DOWN && currentIndex < list.getItemCount() - 1) {
			currentIndex++;
		} else {
			return;
		}
		int top = rowsTop() - list.offsetY + rowTop(currentIndex);
		int bottom = top + rowHeight(currentIndex);
		int viewTop = Math.max(list.y, metrics.getTop());
		int viewBottom = metrics.getHeight() - metrics.getFooterHeight();
		if (top < viewTop) {
			list.offsetY -= viewTop - top;
		} else if (bottom > viewBottom) {
			list.offsetY += bottom - viewBottom;
		}
		list.repaint();
	}

	/**
	 * Paints the list at its place; the second argument is not used.
	 */
	public void paintItems(KeyEvent g, Object unused) {
		Font font = CheckableList.font != null ? CheckableList.font : ImageUtil.defaultFont;
		int viewTop = Math.max(list.y, metrics.getTop());
		g.setClip(list.x, viewTop, list.itemWidth, metrics.getHeight() - metrics.getFooterHeight() - viewTop);
		g.setColor(BaseItem.TEXT_COLOR);
		g.setFont(font);
		String[] title = CheckableList.wrappedLines;
		for (int i = 0; title != null && i < title.length; i++) {
			g.drawString(title[i], list.x, list.y - list.offsetY + list.titleGap + i * font.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		Object[] items = list.getItems();
		int rowY = rowsTop() - list.offsetY;
		for (int i = 0; i < items.length; i++) {
			int height = rowHeight(i);
			if (i == currentIndex) {
				ImageUtil.drawSelection(g, list.x, rowY, list.itemWidth, height);
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(BaseItem.TEXT_COLOR);
			}
			int box = font.getHeight() - 4;
			int left = list.x + CheckableList.padding;
			int textY = rowY + CheckableList.padding;
			g.drawRect(left, textY + 2, box, box);
			if (CheckableList.checked[i]) {
				g.fillRect(left + 2, textY + 4, box - 3, box - 3);
			}
			Font rowFont = i == currentIndex ? ImageUtil.getEmphasisFont(font.getSize()) : font;
			g.setFont(rowFont);
			g.drawString(UiUtils.truncate(rowFont, list.itemWidth - box - 2 * CheckableList.padding - 4,
					String.valueOf(items[i])), left + box + 4, textY, Graphics.TOP | Graphics.LEFT);
			rowY += height;
		}
	}

	/**
	 * The canvas y of the first row: below the title and the line under it.
	 */
	private int rowsTop() {
		return list.y + (CheckableList.wrappedLines != null && CheckableList.wrappedLines.length > 0
				? CheckableList.titleHeight + 1 : 0);
	}

	private int rowHeight(int index) {
		return ItemMeasurer.measure(list.getItems()[index], (short) -1, index == currentIndex ? 1 : 0);
	}

	private int rowTop(int index) {
		int top = 0;
		for (int i = 0; i < index; i++) {
			top += rowHeight(i);
		}
		return top;
	}
}
