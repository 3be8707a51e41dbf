/*
 * Checkable list whose items, check marks, focus and layout live in static fields, so every
 * instance shares one list and the latest setItems or setTitle wins. setTitle and setItems each
 * rerun layoutItems, which sums the title and row heights into height and contentHeight. Painting,
 * pointer input and most keys go to ItemController.instance. FIRE presses flip entries in checked,
 * and getSelectedItems (mode 0) or getSelectedItem (mode 1) later read them back as items.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class CheckableList extends BaseItem implements CoordinateHandler {

    /**
     * In mode 0 FIRE toggles each row on its own, and in mode 1 at most one row stays checked;
     * with any other value FIRE changes nothing.
     */
    public static short selectionMode;
    private static Object[] items = null;
    private static short itemHeights[];
    private static short initialIndex = -1;
    private static short focusedIndex = 0;
    public static Font font;
    public static String[] wrappedLines;
    /**
     * One flag per item, index-aligned with items; each non-empty setItems recreates it with every
     * flag false.
     */
    public static boolean[] checked;
    private static short startIndex = 0;
    public static short padding = 4;
    private static int topBound;
    private static int bottomBound;
    /**
     * Y at which isInside places the top of the row at startIndex, adding each row's height to
     * reach the next.
     */
    private static int scrollOffset = -1;
    public static int titleHeight;

    /**
     * Pointer events are handed to the shared controller and reported as unhandled with false.
     */
    public boolean handlePointerPressed(int x, int y) {
        ItemController.instance.handlePointerPressed(x, y);
        return false;
    }

    public boolean handlePointerReleased(int x, int y) {
        ItemController.instance.handlePointerReleased(x, y);
        return false;
    }

    public boolean handlePointerDragged(int x, int y) {
        ItemController.instance.handlePointerDragged(x, y);
        return false;
    }

    public void moveTo(int x, int y) {
    }

    public void setSelectionMode(short selectionMode_) {
        selectionMode = selectionMode_;
    }

    public int getHeight() {
        return height;
    }

    public int getFocusedIndex() {
        return focusedIndex;
    }

    public Object[] getItems() {
        return items;
    }

    public boolean isScrollable() {
        return items != null;
    }

    public int getItemCount() {
        return items != null ? items.length : 0;
    }

    public void paint(KeyEvent graphics) {
        if (items != null && items.length > 0) {
            ItemController.instance.paintItems(graphics, null);
        }
    }

    /**
     * The title is wrapped to itemWidth so that layoutItems can count its lines into the height.
     */
    public void setTitle(String title, Font font_) {
        if (font_ == null) {
            font_ = ImageUtil.defaultFont;
        }
        font = font_;
        wrappedLines = UiUtils.wrapText(title, font, itemWidth, itemWidth, true);
        layoutItems();
    }

    /**
     * isInside accepts touches only when y lies strictly between the screen top and the metrics
     * height less the footer height.
     */
    public CheckableList(int x_, int y_, int width_, BaseScreen screen, Font font_) {
        super(0, 20, 0, 0, 0, 0, screen);
        height = 0;
        topBound = screen.getY();
        bottomBound = metrics.getHeight() - metrics.getFooterHeight();
        if (font_ == null) {
            font_ = ImageUtil.defaultFont;
        }
        font = font_;
        new ScrollHelper(client);
        new ItemListener(this);
    }

    /**
     * Rows are walked from startIndex, each spanning its measured height below the last. With
     * scrollOffset 10 and heights 20 and 30, y 35 falls past row 0 (10 to 30) into row 1 (30 to
     * 60), while y 30 matches row 0 first because both ends are inclusive. Focus and repaint
     * change only when a different row is hit.
     */
    public boolean isInside(int x, int y) {
        if (y > topBound && y < bottomBound && items != null) {
            int tempHeight = scrollOffset;
            for (short index = startIndex; index < items.length; ++index) {
                if (x >= this.x && x <= this.x + itemWidth
                        && y >= tempHeight && y <= tempHeight + itemHeights[index]) {
                    if (index != focusedIndex) {
                        focusedIndex = index;
                        repaint();
                    }
                    return true;
                }
                tempHeight += itemHeights[index];
            }
        }
        return false;
    }

    /**
     * A null or empty array leaves the previous items, checks and focus in place but still reruns
     * the layout; a non-empty one clears every check and focuses row 0.
     */
    public void setItems(Object[] values, short initialIndex_) {
        if (values != null && values.length > 0) {
            items = values;
            initialIndex = initialIndex_;
            checked = new boolean[items.length];
            itemHeights = new short[items.length];
            focusedIndex = 0;
        }
        layoutItems();
    }

    private void layoutItems() {
        height = 0;
        offsetY = 0;
        if (wrappedLines != null && wrappedLines.length > 0) {
            // With titleGap 2, two wrapped lines at font height 12 and padding 4, titleHeight is 2
            // + 24 + 4 = 30 and the height starts at 31.
            titleHeight = titleGap + wrappedLines.length * font.getHeight() + padding;
            height += titleHeight + 1;
        }
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; ++i) {
                // The focused row is measured with flag 1 and the others with 0, so its height can
                // differ from theirs.
                itemHeights[i] = (short) ItemMeasurer.measure(items[i], initialIndex, (focusedIndex == i) ? 1 : 0);
                height += itemHeights[i];
            }
        }
        contentHeight = height + 2;
    }

    public boolean onFireKey(int keyCode, int gameAction) {
        // Any game action other than FIRE, and key 5, go to the controller. Only FIRE presses of
        // other keys change the checks.
        if (gameAction != Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            ItemController.instance.onFireKey(keyCode, gameAction);
            return true;
        }
        // The row acted on is the controller's currentIndex, not this list's focusedIndex.
        switch (selectionMode) {
            // Multiple selection: toggle the current item
            case 0: {
                checked[ItemController.instance.currentIndex] = !checked[ItemController.instance.currentIndex];
                break;
            }
            // Single selection: check only the current item
            case 1: {
                // Pressing an unchecked row makes it the only checked one; pressing the checked
                // row unchecks it and leaves none checked.
                if (!checked[ItemController.instance.currentIndex]) {
                    for (int k = 0; k < checked.length; ++k) {
                        if (k != ItemController.instance.currentIndex) {
                            checked[k] = false;
                        } else {
                            checked[k] = true;
                        }
                    }
                } else {
                    checked[ItemController.instance.currentIndex] = false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Only mode 0 returns an array, and any other mode returns null. A first pass counts the
     * checks and a second collects their indexes in order: checks {F,T,F,T} give count 2, indexes
     * {1,3}, and so items 1 and 3. With nothing checked the result is an empty array.
     */
    public Object[] getSelectedItems() {
        switch (selectionMode) {
            case 0: {
                int count = 0;
                int i;
                for (i = 0; i < checked.length; ++i) {
                    if (checked[i]) {
                        ++count;
                    }
                }

                i = 0;
                int[] indexes = new int[count];
                for (int j = 0; j < checked.length; ++j) {
                    if (checked[j]) {
                        indexes[i++] = j;
                    }
                    if (i == count) {
                        break;
                    }
                }
                if (indexes != null) {
                    Object[] rc = new Object[indexes.length];
                    for (i = 0; i < indexes.length; ++i) {
                        rc[i] = items[indexes[i]];
                    }
                    return rc;
                }
                break;
            }
        }
        return null;
    }

    /**
     * Returns the first checked item in mode 1, and null in any other mode or when nothing is
     * checked.
     */
    public Object getSelectedItem() {
        int i = -1;
        if (selectionMode == 1) {
            for (int j = 0; j < checked.length; ++j) {
                if (checked[j]) {
                    i = j;
                    break;
                }
            }
        }

        if (i != -1) {
            return items[i];
        }
        return null;
    }

    /**
     * True in any mode other than 0, or with no check array, because only mode 0 is inspected.
     */
    public boolean isAllChecked() {
        if (selectionMode == 0 && checked != null && checked.length > 0) {
            for (int i = 0; i < checked.length; ++i) {
                if (!checked[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Works in every mode, but repaints only when there are flags to clear.
     */
    public void clearChecked() {
        if (checked != null && checked.length > 0) {
            for (int i = 0; i < checked.length; ++i) {
                checked[i] = false;
            }
            repaint();
        }
    }

    /**
     * Only mode 0 can check every row, since mode 1 allows one check at most.
     */
    public void checkAll() {
        if (selectionMode == 0 && checked != null && checked.length > 0) {
            for (int i = 0; i < checked.length; ++i) {
                checked[i] = true;
            }
            repaint();
        }
    }
}
