package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of rows under an optional header; each row has a label, optionally an icon, a check box
 * and a detail line. One row is selected. The list is at most as tall as the screen's content
 * area and scrolls its rows inside that height. UP and DOWN move the selection and leave the list
 * at its ends; LEFT or RIGHT (or a tap) checks or unchecks the selected row of a checklist, and so
 * does FIRE unless the screen shows a prompt; FIRE goes on to the screen's onSelect.
 */
public class SelectionList extends BaseItem {
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	private static final int DETAIL_COLOR = 0x666666;
	private static final int ROW_COLOR = 0xDDDDDD;

	private final int rowPadding;

	private final boolean checklist;

	private final Font font;

	private final Image defaultIcon;

	private final Image[] icons;

	private final int[] iconIndexes;

	private String[] rows = new String[0];

	private String[] details;

	private boolean[] checked = new boolean[0];

	private String header;

	private Font headerFont;

	private int selected;

	/**
	 * A list with icons: row i shows icons[iconIndexes[i]], or defaultIcon where the index is -1.
	 * top is the space above the list, rowPadding the space above and below each row's text.
	 */
	public SelectionList(int width, int top, int rowPadding, BaseScreen screen, Image defaultIcon, Image[] icons,
			int[] iconIndexes, Font font) {
		this(width, top, rowPadding, screen, defaultIcon, icons, iconIndexes, font, false);
	}

	/**
	 * mode 1 makes a checklist; any other mode a plain list.
	 */
	public SelectionList(int width, int top, int rowPadding, BaseScreen screen, int mode, Font font) {
		this(width, top, rowPadding, screen, null, null, null, font, mode == 1);
	}

	private SelectionList(int width, int top, int rowPadding, BaseScreen screen, Image defaultIcon, Image[] icons,
			int[] iconIndexes, Font font, boolean checklist) {
		super(0, TOP_LEFT, top, 0, 0, 0, screen);
		this.width = itemWidth = width;
		this.rowPadding = rowPadding;
		this.defaultIcon = defaultIcon;
		this.icons = icons;
		this.iconIndexes = iconIndexes;
		this.font = font;
		this.checklist = checklist;
		layout();
	}

	public void setItems(String[] rows) {
		this.rows = rows;
		checked = new boolean[rows.length];
		selected = 0;
		offsetY = 0;
		layout();
	}

	/**
	 * Detail lines by row; a null entry gives no detail line.
	 */
	public void setDetails(String[] details) {
		this.details = details;
		layout();
	}

	public void setHeader(String header, Font font) {
		this.header = header;
		headerFont = font;
		layout();
	}

	public void setLabel(String label, Font font) {
		setHeader(label, font);
	}

	/**
	 * The checked state of every row (the list's own array).
	 */
	public boolean[] getChecked() {
		return checked;
	}

	public boolean[] getCheckedStates() {
		return getChecked();
	}

	public int getCheckedCount() {
		int count = 0;
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The number of checked rows.
	 */
	public int getSelectedRow() {
		return getCheckedCount();
	}

	/**
	 * The selected row, or -1 when the list is empty.
	 */
	public int getSelectedIndex() {
		return rows.length > 0 ? selected : -1;
	}

	public void setSelected(int index) {
		selected = index;
		repaint();
	}

	public int getCount() {
		return rows.length;
	}

	public int getPosition() {
		return selected;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Scrolls the rows so that the selected one shows.
	 */
	public void ensureVisible() {
		int top = rowTop(selected);
		int bottom = top + rowHeight(selected);
		int view = rowsView();
		if (top < offsetY) {
			offsetY = top;
		} else if (bottom > offsetY + view) {
			offsetY = Math.min(top, bottom - view);
		}
		repaint();
	}

	public boolean isScrollable() {
		return true;
	}

	public boolean onFireKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP && selected > 0) {
			selected--;
		} else if (gameAction == Canvas.DOWN && selected < rows.length - 1) {
			selected++;
		} else {
			// Where the screen shows a prompt, FIRE does what it says (RosterItemScreen: send).
			if (checklist && rows.length > 0 && (gameAction == Canvas.FIRE ? screen.prompt == null
					: gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)) {
				checked[selected] = !checked[selected];
			}
			return false;
		}
		ensureVisible();
		return true;
	}

