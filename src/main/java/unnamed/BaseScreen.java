package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that paints itself: a title bar, a vertical list of items with one focused, a soft-key
 * bar (left label, prompt, right label), the command menu and the controller's open dialog.
 * <p>
 * Subclasses add their items in buildMenu(), which runs when the screen is first shown and again
 * on every refresh (refresh, refreshView and refreshScreen are one and the same: the items
 * and commands are dropped, buildMenu() runs, the screen repaints; the soft-key labels stay).
 * <p>
 * Keys: while the controller has a dialog open, keys answer it; while the menu is open, keys work
 * the menu. Otherwise the left soft key opens the menu when there are commands, else calls onBack()
 * when backEnabled, else handleLeftCommand(); the right soft key calls onBack(). Any other key goes
 * to the focused item's onFireKey, then to handleKeyPress, and when neither used it, FIRE calls
 * onSelect() and UP / DOWN move the focus or scroll. A held key repeats through handleKeyRepeat,
 * or as a press when acceptsKey allows it. A pointer press focuses the item under it and goes to
 * that item, then to handlePointerPressed.
 */
public class BaseScreen extends Canvas {
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	private static final int BAR_COLOR = 0xDDDDDD;
	private static final int LINE_COLOR = 0x888888;
	private static final int SCROLLBAR_WIDTH = 3;

	private static final Font TITLE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final Font BODY_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Soft-key labels of the menu and of the dialogs, by dialog type (1 info, 2 confirm, 3 choice,
	 * 4 progress, 5 prompt).
	 */
	private static final String MENU = "Menu";
	private static final String SELECT = "Select";
	private static final String BACK = "Back";
	private static final String[] DIALOG_LEFT = { null, "OK", "Yes", "OK", null, "OK" };
	private static final String[] DIALOG_RIGHT = { null, null, "No", BACK, "Cancel", BACK };

	/**
	 * The canvas size.
	 */
	public static int screenWidth = 176;

	public static int screenHeight = 220;

	/**
	 * While set, every screen rebuilds its items whenever it is shown.
	 */
	private static boolean dirty;

	/**
	 * The controller, under the four names the subclasses use.
	 */
	public AppController controller;

	public AppController client;

	public AppController navigator;

	public AppController host;

	/**
	 * Two shared fonts: titleFont is the bold one, the others the plain one.
	 */
	public Font titleFont = TITLE_FONT;

	public Font bodyFont = BODY_FONT;

	public Font font = BODY_FONT;

	public Font listFont = BODY_FONT;

	/**
	 * Heights of the title bar (the content starts below it) and of the soft-key bar.
	 */
	public int titleHeight;

	public int softkeyHeight;

	/**
	 * The width the title text and a full-width list may take.
	 */
	public int contentWidth;

	/**
	 * The space above a list: the second argument of new SelectionList.
	 */
	public int listTop = 2;

	/**
	 * Whether the screen scrolls to follow the focus and shows a scroll bar.
	 */
	public boolean scrollable = true;

	/**
	 * When set, the left soft key goes back (onBack) as long as there are no commands.
	 */
	public boolean backEnabled;

	/**
	 * The roster-panel action the screen has started (3: block).
	 */
	public int pendingMode;

	/**
	 * Index of the focused item, -1 for none; itemIndex holds the same value.
	 */
	public int focusIndex = -1;

	public int itemIndex = -1;

	private Vector items = new Vector();

	private boolean built;

	private int scrollY;

	private Command[] commands;

	private String leftLabel;

	private String rightLabel;

	/**
	 * What FIRE does (setPrompt); a checklist reads it.
	 */
	String prompt;

	/**
	 * The open menu and its highlighted entry, or null.
	 */
	private Command[] menu;

	private int menuIndex;

	private String menuTitle;

	private BaseItem pressedItem;

	public BaseScreen() {
		controller = client = navigator = host = AppController.getDisplayController();
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		titleHeight = titleFont.getHeight() + 4;
		softkeyHeight = bodyFont.getHeight() + 4;
		contentWidth = screenWidth - 4;
	}

	public static void setDirty(boolean rebuild) {
		dirty = rebuild;
	}

	// Hooks for the subclasses.

	/**
	 * Adds the screen's items (and sets title, labels and commands).
	 */
	public void buildMenu() {
	}

	public boolean handleKeyPress(int keyCode, int gameAction) {
		return false;
	}

