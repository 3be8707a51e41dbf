/*
 * Horizontal strip that shows up to three roster entries (contacts, rooms or groups) between a
 * left and a right arrow. setItems chooses which window of items is visible and paints at once.
 * paint draws the arrows and cells and rebuilds the hit rectangles leftArea, rightArea and
 * itemAreas. A pointer press records the rectangle it hit in focusedIndex, and a release acts only
 * when it lands on that same target: arrows ask the current screen to navigate, and cells select
 * an item and may send a message. The hit rectangles exist only after paint, so paint must run
 * before any pointer event.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ItemPager extends BaseItem {

    /**
     * Entries may be RosterItem, MucRoom or RosterGroup; any other type is drawn with an empty
     * label and no emphasis.
     */
    private Vector items = null;
    /**
     * Absolute index into items. An arrow release sets it to -1, which leaves both arrows active
     * and no cell highlighted on the next paint.
     */
    private int selectedItem = -1;
    private Font selectedFont = null;
    private Image leftArrowIcon = null;
    private Image rightArrowIcon = null;
    private Image leftArrowPressed = null;
    private Image rightArrowPressed = null;
    private Font normalFont = null;
    private RosterItemForm leftArea = null;
    private RosterItemForm rightArea = null;
    private Vector itemAreas = null;
    /**
     * firstVisible and lastVisible bound the visible window, both inclusive.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    /**
     * Target of the last press: a position within itemAreas (add firstVisible to get the item
     * index), -2 or -3 for an arrow, or -1 before any press. A press that misses everything keeps
     * the old value.
     */
    private short focusedIndex = -1;
    private int arrowWidth = 0;
    private int itemsWidth = 0;


    public boolean handlePointerDragged(int x, int y) {
        return false;
    }

    public void setItems(KeyEvent graphics, Vector items_, int selectedItem_, int x_, int y_, int width_) {
        items = items_;
        selectedItem = selectedItem_;
        selectedFont = ImageUtil.getEmphasisFont(ImageUtil.getFontSize());
        x = x_;
        y = y_;
        normalFont = ImageUtil.getPlainFont(ImageUtil.getFontSize());
        firstVisible = 0;
        lastVisible = items.size() - 1;
        // Show at most three items, keeping the selected one in view
        if (items.size() > 3) {
            // Centre the selected item: with 10 items and item 5 selected the window is 4 to 6.
            // Selecting 0 gives -1 to 1, which is clamped to 0 to 2. Selecting 8 or 9 gives a last
            // index of at least 9, so the window becomes 7 to 9. With exactly 3 or fewer items,
            // all of them are shown.
            firstVisible = selectedItem - 1;
            lastVisible = selectedItem + 1;
            if (selectedItem - firstVisible >= 3) {
                lastVisible = firstVisible + 2;
            }
            if (lastVisible - selectedItem >= 3) {
                firstVisible = lastVisible - 2;
            }
            if (firstVisible < 0) {
                firstVisible = 0;
                lastVisible = 2;
            } else {
                if (lastVisible >= items.size() - 1) {
                    lastVisible = items.size() - 1;
                    firstVisible = lastVisible - 2;
                }
            }
        }
        paint(graphics);
    }

    public void paint(KeyEvent graphics) {
        int width = this.width;
        int height_ = height;
        boolean leftActive = false;
        boolean rightActive = false;
        Image arrowIcon;
        // The left arrow is active unless the first item is selected, and the right one unless the
        // last is.
        if (selectedItem != 0) {
            leftActive = true;
        }
        if (selectedItem != items.size() - 1) {
            rightActive = true;
        }
        if (items.size() < 3) {
            itemAreas = new Vector(2 + items.size());
        } else {
            itemAreas = new Vector(5);
        }
        // When KeyEvent.direction is nonzero the icons swap sides: the left slot shows the
        // right-pointing images and the right slot the left-pointing ones. Inactive arrows use the
        // dimmed copies.
        if (KeyEvent.direction == 0) {
            arrowIcon = (leftActive ? leftArrowIcon : leftArrowPressed);
        } else {
            arrowIcon = (leftActive ? rightArrowIcon : rightArrowPressed);
        }
        // Centring uses the left icon's size whichever image is drawn.
        graphics.drawImage(arrowIcon, 0 + (arrowWidth - leftArrowIcon.getWidth()) / 2, y + (height_ - leftArrowIcon.getHeight()) / 2, 20);
        int currentX = 0 + arrowWidth;
        // The hit rectangles take metrics.getTop() as their top, not y.
        this.leftArea = new RosterItemForm();
        leftArea.setX(0);
        leftArea.setY(metrics.getTop());
        leftArea.setWidth(arrowWidth);
        leftArea.setHeight(height_);
        leftArea.setEnabled(leftActive);
        // The clip keeps the gradient and labels inside the strip between the arrows, and it is
        // reset to the full screen before the right arrow is drawn.
        graphics.setClip(currentX, y, itemsWidth, height_);
        ImageUtil.drawGradient(graphics, currentX, y, itemsWidth, height_ + 1, 16777215, 13553358, false);
        graphics.setColor(0);
        graphics.drawLine(currentX, y, currentX, y + height_);
        int endX = currentX + itemsWidth;
        // With width 240 and height 30 the arrows are 30 wide and the strip is 240 - 60 - 1 = 179
        // wide. cellWidth is 59, the cells start at 30, 89 and 148, and the last one takes 209 -
        // 148 = 61 so that rounding leaves no gap. With fewer than 3 items, the strip is split
        // evenly among them.
        int cellWidth = itemsWidth / 3;
        if (items.size() < 3) {
            cellWidth = itemsWidth / items.size();
        }
        for (int index = firstVisible; index <= lastVisible; index++) {
            Object item = items.elementAt(index);
            Font font = selectedFont;
            String str = "";
            if (item instanceof RosterItem) {
                str = ((RosterItem) item).getDisplayName();
            } else {
                if (item instanceof MucRoom) {
                    MucRoom room = (MucRoom) item;
                    str = new StringBuffer().append(AppController.getString((short) 260)).append(": ").append(room.roomName).toString();
                } else {
                    if (item instanceof RosterGroup) {
                        str = new StringBuffer().append("[").append(((RosterGroup) item).name).append("]").toString();
                    }
                }
            }
            // Labels are cut to cellWidth using the emphasis font, even when the normal font later
            // draws them.
            str = UiUtils.truncate(font, cellWidth, str);
            int cellAreaWidth = cellWidth;
            // The last cell takes whatever width is left
            if (index == lastVisible || index == items.size()) {
                cellAreaWidth = endX - currentX;
            }
            // A grey divider separates each cell from the one before it.
            if (index != firstVisible) {
                graphics.setColor(10066329);
                graphics.drawLine(currentX, y, currentX, y + height_);
            }
            if (index == selectedItem) {
                ImageUtil.drawSelection(graphics, currentX + 1, y, cellAreaWidth, height_);
                graphics.setColor(16777215);
            } else {
                graphics.setColor(0);
            }
            Font font_ = normalFont;
            boolean emphasised = false;
            if (item instanceof RosterItem) {
                emphasised = ((RosterItem) item).isAvailable();
            } else {
                if (item instanceof MucRoom) {
                    emphasised = ((MucRoom) item).isJoined();
                } else {
                    if (item instanceof RosterGroup) {
                        emphasised = ((RosterGroup) item).isExpanded();
                    }
                }
            }
            // Available contacts, joined rooms and expanded groups get the emphasis font. The
            // selected cell is the exception, since the selection background already marks it.
            if (emphasised && index != selectedItem) {
                font_ = selectedFont;
            }
            graphics.setFont(font_);
            // The text is centred within cellWidth, not within the wider last cell.
            graphics.drawString(str, currentX + (cellWidth - font_.stringWidth(str)) / 2, y + (height_ - font_.getHeight()) / 2, 20);
            RosterItemForm form = new RosterItemForm();
            form.setX(currentX + 1);
            form.setY(metrics.getTop());
            form.setWidth(cellAreaWidth);
            form.setHeight(height_);
            // itemAreas holds one rectangle per visible item, in display order, for the pointer
            // handlers.
            itemAreas.addElement(form);
            currentX += cellWidth;
        }
        graphics.setClip(0, 0, metrics.getWidth(), metrics.getHeight());
        graphics.setColor(0);
        graphics.drawLine(endX, y, endX, y + height_);
        if (KeyEvent.direction != 0) {
            arrowIcon = (rightActive ? leftArrowIcon : leftArrowPressed);
        } else {
            arrowIcon = (rightActive ? rightArrowIcon : rightArrowPressed);
        }
        graphics.drawImage(arrowIcon, endX + 2 + (arrowWidth - rightArrowIcon.getWidth()) / 2, y + (height_ - rightArrowIcon.getHeight()) / 2, 20);
        this.rightArea = new RosterItemForm();
        rightArea.setX(endX + 1);
        rightArea.setY(metrics.getTop());
        rightArea.setWidth(arrowWidth);
        rightArea.setHeight(height_);
        rightArea.setEnabled(rightActive);
        graphics.setColor(10066329);
        // A grey rule is drawn along the bottom across the full width.
        graphics.drawLine(0, y + height_, width - 1, y + height_);
    }

    /**
     * The left arrow acts only when the press was also on it (focusedIndex -2). The selection then
     * clears and the screen is told to navigate with 5 or 2, which KeyEvent.direction swaps in the
     * same way it swaps the icons.
     */
    public boolean handlePointerReleased(int x_, int y_) {
        this.lastY = y_;
        if (!leftArea.containsPoint(x_, y_) || focusedIndex != -2) {
            // The right arrow works the same way, with the two codes reversed.
            if (rightArea.containsPoint(x_, y_) && focusedIndex == -3) {
                selectedItem = -1;
                client.getCurrentScreen().navigate(0, (KeyEvent.direction != 0 ? 2 : 5));
                return true;
            }
            if (itemAreas != null) {
                for (int i = 0; i < itemAreas.size(); i++) {
                    RosterItemForm container = (RosterItemForm) itemAreas.elementAt(i);
                    // A cell counts only if the press hit the same position, and the item index
                    // adds firstVisible back.
                    if (container.containsPoint(x_, y_) && i == focusedIndex) {
                        selectedItem = i + firstVisible;
                        BaseScreen bs = AppController.getCurrentScreen();
                        // Selecting a cell on a RosterIndex screen sends the text OTHER to that
                        // screen's jid when a current roster index exists; the release counts as
                        // handled either way.
                        if (bs != null && bs instanceof RosterIndex) {
                            RosterIndex ri = (RosterIndex) bs;
                            MessageSender sender = RosterIndex.getCurrentRosterIndex();
                            if (sender != null) {
                                sender.sendMessage(ri.getJid(), "OTHER");
                                return true;
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        selectedItem = -1;
        client.getCurrentScreen().navigate(0, (KeyEvent.direction != 0 ? 5 : 2));
        return true;
    }

    /**
     * Checks the left arrow first, then the right, then each cell, and returns false when nothing
     * was hit.
     */
    public boolean handlePointerPressed(int x_, int y_) {
        this.lastY = y_;
        // -2 marks the left arrow, -3 the right arrow
        if (!leftArea.containsPoint(x_, y_)) {
            if (!rightArea.containsPoint(x_, y_)) {
                if (itemAreas != null) {
                    for (int i = 0; i < itemAreas.size(); i++) {
                        RosterItemForm container = (RosterItemForm) itemAreas.elementAt(i);
                        if (container.containsPoint(x_, y_)) {
                            focusedIndex = (short) i;
                            return true;
                        }
                    }
                }
            } else {
                focusedIndex = -3;
                return true;
            }
        } else {
            focusedIndex = -2;
            return true;
        }
        return false;
    }

    public void setHeight(int height_) {
        height = height_;
    }

    public ItemPager(BaseScreen screen, int width_, int height_) {
        super(0, 20, 0, 0, 0, 0, screen);
        selectedFont = null;
        leftArrowIcon = null;
        rightArrowIcon = null;
        leftArrowPressed = null;
        rightArrowPressed = null;
        normalFont = null;
        leftArea = null;
        rightArea = null;
        itemAreas = null;
        firstVisible = -1;
        lastVisible = -1;
        focusedIndex = -1;
        arrowWidth = 0;
        itemsWidth = 0;
        width = width_;
        height = height_;
        leftArrowIcon = ImageUtil.loadImage("leftArrow");
        rightArrowIcon = ImageUtil.loadImage("rightArrow");
        leftArrowPressed = UiUtils.dimImage(leftArrowIcon);
        rightArrowPressed = UiUtils.dimImage(rightArrowIcon);
        // The arrows are square, as wide as the strip is high, and the cells share the remaining
        // width less one pixel.
        arrowWidth = height_;
        itemsWidth = width_ - 2 * arrowWidth - 1;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Keys are not handled here; returning false leaves them to the caller.
     */
    public boolean onFireKey(int keyCode, int keyType) {
        return false;
    }

    public boolean isScrollable() {
        return false;
    }

    public int getSelectedItem() {
        return selectedItem;
    }
}