	/**
	 * A press on a row selects it, and checks or unchecks it in a checklist.
	 */
	public boolean handlePointerPressed(int x, int y) {
		lastY = y;
		int rowsTop = rowsTop();
		if (y < rowsTop || y >= rowsTop + rowsView()) {
			return false;
		}
		int rowY = rowsTop - offsetY;
		for (int i = 0; i < rows.length; i++) {
			if (y >= rowY && y < rowY + rowHeight(i)) {
				selected = i;
				if (checklist) {
					checked[i] = !checked[i];
				}
				return true;
			}
			rowY += rowHeight(i);
		}
		return false;
	}

	public void paint(KeyEvent g) {
		if (header != null) {
			g.setFont(headerFont);
			g.setColor(TEXT_COLOR);
			g.drawString(UiUtils.truncate(headerFont, width - 4, header), x + 2, y + titleGap, TOP_LEFT);
		}
		int rowsTop = rowsTop();
		g.setClip(x, rowsTop, width, rowsView());
		int rowY = rowsTop - offsetY;
		boolean focused = isFocused();
		for (int i = 0; i < rows.length; i++) {
			paintRow(g, i, rowY, i == selected, focused);
			rowY += rowHeight(i);
		}
	}

	private void paintRow(KeyEvent g, int i, int rowY, boolean isSelected, boolean focused) {
		int textColor = TEXT_COLOR;
		int detailColor = DETAIL_COLOR;
		if (isSelected && focused) {
			ImageUtil.drawSelection(g, x, rowY, width, rowHeight(i));
			textColor = detailColor = 0xFFFFFF;
		} else if (isSelected) {
			g.setColor(ROW_COLOR);
			g.fillRect(x, rowY, width, rowHeight(i));
		}
		int left = x + 2;
		int textY = rowY + rowPadding;
		int fontHeight = font.getHeight();
		g.setColor(textColor);
		if (checklist) {
			g.drawRect(left, textY + 2, fontHeight - 4, fontHeight - 4);
			if (checked[i]) {
				g.fillRect(left + 2, textY + 4, fontHeight - 7, fontHeight - 7);
			}
			left += fontHeight;
		}
		Image icon = icon(i);
		if (icon != null) {
			g.drawImage(icon, left, textY, TOP_LEFT);
			left += icon.getWidth() + 2;
		}
		g.setFont(font);
		g.drawString(UiUtils.truncate(font, x + width - left - 2, rows[i]), left, textY, TOP_LEFT);
		if (detail(i) != null) {
			g.setColor(detailColor);
			g.drawString(UiUtils.truncate(font, x + width - left - 2, detail(i)), left, textY + fontHeight, TOP_LEFT);
		}
	}

	private Image icon(int i) {
		if (iconIndexes == null || i >= iconIndexes.length) {
			return null;
		}
		return iconIndexes[i] >= 0 ? icons[iconIndexes[i]] : defaultIcon;
	}

	private String detail(int i) {
		return details != null && i < details.length ? details[i] : null;
	}

	private int rowHeight(int i) {
		int textHeight = font.getHeight() * (detail(i) != null ? 2 : 1);
		Image icon = icon(i);
		return Math.max(textHeight, icon != null ? icon.getHeight() : 0) + 2 * rowPadding;
	}

	private int rowTop(int index) {
		int top = 0;
		for (int i = 0; i < index && i < rows.length; i++) {
			top += rowHeight(i);
		}
		return top;
	}

	private int headerHeight() {
		return header != null ? headerFont.getHeight() + 2 : 0;
	}

	/**
	 * The canvas y of the rows' area.
	 */
	private int rowsTop() {
		return y + titleGap + headerHeight();
	}

	/**
	 * The height the rows show in.
	 */
	private int rowsView() {
		return height - titleGap - headerHeight();
	}

	/**
	 * The height: the rows' full height, cut to what the screen's content area leaves below the
	 * header.
	 */
	private void layout() {
		int rowsHeight = rowTop(rows.length);
		int room = BaseScreen.screenHeight - screen.titleHeight - screen.softkeyHeight - titleGap - headerHeight();
		contentHeight = headerHeight() + rowsHeight;
		height = titleGap + headerHeight() + Math.min(rowsHeight, room);
	}
}