	public boolean handleKeyRepeat(int keyCode, int gameAction) {
		return false;
	}

	/**
	 * Whether a held key repeats as a press.
	 */
	public boolean acceptsKey(int keyCode, int gameAction) {
		return false;
	}

	public boolean handlePointerPressed(int x, int y) {
		return false;
	}

	/**
	 * FIRE on the screen, after the focused item.
	 */
	public void onSelect() {
	}

	/**
	 * The left soft key, when there are no commands.
	 */
	public void handleLeftCommand() {
	}

	/**
	 * The right soft key.
	 */
	public void onBack() {
	}

	/**
	 * A command chosen from the menu.
	 */
	public void onCommand(Command command) {
	}

	/**
	 * Paints over the items, before the bars.
	 */
	public void onUpdate(KeyEvent g) {
	}

	/**
	 * ScreenListener's events (FileShareScreen is one); no screen reports them.
	 */
	public void onPageChanged(int index) {
	}

	public void onCommandSelected(Command command) {
	}

	public void onRowSelected(int row) {
	}

	// Items, focus and scrolling.

	public void addItem(BaseItem item) {
		items.addElement(item);
		if (item.isScrollable() && (focusIndex < 0 || item instanceof SelectItem && ((SelectItem) item).isDefault)) {
			focusIndex = itemIndex = items.size() - 1;
		}
	}

	public void append(BaseItem item) {
		addItem(item);
	}

	public BaseItem getFocusedItem() {
		Vector v = items;
		return focusIndex >= 0 && focusIndex < v.size() ? (BaseItem) v.elementAt(focusIndex) : null;
	}

	/**
	 * The top of the content area.
	 */
	public int getY() {
		return titleHeight;
	}

	protected int getContentWidth() {
		return getWidth();
	}

	/**
	 * The height of all items together.
	 */
	protected int getContentHeight() {
		return itemTop(items.size());
	}

	/**
	 * Scroll range and position, in pixels here; the scroll bar shows offset / max.
	 */
	protected int getScrollMax() {
		return Math.max(0, getContentHeight() - viewHeight());
	}

	protected int getScrollOffset() {
		return scrollY;
	}

	public void refresh() {
		// The command menu, when open, stays open over the rebuilt screen.
		boolean menuOpen = menu != null && menu == commands;
		int openIndex = menuIndex;
		items = new Vector();
		focusIndex = itemIndex = -1;
		scrollY = 0;
		commands = null;
		menu = null;
		prompt = null;
		built = true;
		buildMenu();
		if (menuOpen && commands != null && openIndex < commands.length) {
			menu = commands;
			menuIndex = openIndex;
		}
		repaint();
	}

	public void refreshView() {
		refresh();
	}

	public void refreshScreen() {
		refresh();
	}

	protected void showNotify() {
		if (!built || dirty) {
			refresh();
		}
	}

	protected void sizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	private int viewHeight() {
		return getHeight() - titleHeight - softkeyHeight;
	}

	/**
	 * The top of item index within the content, 0 being the first item's top.
	 */
	private int itemTop(int index) {
		Vector v = items;
		int top = 0;
		for (int i = 0; i < index && i < v.size(); i++) {
			top += ((BaseItem) v.elementAt(i)).getHeight();
		}
		return top;
	}

	private void scrollTo(int y) {
		scrollY = Math.max(0, Math.min(y, getContentHeight() - viewHeight()));
	}

	/**
	 * Focuses item index and scrolls it into view; an item taller than the view shows its top.
	 */
	private void setFocus(int index) {
		focusIndex = itemIndex = index;
		if (scrollable) {
			int top = itemTop(index);
			int bottom = top + ((BaseItem) items.elementAt(index)).getHeight();
			if (top < scrollY || bottom - top > viewHeight()) {
				scrollTo(top);
			} else if (bottom > scrollY + viewHeight()) {
				scrollTo(bottom - viewHeight());
			}
		}
	}

	/**
	 * Moves the focus to the next focusable item in direction (1 down, -1 up) when it shows at
	 * least in part; else scrolls by two lines, and focuses it once there is nothing left to scroll.
	 */
	private void moveFocus(int direction) {
		Vector v = items;
		int next = -1;
		for (int i = focusIndex + direction; i >= 0 && i < v.size(); i += direction) {
			if (((BaseItem) v.elementAt(i)).isScrollable()) {
				next = i;
				break;
			}
		}
		int oldScroll = scrollY;
		if (next != -1) {
			int top = itemTop(next);
			int bottom = top + ((BaseItem) v.elementAt(next)).getHeight();
			if (!scrollable || top < scrollY + viewHeight() && bottom > scrollY) {
				setFocus(next);
				return;
			}
		}
		if (scrollable) {
			scrollTo(scrollY + direction * 2 * bodyFont.getHeight());
		}
		if (scrollY == oldScroll && next != -1) {
			setFocus(next);
		}
	}

	// Title, soft keys, commands and menu.

	public void setTitle(String title) {
		super.setTitle(title);
		repaint();
	}

	public void setCommands(Command[] commands) {
		this.commands = commands;
		repaint();
	}

	public void setLeftLabel(String label) {
		leftLabel = label;
		repaint();
	}

	public void setLeftCommand(String label) {
		setLeftLabel(label);
	}

	public void setRightLabel(String label) {
		rightLabel = label;
		repaint();
	}

	public void setRightCommand(String label) {
		setRightLabel(label);
	}

	/**
	 * The text shown between the soft-key labels: what FIRE does.
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
		repaint();
	}

	/**
	 * Opens a menu of commands; parent is the command that opened it, whose label titles the menu
	 * when title is null.
	 */
	public void showMenu(Command[] commands, Command parent, String title) {
		menu = commands;
		menuTitle = title != null || parent == null ? title : parent.label;
		menuIndex = 0;
		while (menuIndex < menu.length - 1 && menu[menuIndex].separator) {
			menuIndex++;
		}
		repaint();
	}

	private void menuKey(int keyCode, int gameAction) {
		if (gameAction == UP || gameAction == DOWN) {
			int step = gameAction == UP ? -1 : 1;
			for (int i = menuIndex + step; i >= 0 && i < menu.length; i += step) {
				if (!menu[i].separator) {
					menuIndex = i;
					break;
				}
			}
		} else if (keyCode == LEFT_SOFT_KEY || gameAction == FIRE) {
			Command command = menu[menuIndex];
			if (command.enabled && !command.separator) {
				menu = null;
				onCommand(command);
			}
		} else if (keyCode == RIGHT_SOFT_KEY) {
			menu = null;
		}
	}

	// Keys and pointer.

	private int gameAction(int keyCode) {
		try {
			return getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// Not a key with a game action, e.g. a soft key on some devices.
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		navigate(keyCode, gameAction(keyCode));
	}

	protected void keyRepeated(int keyCode) {
		int action = gameAction(keyCode);
		if (!handleKeyRepeat(keyCode, action) && acceptsKey(keyCode, action)) {
			navigate(keyCode, action);
		}
	}

	/**
	 * Handles a key with the given game action as if it was pressed.
	 */
	public void navigate(int keyCode, int gameAction) {
		AppController c = controller;
		if (c != null && c.dialogType != 0) {
			dialogKey(c, keyCode, gameAction);
		} else if (menu != null) {
			menuKey(keyCode, gameAction);
		} else if (keyCode == LEFT_SOFT_KEY) {
			if (commands != null && commands.length > 0) {
				showMenu(commands, null, null);
			} else if (backEnabled) {
				onBack();
			} else {
				handleLeftCommand();
			}
		} else if (keyCode == RIGHT_SOFT_KEY) {
			onBack();
		} else {
			BaseItem item = getFocusedItem();
			if ((item == null || !item.onFireKey(keyCode, gameAction)) && !handleKeyPress(keyCode, gameAction)) {
				if (gameAction == FIRE) {
					itemIndex = focusIndex;
					onSelect();
				} else if (gameAction == UP) {
					moveFocus(-1);
				} else if (gameAction == DOWN) {
					moveFocus(1);
				}
			}
		}
		repaint();
	}

	/**
	 * UP / DOWN change the highlighted choice; FIRE or the left soft key accept, the right soft key
	 * declines. An info dialog has only the first, a progress dialog only the second.
	 */
	private void dialogKey(AppController c, int keyCode, int gameAction) {
		String[] choices = c.dialogChoices;
		if ((gameAction == UP || gameAction == DOWN) && choices != null && choices.length > 0) {
			c.dialogChoice = (c.dialogChoice + (gameAction == UP ? choices.length - 1 : 1)) % choices.length;
		} else if ((keyCode == LEFT_SOFT_KEY || gameAction == FIRE) && DIALOG_LEFT[c.dialogType] != null) {
			c.answerDialog(true);
		} else if (keyCode == RIGHT_SOFT_KEY && DIALOG_RIGHT[c.dialogType] != null) {
			c.answerDialog(false);
		}
	}

	protected void pointerPressed(int x, int y) {
		if (controller != null && controller.dialogType != 0 || menu != null) {
			return;
		}
		pressedItem = null;
		Vector v = items;
		int top = titleHeight - scrollY;
		for (int i = 0; i < v.size(); i++) {
			BaseItem item = (BaseItem) v.elementAt(i);
			if (y >= top && y < top + item.getHeight()) {
				item.y = top;
				pressedItem = item;
				if (item.isScrollable()) {
					focusIndex = itemIndex = i;
				}
				break;
			}
			top += item.getHeight();
		}
		if (pressedItem == null || !pressedItem.handlePointerPressed(x, y)) {
			handlePointerPressed(x, y);
		}
		repaint();
	}

	protected void pointerReleased(int x, int y) {
		if (pressedItem != null) {
			pressedItem.handlePointerReleased(x, y);
			pressedItem = null;
			repaint();
		}
	}

	protected void pointerDragged(int x, int y) {
		if (pressedItem != null) {
			pressedItem.handlePointerDragged(x, y);
			repaint();
		}
	}

	// Painting.

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		int bottom = h - softkeyHeight;
		KeyEvent k = new KeyEvent(g);
		g.setClip(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);

		Vector v = items;
		int y = titleHeight - scrollY;
		for (int i = 0; i < v.size(); i++) {
			BaseItem item = (BaseItem) v.elementAt(i);
			int itemHeight = item.getHeight();
			// An item added twice is painted at both places.
			item.y = y;
			if (y < bottom && y + itemHeight > titleHeight) {
				g.setClip(0, titleHeight, w, bottom - titleHeight);
				item.paint(k);
			}
			y += itemHeight;
		}
		g.setClip(0, titleHeight, w, bottom - titleHeight);
		onUpdate(k);
		g.setClip(0, 0, w, h);

		int max = getScrollMax();
		if (scrollable && max > 0) {
			int viewHeight = bottom - titleHeight;
			int thumb = Math.max(6, viewHeight / 5);
			int x = Math.min(getContentWidth(), w - SCROLLBAR_WIDTH);
			g.setColor(BAR_COLOR);
			g.fillRect(x, titleHeight, SCROLLBAR_WIDTH, viewHeight);
			g.setColor(LINE_COLOR);
			g.fillRect(x, titleHeight + Math.min(getScrollOffset(), max) * (viewHeight - thumb) / max, SCROLLBAR_WIDTH, thumb);
		}

		g.setColor(BAR_COLOR);
		g.fillRect(0, 0, w, titleHeight);
		g.setColor(LINE_COLOR);
		g.drawLine(0, titleHeight - 1, w, titleHeight - 1);
		if (getTitle() != null) {
			g.setColor(BaseItem.TEXT_COLOR);
			g.setFont(titleFont);
			g.drawString(UiUtils.truncate(titleFont, w - 4, getTitle()), 2, 2, TOP_LEFT);
		}

		AppController c = controller;
		String left = commands != null && commands.length > 0 ? MENU : leftLabel;
		String right = rightLabel;
		String middle = prompt;
		if (c != null && c.dialogType != 0) {
			paintDialog(g, c, w, bottom);
			left = DIALOG_LEFT[c.dialogType];
			right = DIALOG_RIGHT[c.dialogType];
			middle = null;
		} else if (menu != null) {
			paintMenu(g, k, w, bottom);
			left = SELECT;
			right = BACK;
			middle = null;
		}

		g.setColor(BAR_COLOR);
		g.fillRect(0, bottom, w, softkeyHeight);
		g.setColor(LINE_COLOR);
		g.drawLine(0, bottom, w, bottom);
		g.setColor(BaseItem.TEXT_COLOR);
		g.setFont(bodyFont);
		if (left != null) {
			g.drawString(left, 2, bottom + 2, TOP_LEFT);
		}
		if (middle != null) {
			g.drawString(middle, w / 2, bottom + 2, Graphics.TOP | Graphics.HCENTER);
		}
		if (right != null) {
			g.drawString(right, w - 2, bottom + 2, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * The open menu, in a box standing on the soft-key bar. Rows that do not fit are left out from
	 * the top, keeping the highlighted one in view.
	 */
	private void paintMenu(Graphics g, KeyEvent k, int w, int bottom) {
		Font f = bodyFont;
		int rowHeight = f.getHeight() + 4;
		int boxWidth = menuTitle != null ? titleFont.stringWidth(menuTitle) + 8 : 0;
		for (int i = 0; i < menu.length; i++) {
			if (menu[i].label != null) {
				boxWidth = Math.max(boxWidth, f.stringWidth(menu[i].label + " >") + 8);
			}
		}
		boxWidth = Math.min(boxWidth, w - 4);
		int room = bottom - titleHeight - 4 - (menuTitle != null ? rowHeight : 0);
		int first = 0;
		while (rowsHeight(first, menuIndex + 1, rowHeight) > room) {
			first++;
		}
		int last = first;
		while (last < menu.length && rowsHeight(first, last + 1, rowHeight) <= room) {
			last++;
		}
		int boxHeight = rowsHeight(first, last, rowHeight) + (menuTitle != null ? rowHeight : 0) + 2;
		int x = 2;
		int y = bottom - boxHeight - 2;
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, boxWidth, boxHeight);
		g.setColor(BaseItem.TEXT_COLOR);
		g.drawRect(x, y, boxWidth - 1, boxHeight - 1);
		y++;
		if (menuTitle != null) {
			g.setFont(titleFont);
			g.drawString(UiUtils.truncate(titleFont, boxWidth - 8, menuTitle), x + 4, y + 2, TOP_LEFT);
			y += rowHeight;
			g.drawLine(x, y - 1, x + boxWidth - 1, y - 1);
		}
		g.setFont(f);
		for (int i = first; i < last; i++) {
			Command command = menu[i];
			if (command.separator) {
				g.setColor(LINE_COLOR);
				g.drawLine(x + 4, y + 2, x + boxWidth - 5, y + 2);
				y += 5;
				continue;
			}
			if (i == menuIndex) {
				ImageUtil.drawSelection(k, x + 1, y, boxWidth - 2, rowHeight);
				g.setColor(command.enabled ? 0xFFFFFF : BAR_COLOR);
			} else {
				g.setColor(command.enabled ? BaseItem.TEXT_COLOR : BaseItem.DIM_COLOR);
			}
			String label = command.submenu ? command.label + " >" : command.label;
			g.drawString(UiUtils.truncate(f, boxWidth - 8, label), x + 4, y + 2, TOP_LEFT);
			y += rowHeight;
		}
	}

	/**
	 * The height of menu rows from to until (exclusive); a separator is 5 pixels high.
	 */
	private int rowsHeight(int from, int until, int rowHeight) {
		int height = 0;
		for (int i = from; i < until; i++) {
			height += menu[i].separator ? 5 : rowHeight;
		}
		return height;
	}

	/**
	 * The controller's dialog: a framed box in the middle with the wrapped text and the choices,
	 * the highlighted choice marked. What does not fit is cut off at the bottom.
	 */
	private void paintDialog(Graphics g, AppController c, int w, int bottom) {
		Font f = bodyFont;
		int lineHeight = f.getHeight();
		String[] lines = UiUtils.wrapText(c.dialogText, f, w - 24, w - 24, true);
		String[] choices = c.dialogChoices;
		int rows = lines.length + (choices != null ? choices.length : 0);
		int boxHeight = Math.min(rows * lineHeight + 12, bottom - titleHeight - 4);
		int x = 8;
		int y = titleHeight + (bottom - titleHeight - boxHeight) / 2;
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w - 16, boxHeight);
		g.setColor(BaseItem.TEXT_COLOR);
		g.drawRect(x, y, w - 17, boxHeight - 1);
		g.drawRect(x + 1, y + 1, w - 19, boxHeight - 3);
		g.setClip(x + 2, y + 2, w - 20, boxHeight - 4);
		g.setFont(f);
		int ty = y + 6;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x + 6, ty, TOP_LEFT);
			ty += lineHeight;
		}
		for (int i = 0; choices != null && i < choices.length; i++) {
			if (i == c.dialogChoice) {
				g.fillRect(x + 4, ty, w - 24, lineHeight);
				g.setColor(0xFFFFFF);
			}
			g.drawString(UiUtils.truncate(f, w - 32, choices[i]), x + 8, ty, TOP_LEFT);
			g.setColor(BaseItem.TEXT_COLOR);
			ty += lineHeight;
		}
		g.setClip(0, 0, w, getHeight());
	}
}
