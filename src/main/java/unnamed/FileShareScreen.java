/*
 * Runs one screen as a state machine that covers browsing device files, confirming a file or
 * avatar upload, listing stored files by media type, showing the details of a file or voice
 * message, and picking contacts to forward a file to. The int field state decides what buildMenu
 * lays out, which soft-key labels updateCommands sets, and how onSelect, handleLeftCommand and
 * onBack react. Most transitions assign state and then call refresh so that the page is rebuilt.
 * Uploads are tagged with a timestamp transferId, and onIqResult acts on transfer and cancel
 * results only when their id matches it. Callbacks from the file browser, dialogs and alerts feed
 * back into the same state field.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * File Share Screen - Unified file sharing interface
 *
 * Handles: Sending files, receiving files, viewing history, captions
 *
 */
public class FileShareScreen extends BaseScreen
        implements PlayerListener, IqResultHandler, ScreenListener, EventListener, ConnectionCallback {

    /**
     * Upload limit of 5 MiB, which is 5,242,880 bytes. onFileChosen accepts only files strictly
     * smaller than this, so a file of exactly this size gets the error alert.
     */
    private static final int MAX_FILE_SIZE = 5 * 1024 * 1024;

    /**
     * State values are grouped by tens: 0 to 3 are browsing and sending, 10 to 15 are details
     * pages, 20 and 21 are stored-file lists, 42 is playback, and 50 and 51 are pickers.
     * Constructors take these values directly as their action argument.
     */
    private static final int STATE_FILE_BROWSER = 0;
    // Opened as a file browser, but back leads to the menu
    private static final int STATE_FILE_BROWSER_FROM_MENU = 1;
    /**
     * Upload confirmation page with a caption field. The left command starts the upload to
     * recipients.
     */
    private static final int STATE_SEND_FILE = 2;
    /**
     * Avatar upload confirmation page, which has no caption field. The left command uploads the
     * file as the avatar.
     */
    private static final int STATE_SEND_AVATAR = 3;
    /**
     * Details of a file opened from the stored list. Back restores savedFiles and returns to
     * returnState.
     */
    private static final int STATE_FILE_INFO = 10;
    /**
     * Details opened from elsewhere. Back reopens the chat note at lastIndex, or shows the spinner
     * when lastIndex is -1.
     */
    private static final int STATE_FILE_INFO_LINKED = 11;
    /**
     * Details with no page to return to. Back goes home.
     */
    private static final int STATE_FILE_INFO_STANDALONE = 12;
    /**
     * The three voice states mirror the three file details states, but they show delete and
     * confirm items instead of open, recipients and share.
     */
    private static final int STATE_VOICE_INFO = 13;
    private static final int STATE_VOICE_INFO_LINKED = 14;
    private static final int STATE_VOICE_INFO_STANDALONE = 15;
    /**
     * Both list states are handled identically in every method below.
     */
    private static final int STATE_FILE_LIST = 20;
    private static final int STATE_FILE_LIST_ALT = 21;
    /**
     * Set by onSelect right after a voice details page is built. buildMenu has no case for it, so
     * the voice page stays on screen until playerUpdate or dialog action 66 restores
     * previousState.
     */
    private static final int STATE_PLAYING = 42;
    /**
     * Checkbox list of contacts. What confirming does depends on savedState.
     */
    private static final int STATE_SELECT_RECIPIENTS = 50;
    /**
     * Five-row media-type chooser. Each row sets controller.mediaType and requests the stored-file
     * list.
     */
    private static final int STATE_TYPE_FILTER = 51;

    /**
     * Current page. It is read by nearly every method, so assign it before calling refresh.
     */
    private int state;
    private FileBrowser fileBrowser;
    private SelectionList fileList;
    private SelectItem openButton;
    /**
     * File shown on the send and details pages. AppController doubles as a file record with
     * fileId, fileSize, mediaType and names.
     */
    private AppController selectedFile;
    /**
     * Holds two roles: the targets of an upload, and the candidates shown in the recipient picker.
     * getSelectedItems reads it in parallel with the picker's checked flags, so its order must
     * match the rows.
     */
    private RosterItem[] recipients;
    /**
     * When false, buildMenu puts a ".." row at index 0, and onSelect shifts file rows by one to
     * compensate.
     */
    private boolean isRootLevel = false;
    private Image[] fileIcons;
    private Vector files;
    /**
     * Matched against command ids in onIqResult. A timestamp string while an upload runs, and "0"
     * after a reset.
     */
    private String transferId;
    /**
     * Built only in the STATE_SEND_FILE layout and kept afterwards, so it can still be non-null on
     * later pages.
     */
    private TextField captionField;
    /**
     * The list the open details page came from. It is the same Vector as files at that moment, so
     * removing from it also shrinks the list shown on return.
     */
    private Vector savedFiles;
    private SelectItem deleteButton;
    private SelectionList recipientList;
    /**
     * Lets a rebuilt file list select the row with the same fileId again after returning from
     * details.
     */
    private AppController lastSelectedFile = null;
    private SelectItem shareButton;
    /**
     * Passed to showChatNote together with lastIndex when a linked details page is left.
     */
    private AppController referenceFile = null;
    private SelectionList typeFilterList;
    private SelectItem confirmButton;
    /**
     * Passed to AppController.applyToken when the dialog result is action 67.
     */
    private String tokenKey = "NFTGIBBF";
    private SelectItem selectRecipientsButton;
    /**
     * True when opened with STATE_FILE_BROWSER_FROM_MENU or after recipients are picked from the
     * browser. Back and completion then lead to the menu instead of home.
     */
    private boolean sendMode = false;
    private boolean dismissed = false;
    /**
     * Written by buildMenu for each voice details variant, so the end of playback returns to that
     * exact variant.
     */
    private int previousState;
    /**
     * List state (20 or 21) to go back to from STATE_FILE_INFO or STATE_VOICE_INFO.
     */
    private int returnState;
    /**
     * Row of the opened file in files and savedFiles. onAlertDismissed removes that row after a
     * delete.
     */
    private int selectedIndex;
    private int lastIndex = -1;
    /**
     * State before the recipient picker opened. It decides whether confirming forwards the shown
     * file, starts a new send, or forwards the list selection.
     */
    private int savedState;
    /**
     * Set only by the five-argument constructor. In onBack from the browser or send pages, value 1
     * leads to showMode(2) and anything else leads home.
     */
    private int pendingAction = -1;

    public boolean canGoBack() {
        return true;
    }

    /**
     * Pointer and key-repeat events are not consumed here; each handler returns false to its
     * caller.
     */
    public boolean handlePointerPressed(int x, int y) {
        return false;
    }

    public boolean onPointerDragged(int x, int y) {
        return false;
    }

    public boolean onPointerReleased(int x, int y) {
        return false;
    }

    public boolean handleKeyRepeat(int keyCode, int gameAction) {
        return false;
    }

    /**
     * Copies the contacts whose picker rows are checked, in row order, into an array of length
     * rows. Callers pass recipientList.getSelectedRow() as that length. For example, checked flags
     * {false, true, true} with rows 2 give {recipients[1], recipients[2]}. Any slot past the last
     * copied entry stays null.
     */
    private RosterItem[] getSelectedItems(int rows) {
        boolean[] checked = this.recipientList.getChecked();
        RosterItem[] items = new RosterItem[rows];
        int index = 0;

        for (int i = 0; i < checked.length; i++) {
            if (!checked[i]) {
                continue;
            }

            items[index] = this.recipients[i];
            index++;
        }

        return items;
    }

    /**
     * Scroll range for list pages is the row count of the SelectionList the state shows, and 0
     * before that list is built. Other states use the base screen's range.
     */
    protected int getScrollMax() {
        if (this.state == STATE_FILE_LIST || this.state == STATE_FILE_LIST_ALT) {
            if (this.fileList != null) {
                return this.fileList.getCount();
            }
            return 0;
        } else if (this.state == STATE_SELECT_RECIPIENTS) {
            if (this.recipientList != null) {
                return this.recipientList.getCount();
            }
            return 0;
        } else if (this.state == STATE_TYPE_FILTER) {
            if (this.typeFilterList != null) {
                return this.typeFilterList.getCount();
            }
            return 0;
        }

        return super.getScrollMax();
    }

    /**
     * Same state mapping as getScrollMax, but it returns the list's current position.
     */
    protected int getScrollOffset() {
        if (this.state == STATE_FILE_LIST || this.state == STATE_FILE_LIST_ALT) {
            if (this.fileList != null) {
                return this.fileList.getPosition();
            }
            return 0;
        } else if (this.state == STATE_SELECT_RECIPIENTS) {
            if (this.recipientList != null) {
                return this.recipientList.getPosition();
            }
            return 0;
        } else if (this.state == STATE_TYPE_FILTER) {
            if (this.typeFilterList != null) {
                return this.typeFilterList.getPosition();
            }
            return 0;
        }

        return super.getScrollOffset();
    }

    /**
     * Loads the icons once. Their order is fixed because buildMenu refers to them by index: 0
     * image, 1 sound, 2 video, 3 voice. The media-type mapping and the type-filter iconIndexes
     * depend on that order.
     */
    private void loadFileIcons() {
        if (this.fileIcons != null) {
            return;
        }

        this.fileIcons = new Image[4];
        this.fileIcons[0] = ImageUtil.loadImage("filesimage");
        this.fileIcons[1] = ImageUtil.loadImage("filessound");
        this.fileIcons[2] = ImageUtil.loadImage("filesvideo");
        this.fileIcons[3] = ImageUtil.loadImage("filesvoice");
    }

    private void clearDismissed() {
        if (!this.dismissed) {
            return;
        }
    }

    /**
     * True for the details pages, the stored lists and both pickers. False for the browser, the
     * send pages and STATE_PLAYING.
     */
    public boolean isListState() {
        switch (this.state) {
            case STATE_FILE_INFO:
            case STATE_FILE_INFO_LINKED:
            case STATE_FILE_INFO_STANDALONE:
            case STATE_VOICE_INFO:
            case STATE_VOICE_INFO_LINKED:
            case STATE_VOICE_INFO_STANDALONE:
            case STATE_FILE_LIST:
            case STATE_FILE_LIST_ALT:
            case STATE_SELECT_RECIPIENTS:
            case STATE_TYPE_FILTER:
                return true;
        }

        return false;
    }

    public boolean isCloseable() {
        return true;
    }

    /**
     * Covers only the three voice details states, not STATE_PLAYING, so onSelect matches none of
     * its branches during playback.
     */
    private boolean isVoiceState() {
        if ((this.state == STATE_VOICE_INFO) || (this.state == STATE_VOICE_INFO_LINKED) ||
                (this.state == STATE_VOICE_INFO_STANDALONE)) {
            return true;
        }

        return false;
    }

    private boolean isFileState() {
        if ((this.state == STATE_FILE_INFO) || (this.state == STATE_FILE_INFO_LINKED)
                || (this.state == STATE_FILE_INFO_STANDALONE)) {
            return true;
        }

        return false;
    }

    /**
     * Only "endOfMedia" while in STATE_PLAYING has an effect: it returns to the voice details
     * variant saved in previousState and redraws. Every other player event is ignored.
     */
    public void playerUpdate(Player player, String event, Object data) {
        if (event.equals("endOfMedia") && this.state == STATE_PLAYING) {
            restorePreviousState();
            super.controller.redraw();
        }
    }

    /**
     * Collects the checked contacts first, while the picker is still current. It then returns to
     * the page the picker was opened from, shows progress text 279, and registers this screen as
     * result handler before sending. If the handler were registered after the send, an early
     * result could miss this screen. A null file leaves the picker as it is.
     */
    private void forwardFileToRecipients(int rows, AppController file) {
        RosterItem[] list = getSelectedItems(rows);
        if (file == null) {
            return;
        }

        this.state = this.savedState;
        super.refresh();
        super.controller.navigate(1, null, AppController.getText((short) 279), this);
        AppController.getFileEvents().setResultHandler(this);
        AppController.sendFiles(list, file.fileId);
    }

    /**
     * Rebuilds the page for previousState, which is normally the voice details variant recorded by
     * buildMenu.
     */
    private void restorePreviousState() {
        this.state = this.previousState;
        super.refresh();
    }

    /**
     * These listener callbacks are accepted and ignored.
     */
    public void onDeviceEvent(Command key) {}

    public void onNotify(XmlElement event) {}

    public void onStatus(KeyEvent event) {}

    public void onItemsChanged(ItemEvent[] event) {}

    public void onActivated() {}

    public void onDeactivated() {}

    /**
     * index is the position reopened through showChatNote when a linked details view is cancelled.
     * -1 makes cancellation show the spinner instead.
     */
    public FileShareScreen(int action, AppController file, AppController referenceFile, int index) {
        // Delegating to the two-argument constructor applies its mapping of
        // STATE_FILE_BROWSER_FROM_MENU to browser plus sendMode before the extra fields are
        // stored.
        this(action, file);

        this.referenceFile = referenceFile;
        this.lastIndex = index;
    }

    public FileShareScreen(int action, Vector list, boolean rootLevel) {
        // The action is stored as given, with no mapping of STATE_FILE_BROWSER_FROM_MENU.
        this.state = action;
        this.files = list;

        this.isRootLevel = rootLevel;

        super.scrollable = true;
    }

    public FileShareScreen(int action, Vector list, boolean rootLevel, RosterItem[] items, int id) {
        this.state = action;
        this.files = list;
        this.recipients = items;
        // Only this constructor sets pendingAction, which changes where onBack leads from the
        // browser or send pages.
        this.pendingAction = id;
        this.isRootLevel = rootLevel;

        super.scrollable = true;
    }

    public FileShareScreen(int action, Vector list, boolean rootLevel, RosterItem[] items) {
        this.state = action;
        this.files = list;
        this.isRootLevel = rootLevel;
        this.recipients = items;

        // Opening from the menu becomes a plain browser state, with sendMode deciding where back
        // leads.
        if (this.state == STATE_FILE_BROWSER_FROM_MENU) {
            this.state = STATE_FILE_BROWSER;
            this.sendMode = true;
        }

        super.scrollable = true;
    }

    public FileShareScreen(int action, AppController file) {
        this.state = action;
        this.selectedFile = file;

        if (this.state == STATE_FILE_BROWSER_FROM_MENU) {
            this.state = STATE_FILE_BROWSER;
            this.sendMode = true;
        }

        super.scrollable = true;
    }

    public void onFileChosen(int action, AppController file) {
        // Accepts a file only below MAX_FILE_SIZE. For example, 3,000,000 bytes opens a send page,
        // while 6,000,000 bytes shows error text 698 and stays put. The global avatarMode flag
        // picks the avatar page over the normal send page.
        if (file.fileSize < MAX_FILE_SIZE) {
            this.selectedFile = file;

            if (AppController.avatarMode) {
                this.state = STATE_SEND_AVATAR;
            } else {
                this.state = STATE_SEND_FILE;
            }

            super.refresh();
            super.controller.redraw();
        } else {
            super.controller.navigate(2, null, AppController.getText((short) 698), this);
        }
    }

    public void onFilesLoaded(int action, Vector list) {
        // Action 3 marks a top-level listing. Any other action is a subfolder, which makes
        // buildMenu add the ".." row. The screen always switches to the browser state here.
        boolean topLevel = action == 3;

        this.state = STATE_FILE_BROWSER;
        this.files = list;

        if (!topLevel) {
            this.isRootLevel = false;
        } else {
            this.isRootLevel = true;
        }

        super.refresh();
        super.controller.redraw();
    }

    public void onProgress(int id) {
        // While a send page is shown, a progress callback ends the transfer display through
        // resetTransfer, so later commands carrying the old id no longer match. It always redraws.
        if (this.state == STATE_SEND_FILE || this.state == STATE_SEND_AVATAR) {
            resetTransfer();
        }

        super.controller.redraw();
    }

    /**
     * Stores the chosen contacts on the controller, creates the browser lazily and attaches it.
     * The browser listing is refreshed only when a send page is showing. handleLeftCommand passes
     * one contact's id, or "group" for several.
     */
    public void onRecipientsChosen(String recipientId, RosterItem[] items) {
        super.controller.setRecipients(recipientId, items);

        if (this.fileBrowser == null) {
            this.fileBrowser = new FileBrowser(this);
        }

        this.fileBrowser.attach(super.controller);

        if (this.state == STATE_SEND_FILE || this.state == STATE_SEND_AVATAR) {
            this.fileBrowser.refresh();
        }
    }

    public void onError(Exception error) {
        // A SecurityException always shows alert 249 and ends here, whatever the state.
        if (error instanceof SecurityException) {
            super.controller.showAlert(AppController.getText((short) 249), false, false);
            return;
        }

        // On a send page the failure only hides progress and clears the browser, with no alert. In
        // every other state, generic alert 226 is shown.
        if (this.state == STATE_SEND_FILE || this.state == STATE_SEND_AVATAR) {
            super.controller.hideTransferProgress();

            if (this.fileBrowser != null) {
                this.fileBrowser.clear();
            }

            super.controller.redraw();
            return;
        }

        super.controller.showAlert(AppController.getText((short) 226), true, false);
    }

    /**
     * Sets transferId to "0", which never equals a timestamp id from handleLeftCommand. Commands
     * for the abandoned transfer then no longer match.
     */
    private void resetTransfer() {
        super.controller.hideTransferProgress();
        this.transferId = "0";

        if (this.fileBrowser != null) {
            this.fileBrowser.setVisible(false);
        }
    }

    public void onPause() {
        // Marks the controller as paused and drops the browser listing.
        super.controller.setPaused(true);

        if (this.fileBrowser != null) {
            this.fileBrowser.clear();
        }
    }

    /**
     * Below the browser's root it enters ".." and shows the listing. At the root it calls goUp on
     * the browser instead.
     */
    private void navigateToParent() {
        if (!this.fileBrowser.isAtRoot()) {
            this.fileBrowser.enter("..");
            this.fileBrowser.show();
            return;
        }

        this.fileBrowser.goUp();
    }

    /**
     * Sets soft-key labels per state. Cases ending in break and in return behave the same, since
     * nothing follows the switch.
     */
    public void updateCommands() {
        switch (this.state) {
            case STATE_FILE_BROWSER:
                // At the root the left key gets no label, matching handleLeftCommand, which does
                // nothing there.
                if (!this.isRootLevel) {
                    super.setLeftCommand(AppController.getText((short) 6));
                } else {
                    super.setLeftCommand(null);
                }

                super.setRightCommand(AppController.getText((short) 8));
                return;
            case STATE_SEND_FILE:
                super.setLeftCommand(AppController.getText((short) 51));
                super.setRightCommand(AppController.getText((short) 8));
                return;
            case STATE_SEND_AVATAR:
                super.setLeftCommand(AppController.getText((short) 40));
                super.setRightCommand(AppController.getText((short) 8));
                return;
            case STATE_FILE_INFO:
            case STATE_FILE_INFO_LINKED:
            case STATE_FILE_INFO_STANDALONE:
            case STATE_VOICE_INFO:
            case STATE_VOICE_INFO_LINKED:
            case STATE_VOICE_INFO_STANDALONE:
                super.setLeftCommand(null);
                super.setRightCommand(AppController.getText((short) 6));
                return;
            case STATE_FILE_LIST:
            case STATE_FILE_LIST_ALT:
                // The left label is set only when there is at least one file to act on.
                if (this.files != null && this.files.size() > 0) {
                    super.setLeftCommand(AppController.getText((short) 15));
                }

                super.setRightCommand(AppController.getText((short) 6));
                return;
            case STATE_SELECT_RECIPIENTS:
                super.setLeftCommand(AppController.getText((short) 51));
                super.setRightCommand(AppController.getText((short) 6));
                break;
            case STATE_TYPE_FILTER:
                super.setLeftCommand(null);
                super.setRightCommand(AppController.getText((short) 6));
                break;
        }
    }

    public void buildMenu() {
        // Commands are set before the page content is appended, so every rebuild through buildMenu
        // also relabels the keys.
        this.updateCommands();

        switch (this.state) {
            case STATE_FILE_BROWSER:
                super.setTitle(RosterFilter.createTitle(super.titleFont,
                        BaseScreen.screenWidth, AppController.getText((short) 334)));

                if (!this.isRootLevel) {
                    // The ".." row must come first: onSelect treats row 0 below the root as the
                    // parent entry.
                    super.append(new SelectItem(0, 20, 1, 0, 2, 2, this, super.font, null, null, null, ".."));
                }

                if (this.files != null) {
                    // Rows follow the order of files, so onSelect can map a row index back to its
                    // element.
                    for (int i = 0; i < this.files.size(); i++) {
                        AppController file = (AppController) this.files.elementAt(i);
                        super.append(new SelectItem(0, 20, 1, 0, 2, 2, this, super.font, null, null,
                                null, file.fileId));
                    }
                }

                break;
            case STATE_SEND_FILE:
                super.setTitle(RosterFilter.createTitle(super.titleFont,
                        BaseScreen.screenWidth, AppController.getText((short) 532)));
                super.append(new MapPrompt(0, 20, 6, 0, 2, 2, this,
                        AppController.getText((short) 235, this.selectedFile.fileId), super.font));

                // Size is shown in whole KiB through integer division: 1536 bytes shows "1", and
                // 1023 bytes shows "0".
                String filesize = Long.toString(this.selectedFile.fileSize / 1024);
                super.append(new MapPrompt(0, 20, 4, 0, 2, 2, this,
                        AppController.getText((short) 239, filesize), super.font));
                super.append(new MapPrompt(0, 20, 8, 0, 2, 2, this,
                        AppController.getText((short) 229), super.font));
                this.captionField = new TextField(0, 20, 4, 0, 2, 2, this, super.font,
                        javax.microedition.lcdui.TextField.NON_PREDICTIVE, 200, AppController.getText((short) 228), super.titleFont);
                super.append(this.captionField);
                super.append(new MapPrompt(0, 20, 8, 2, 2, 2, this,
                        AppController.getText((short) 256), super.font));
                break;
            case STATE_SEND_AVATAR:
                super.setTitle(RosterFilter.createTitle(super.titleFont,
                        BaseScreen.screenWidth, AppController.getText((short) 558)));
                super.append(new MapPrompt(0, 20, 6, 0, 2, 2, this,
                        AppController.getText((short) 235, this.selectedFile.fileId), super.font));

                String fileSize = Long.toString(this.selectedFile.fileSize / 1024);
                super.append(new MapPrompt(0, 20, 4, 0, 2, 2, this,
                        AppController.getText((short) 239, fileSize), super.font));
                break;
            case STATE_FILE_INFO:
            case STATE_FILE_INFO_LINKED:
            case STATE_FILE_INFO_STANDALONE:
                // Sender text comes from getSubtitle only when primaryName is non-empty. A null
                // result is turned into "" so the equals checks below cannot throw.
                String userId = "";
                super.setTitle(RosterFilter.createTitle(super.titleFont,
                        BaseScreen.screenWidth, AppController.getText((short) 526)));

                if (!RosterFilter.isEmpty(this.selectedFile.primaryName)) {
                    userId = this.selectedFile.getSubtitle();
                }

                if (userId == null) {
                    userId = "";
                } else {
                    if (userId.equals("")) {
                        userId = "";
                    }
                }

                // When no sender line is shown, the file id line takes the top space 6, which would
                // otherwise belong to the first line. This keeps the layout of the top line the
                // same either way.
                int fileIdTop = 0;

                // files opened from elsewhere get a different sender prompt than files from the list
                if (this.state == STATE_FILE_INFO_LINKED || this.state == STATE_FILE_INFO_STANDALONE) {
                    // Linked and standalone views always show prompt 234, even when userId is
                    // empty.
                    String savePrompt = AppController.getText((short) 234, userId);
                    super.append(new MapPrompt(0, 20, 6, 0, 2, 2, this, savePrompt, super.font));
                }
                else {
                    if (!userId.equals("")) {
                        // List-opened files show the sender only when one is known; the line is
                        // prefixed with text 243.
                        userId = AppController.getText((short) 243) + " " + userId;
                        super.append(new MapPrompt(0, 20, 6, 0, 2, 2, this, userId, super.font));
                    }
                    else {
                        fileIdTop = 6;
                    }
                }

                // after the prompt the file id.
                super.append(new MapPrompt(0, 20, fileIdTop, 0, 2, 2, this,
                        AppController.getText((short) 235, this.selectedFile.fileId), super.font));

                String fileSizePrompt = Long.toString(this.selectedFile.fileSize / 1024);
                super.append(new MapPrompt(0, 20, 0, 0, 2, 2, this,
                        AppController.getText((short) 239, fileSizePrompt), super.font));

                // The description line appears only for a non-null, non-empty description.
                if (this.selectedFile.description != null && !this.selectedFile.description.equals("")) {
                    String description = AppController.getText((short) 228);
                    String subtitle = this.selectedFile.description;
                    super
                        .append(new MapPrompt(0, 20, 0, 0, 2, 2, this, description + ": " + subtitle, super.font));
                }

                // Open, recipients and share are underlined selectable items. onSelect finds which
                // one isChecked to pick the action. Their font keeps the screen font's face and
                // size and adds underline.
                this.openButton = new SelectItem(0, 20, 4, 0, 4, 2, this, Font.getFont(super.font.getFace(),
                    Font.STYLE_UNDERLINED, RosterFilter.getFontSize(super.font)), null, null, null,
                    AppController.getText((short) 331));
                this.openButton.setEnabled(true);
                super.append(this.openButton);
                this.selectRecipientsButton = new SelectItem(0, 20, 0, 0, 4, 2, this,
                        Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, RosterFilter.getFontSize(super.font)),
                        null, null, null, AppController.getText((short) 335));
                this.selectRecipientsButton.setEnabled(true);
                super.append(this.selectRecipientsButton);
                this.shareButton = new SelectItem(0, 20, 0, 0, 4, 2, this,
                        Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, RosterFilter.getFontSize(super.font)),
                        null, null, null, AppController.getText((short) 325));
                this.shareButton.setEnabled(true);
                super.append(this.shareButton);
                super.append(new MapPrompt(0, 20, 4, 0, 2, 2, this,
                        AppController.getText((short) 255), super.font));
                break;
            case STATE_VOICE_INFO:
            case STATE_VOICE_INFO_LINKED:
            case STATE_VOICE_INFO_STANDALONE:
                // Recording the variant here lets playback, which onSelect starts after this
                // build, return to the same page.
                this.previousState = this.state;
                super.setTitle(RosterFilter.createTitle(super.titleFont,
                        BaseScreen.screenWidth, AppController.getText((short) 527)));

                String senderName = "";

                if (!RosterFilter.isEmpty(this.selectedFile.primaryName)) {
                    senderName = this.selectedFile.getSubtitle();
                }

                if (senderName == null) {
                    senderName = "";
                } else {
                    if (senderName.equals("")) {
                        senderName = "";
                    }
                }

                // Same top space rule as the file details: without a sender line, the duration line
                // becomes the first line and takes the top space 6.
                int durationTop = 0;

                if (!senderName.equals("")) {
                    super.append(new MapPrompt(0, 20, 6, 0, 2, 2, this,
                            AppController.getText((short) 243) + " " + senderName, super.font));
                }
                else {
                    durationTop = 6;
                }

                // Duration is shown as a plain number inside text 233.
                String durationText = String.valueOf(this.selectedFile.duration);
                super.append(new MapPrompt(0, 20, durationTop, 0, 2, 2, this,
                        AppController.getText((short) 233, durationText), super.font));
                super.append(new MapPrompt(0, 20, 0, 0, 2, 2, this,
                        AppController.getText((short) 231, this.selectedFile.secondaryName), super.font));

                if (this.selectedFile.description != null && !this.selectedFile.description.equals("")) {
                    super.append(new MapPrompt(0, 20, 0, 0, 2, 2, this,
                            AppController.getText((short) 228) + ": " + this.selectedFile.description, super.font));
                }

                // Delete leads to confirmation alert 495, and the second item leads to dialog 494;
                // both are handled in onSelect's voice branch.
                String deleteText = AppController.getText((short) 330);
                this.deleteButton = new SelectItem(0, 20, 4, 0, 4, 2, this,
                        Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, RosterFilter.getFontSize(super.font)),
                        null, null, null, deleteText);
                this.deleteButton.setEnabled(true);
                super.append(this.deleteButton);
                this.confirmButton = new SelectItem(0, 20, 0, 0, 4, 2, this,
                        Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, RosterFilter.getFontSize(super.font)),
                        null, null, null, AppController.getText((short) 325));
                this.confirmButton.setEnabled(true);
                super.append(this.confirmButton);
                super.append(new MapPrompt(0, 20, 4, 0, 2, 2, this,
                        AppController.getText((short) 255), super.font));
                break;
            case STATE_FILE_LIST:
            case STATE_FILE_LIST_ALT:
                if (this.files != null) {
                    super.setTitle(RosterFilter.createTitle(super.titleFont,
                            BaseScreen.screenWidth, AppController.getText((short) 530)));

                    if (this.fileIcons == null) {
                        this.loadFileIcons();
                    }

                    // Stays -1 unless a row's fileId equals lastSelectedFile's fileId. In that
                    // case the rebuilt list reselects that row and scrolls it into view.
                    int lastSelectedRow = -1;
                    String[] labels = new String[this.files.size()];
                    String[] descriptions = new String[this.files.size()];
                    int[] defaultIndexes = new int[this.files.size()];

                    for (int i = 0; i < this.files.size(); i++) {
                        AppController file = (AppController) this.files.elementAt(i);

                        if (file != null) {
                            labels[i] = file.getDisplayName();

                            if (file.description != null) {
                                descriptions[i] = AppController.getText((short) 228) + ": " + file.description;
                            }

                            // Maps media type to a fileIcons index: image 0, audio 1, video 2,
                            // voicemessage 3. Any other type, including null, gets -1, which
                            // matches no entry of fileIcons.
                            int index = -1;
                            String mediaType = file.mediaType;

                            if ("audio".equals(mediaType)) {
                                index = 1;
                            } else if ("image".equals(mediaType)) {
                                index = 0;
                            } else if ("video".equals(mediaType)) {
                                index = 2;
                            } else if ("voicemessage".equals(mediaType)) {
                                index = 3;
                            }

                            defaultIndexes[i] = index;

                            if (this.lastSelectedFile != null && file.fileId.compareTo(this.lastSelectedFile.fileId) == 0) {
                                lastSelectedRow = i;
                            }
                        }
                    }

                    this.fileList = new SelectionList(BaseScreen.screenWidth, super.listTop, 2,
                            this, ImageUtil.loadImage("file"), this.fileIcons, defaultIndexes, super.font);
                    this.fileList.setDetails(descriptions);
                    this.fileList.setItems(labels);
                    super.append(this.fileList);

                    if (lastSelectedRow != -1) {
                        this.fileList.setSelected(lastSelectedRow);
                        this.fileList.ensureVisible();
                    }

                    // The list page scrolls only when it has at least one row.
                    super.scrollable = descriptions.length > 0;
                }

                break;
            case STATE_SELECT_RECIPIENTS:
                super.setTitle(RosterFilter.createTitle(super.titleFont,
                        BaseScreen.screenWidth, AppController.getText((short) 528)));

                if (this.recipients != null) {
                    this.recipientList = new SelectionList(BaseScreen.screenWidth, super.listTop, 4,
                            this, 1, super.font);
                    super.append(this.recipientList);
                    this.recipientList.setHeader(AppController.getText((short) 242), super.font);

                    String[] names = new String[this.recipients.length];

                    // Names of contacts whose protocol differs from the one literal compared below
                    // get the protocol name appended, as in "Ann (X)".
                    for (int i = 0; i < this.recipients.length; i++) {
                        RosterItem item = this.recipients[i];
                        names[i] = item.getName();

                        if (!item.protocol.equals("nimbuzz")) {
                            names[i] += " (" + item.protocolName + ")";
                        }
                    }

                    this.recipientList.setItems(names);
                }

                break;
            case STATE_TYPE_FILTER:
                super.setTitle(RosterFilter.createTitle(super.titleFont,
                        BaseScreen.screenWidth, AppController.getText((short) 530)));

                this.loadFileIcons();

                // Each entry is the icon for the filter row at the same position: row 0 "all" has
                // none, then voice 3, sound 1, video 2, image 0. onSelect maps the same rows to
                // "all", "voicemessage", "audio", "video" and "image", so all three orders must
                // stay aligned.
                int[] iconIndexes = new int[] {-1, 3, 1, 2, 0};
                this.typeFilterList = new SelectionList(BaseScreen.screenWidth, super.listTop, 2,
                        this, ImageUtil.loadImage("file"), this.fileIcons, iconIndexes, super.font);
                super.append(this.typeFilterList);

                String[] filterTypes = new String[5];
                filterTypes[0] = AppController.getText((short) 257);
                filterTypes[1] = AppController.getText((short) 67);
                filterTypes[2] = AppController.getText((short) 251);
                filterTypes[3] = AppController.getText((short) 253);
                filterTypes[4] = AppController.getText((short) 252);

                this.typeFilterList.setItems(filterTypes);
                break;
        }
    }

    /**
     * Builds a notification target: one recipient uses its contact id and name, and several use
     * "group" with text 200. recipients must hold at least one entry, because index 0 is read when
     * the length is at most 1. Text 384 with the file id is sent, and a caption that is non-blank
     * after trimming is appended after a blank line.
     */
    public void confirmSend() {
        String id = "group";
        String name = null;

        if (this.recipients.length <= 1) {
            id = this.recipients[0].contactId;
            name = this.recipients[0].getName();
        } else {
            name = AppController.getText((short) 200);
        }

        AppController c = new AppController(0, id, name, null, true);

        String message = AppController.getText((short) 384, this.selectedFile.fileId);
        if ((this.captionField != null) && (this.captionField.getText() != null) && (this.captionField.getText().trim().length() > 0)) {
            String caption = this.captionField.getText().trim();
            message = message + "\n\n" + AppController.getText((short) 385, caption);
        }

        AppController.notifyFileRecipients(2, c, message);

        super.controller.showAlert(AppController.getText((short) 240), false, false);
    }

    /**
     * Action 3 carries transfer-related commands and action 4 carries confirmations. Within action
     * 3 the command kind is tested in a fixed order, and only the first match is acted on.
     */
    public void onIqResult(IqStanza e, int action) {
        String id;

        switch (action) {
            case 3:
                if (AppController.isTransferCommand(e)) {
                    id = AppController.getCommandId(e);

                    // Only results for the running upload continue, so results for a transfer
                    // abandoned by resetTransfer (id "0") are ignored. It then requests the file
                    // as "saf", or as "avatar" in avatar mode.
                    if (this.transferId.equals(id)) {
                        AppController.getFileEvents().setResultHandler(this);

                        String fileArg = "saf";

                        if (AppController.avatarMode) {
                            fileArg = "avatar";
                        }

                        AppController.requestFile(fileArg, this.transferId);
                    }
                } else if (AppController.isCancelCommand(e)) {
                    id = AppController.getCommandId(e);

                    if (this.transferId.equals(id)) {
                        // Notification kind 8 receives the transfer id and the recipients. onBack
                        // later cancels pending notifications of kind 8 or 9.
                        Object[] fields = new Object[] {this.transferId, this.recipients};
                        NotificationManager.getInstance().show(fields, 2, 8);
                    }
                } else if (AppController.isSaveCommand(e)) {
                    super.controller.hideDialog();
                } else if (AppController.isBackCommand(e)) {
                    // Send mode returns to the menu and other uses return home. Avatar mode is
                    // then cleared and the avatar state reset, which skips removing the kind 9
                    // notification.
                    if (!this.sendMode) {
                        super.controller.showHome();
                    } else {
                        super.controller.showMenu();
                    }

                    super.controller.redraw();

                    if (AppController.avatarMode) {
                        AppController.avatarMode = false;
                        AppController.resetAvatarState();
                        return;
                    }

                    NotificationManager.getInstance().remove("", -1, 9);
                } else if (AppController.isShareCommand(e)) {
                    String alertText = AppController.getTextArg(e);
                    super.controller.pendingText = alertText;
                    super.controller.navigate(53, null, AppController.getText((short) 270), super.controller);
                } else if (AppController.isDeleteCommand(e)) {
                    super.controller.showAlert(AppController.getText((short) 276), false, false);
                } else if (AppController.isDismissCommand(e)) {
                    // On a file details page, the page is left first. The checked picker contacts
                    // then pick the target: one contact by id, otherwise "group" with text 200.
                    if (isFileState()) {
                        this.cancelCurrentAction();
                    }

                    String targetId = "group";
                    RosterItem[] selected = getSelectedItems(this.recipientList.getSelectedRow());
                    String targetName = null;

                    if (selected.length == 1) {
                        targetId = selected[0].contactId;
                        targetName = selected[0].getName();
                    } else {
                        targetName = AppController.getText((short) 200);
                    }

                    AppController target = new AppController(0, targetId, targetName, null, true);
                    String textMessage = AppController.getText((short) 384, this.selectedFile.fileId);
                    AppController.notifyFileRecipients(2, target, textMessage);
                    super.controller.showAlert(AppController.getText((short) 280), false, false);
                }

                break;
            case 4:
                // avatarMode is cleared on every action 4 result, before the command is examined.
                AppController.avatarMode = false;

                if (AppController.isConfirmCommand(e)) {
                    String str = AppController.getText((short) 647);

                    // Only a send page leaves the screen, to the menu or home depending on
                    // sendMode. Alert 647 is shown in every case.
                    if (this.state == STATE_SEND_FILE || this.state == STATE_SEND_AVATAR) {
                        if (this.sendMode) {
                            super.controller.showMenu();
                        } else {
                            super.controller.showHome();
                        }
                    }

                    super.controller.showAlert(str, true, false);
                    super.controller.hideTransferProgress();
                } else if (AppController.getCommandCode(e) == 10 || AppController.getCommandCode(e) == 1) {
                    this.clearDismissed();
                    this.cancelCurrentAction();

                    String str = AppController.getText((short) 647);
                    super.controller.showAlert(str, true, false);
                }

                break;
        }
    }

    /**
     * Clears avatar mode and cancels pending notifications of kinds 8 or 9, so a transfer notice
     * does not outlive the screen. It then goes back according to the state.
     */
    public void onBack() {
        AppController.avatarMode = false;
        NotificationManager mgr = NotificationManager.getInstance();

        if (mgr != null && (mgr.isPending(8) || mgr.isPending(9))) {
            mgr.cancelPending();
        }

        switch (this.state) {
            case STATE_FILE_BROWSER:
            case STATE_SEND_FILE:
            case STATE_SEND_AVATAR:
                if (this.fileBrowser != null) {
                    this.fileBrowser.clear();
                }

                // Send mode goes to the menu before pendingAction is considered.
                if (this.sendMode) {
                    super.controller.showMenu();
                    return;
                }

                switch (this.pendingAction) {
                    case 1:
                        super.controller.showMode(2);
                        return;
                    default:
                        super.controller.showHome();
                        return;
                }
            case STATE_FILE_INFO:
            case STATE_FILE_INFO_LINKED:
            case STATE_FILE_INFO_STANDALONE:
            case STATE_VOICE_INFO:
            case STATE_VOICE_INFO_LINKED:
            case STATE_VOICE_INFO_STANDALONE:
                this.cancelCurrentAction();
                return;
            case STATE_FILE_LIST:
            case STATE_FILE_LIST_ALT:
                // Outside send mode a list goes back to the type filter it was chosen from.
                if (this.sendMode) {
                    super.controller.showMenu();
                    return;
                }

                this.state = STATE_TYPE_FILTER;
                super.refresh();
                return;
            case STATE_SELECT_RECIPIENTS:
                // A picker opened from the browser goes to the menu. Otherwise it returns to the
                // details page saved in savedState.
                if (this.savedState == STATE_FILE_BROWSER) {
                    super.controller.showMenu();
                    return;
                }
                this.state = this.savedState;
                super.refresh();
                break;
            case STATE_TYPE_FILTER:
                super.controller.showHome();
                return;
        }
    }

    /**
     * Leaves a details page according to how it was opened. In any other state nothing happens.
     */
    private void cancelCurrentAction() {
        if ((this.state == STATE_FILE_INFO) || (this.state == STATE_VOICE_INFO)) {
            // Restores the list the page came from. A non-empty list returns to returnState. An
            // empty one clears the selected file and goes home, so callers that still need
            // selectedFile must read it before calling this.
            this.files = this.savedFiles;

            if (this.files != null && this.files.size() > 0) {
                this.state = this.returnState;
                super.refresh();
                return;
            }

            this.selectedFile = null;
            this.files = null;
            super.controller.showHome();
        } else if ((this.state == STATE_FILE_INFO_LINKED) || (this.state == STATE_VOICE_INFO_LINKED)) {
            if (this.lastIndex == -1) {
                super.controller.showSpinner(8);
                return;
            }

            super.controller.showChatNote(this.lastIndex, this.referenceFile);
        } else if ((this.state == STATE_FILE_INFO_STANDALONE) || (this.state == STATE_VOICE_INFO_STANDALONE)) {
            super.controller.showHome();
        }
    }

    /**
     * Checks run in a fixed order and only the first match acts, so action 67 wins over any state,
     * and action 52 is reached only outside the send and details states. Independently of that,
     * action 1 unregisters this screen as file-event handler, and every result ends in a redraw.
     */
    public void onDialogResult(int action) {
        if (action == 67) {
            this.dismissed = true;
            AppController.applyToken(this.tokenKey, true);
            this.clearDismissed();
        }
        else if (this.state == STATE_SEND_FILE || this.state == STATE_SEND_AVATAR) {
            super.controller.hideTransferProgress();
            // Same reset as resetTransfer: setting "0" makes later commands for the abandoned
            // upload fail the id match.
            this.transferId = "0";

            if (this.fileBrowser != null) {
                this.fileBrowser.setVisible(false);
            }
        } else if ((this.state == STATE_FILE_INFO) || (this.state == STATE_VOICE_INFO)) {
            // List-opened details return to the list without restoring savedFiles.
            this.state = this.returnState;
            super.refresh();
        } else if ((this.state == STATE_FILE_INFO_LINKED) || (this.state == STATE_FILE_INFO_STANDALONE)
                || (this.state == STATE_VOICE_INFO_LINKED) || (this.state == STATE_VOICE_INFO_STANDALONE)) {
            this.cancelCurrentAction();
        } else if (action == 52) {
            this.resetTransfer();
        } else if (this.state == STATE_PLAYING) {
            // During playback only action 66 returns to the voice details page.
            if (action == 66) {
                this.restorePreviousState();
            }
        }

        if (action == 1) {
            AppController.getFileEvents().setResultHandler(null);
        }

        super.controller.redraw();
    }

    public void onAlertDismissed(int action) {
        // Action 1 dismisses without effect.
        if (action == 1) {
            return;
        }

        if (this.isFileState() || this.isVoiceState()) {
            if ((this.state == STATE_FILE_INFO) || (this.state == STATE_VOICE_INFO)) {
                // List-opened details remove the file's row from savedFiles, which is the Vector
                // the list shows.
                if (this.savedFiles != null) {
                    this.savedFiles.removeElementAt(this.selectedIndex);
                }
            }

            // The file is captured before cancelCurrentAction, because that call sets selectedFile
            // to null when the list becomes empty.
            AppController selected = this.selectedFile;
            this.cancelCurrentAction();
            super.controller.navigate(79, null, AppController.getText((short) 277), this);
            // Registers for the result before calling removeFile, with progress text 277 shown.
            AppController.getFileEvents().setResultHandler(this);
            AppController.removeFile(selected.fileId);
        } else if ((this.state == STATE_FILE_LIST || this.state == STATE_FILE_LIST_ALT) && action == 7) {
            if (this.fileList != null) {
                int selected = this.fileList.getSelectedIndex();

                if (this.files == null || selected == -1) {
                    return;
                }

                // Removes the row before refresh rebuilds the list. For example, deleting row 2 of
                // 5 leaves 4 rows, and the later ones move up by one.
                AppController file = (AppController) this.files.elementAt(selected);
                this.files.removeElementAt(selected);
                AppController.getFileEvents().setResultHandler(this);
                AppController.removeFile(file.fileId);
                super.controller.navigate(79, null, AppController.getText((short) 277), this);
                super.refresh();
            }
        } else if ((this.state == STATE_FILE_BROWSER) && (action == 2)) {
            super.controller.redraw();
        }
    }

    public void onSelect() {
        String filePath;

        if (this.state == STATE_FILE_BROWSER) {
            // The progress view with text 293 is shown before the row is resolved.
            super.controller.navigate(38, null, AppController.getText((short) 293), super.controller);

            int index = super.itemIndex;
            // When not at the root level, row 0 is the ".." entry added in buildMenu, so file
            // rows are shifted by one. Row 3 maps to files.elementAt(2). At the root level rows
            // map directly, and only the folder is entered.
            if (this.isRootLevel || index != 0) {
                if (!this.isRootLevel) {
                    AppController file = (AppController) this.files.elementAt(index - 1);
                    // Below the root a row opens folder plus fileId; at the root only the folder
                    // is entered.
                    filePath = file.folder + file.fileId;
                } else {
                    AppController file = (AppController) this.files.elementAt(index);
                    filePath = file.folder;
                }

                if (this.fileBrowser == null) {
                    this.fileBrowser = new FileBrowser(this);
                }

                this.fileBrowser.enter(filePath);
                this.fileBrowser.show();
            } else {
                this.navigateToParent();
            }
        } else if ((this.state == STATE_FILE_LIST) || (this.state == STATE_FILE_LIST_ALT)) {
            if (this.fileList == null || this.files == null || this.files.size() <= 0) {
                return;
            }

            this.selectedIndex = this.fileList.getSelectedIndex();

            if (this.selectedIndex == -1) {
                return;
            }

            // Opens the file through openFile(6, localPath, true). It then records returnState,
            // savedFiles and lastSelectedFile before switching, so back can return to the same
            // list and row.
            this.selectedFile = (AppController) this.files.elementAt(this.selectedIndex);
            AppController.openFile(6, this.selectedFile.localPath, true);

            this.returnState = this.state;
            this.savedFiles = this.files;
            this.lastSelectedFile = this.selectedFile;
            if ((this.selectedFile.mediaType != null)
                && this.selectedFile.mediaType.equals("voicemessage")) {
                this.state = STATE_VOICE_INFO;
            } else {
                this.state = STATE_FILE_INFO;
            }

            super.refresh();

            // A voice message plays as it opens (openFile asked for its sound): its details stay
            // on screen in the playing state until the end of the media.
            if (this.state == STATE_VOICE_INFO) {
                this.state = STATE_PLAYING;
            }
        } else if (this.isFileState()) {
            if (this.openButton != null && this.openButton.isChecked()) {
                // Open leaves the details page, shows progress text 278, registers for the result
                // and saves the file.
                this.cancelCurrentAction();
                super.controller.navigate(1, null, AppController.getText((short) 278), this);
                AppController.getFileEvents().setResultHandler(this);
                AppController.saveFile(this.selectedFile.fileId);
            } else if (this.shareButton != null && this.shareButton.isChecked()) {
                super.controller.navigate(
                        7,
                        null,
                        AppController.getText((short) 268, this.selectedFile.fileId), this);
            } else if ((this.selectRecipientsButton != null) && this.selectRecipientsButton.isChecked()) {
                // Candidates come from the roster picker's current selection, and the current
                // details state is kept in savedState for confirmation and back.
                this.recipients = AppController.getRosterPicker().getSelectedItems();
                this.savedState = this.state;
                this.state = STATE_SELECT_RECIPIENTS;
                super.refresh();
            }
        } else if (this.isVoiceState()) {
            if (this.deleteButton != null && this.deleteButton.isChecked()) {
                super.controller.showAlert(AppController.getText((short) 495), false, false);
            } else if (this.confirmButton != null && this.confirmButton.isChecked()) {
                String[] names = new String[] {this.selectedFile.primaryName, this.selectedFile.secondaryName};
                super.controller.navigate(7, null, AppController.getText((short) 494, names), this);
            }
        } else if (this.state == STATE_TYPE_FILTER) {
            if (this.typeFilterList != null) {
                // Each row sets the media type filter on the controller before requesting the
                // list. See the iconIndexes in buildMenu for the row order.
                switch (this.typeFilterList.getSelectedIndex()) {
                    case 0:
                        super.controller.mediaType = "all";
                        super.controller.requestFileList(this);
                        break;
                    case 1:
                        super.controller.mediaType = "voicemessage";
                        super.controller.requestFileList(this);
                        break;
                    case 2:
                        super.controller.mediaType = "audio";
                        super.controller.requestFileList(this);
                        break;
                    case 3:
                        super.controller.mediaType = "video";
                        super.controller.requestFileList(this);
                        break;
                    case 4:
                        super.controller.mediaType = "image";
                        super.controller.requestFileList(this);
                        break;
                }
            }
        }
    }

    public void handleLeftCommand() {
        int index;
        AppController file;
        String[] names;

        switch (this.state) {
            case STATE_FILE_BROWSER:
                if (!this.isRootLevel) {
                    this.navigateToParent();
                }

                break;
            case STATE_SEND_FILE:
            case STATE_SEND_AVATAR:
                // The file size goes to the controller before the progress view opens. A normal
                // send shows progress 51 and calls prepareUpload first; an avatar shows progress
                // 77.
                super.controller.fileSize = this.selectedFile.fileSize;

                if (this.state != STATE_SEND_AVATAR) {
                    super.controller.showTransferProgress(51, this);
                    AppController.prepareUpload();
                } else {
                    super.controller.showTransferProgress(77, this);
                }

                // A millisecond timestamp string, such as "123456789", is unlikely to repeat and
                // never equals the reset value "0".
                this.transferId = "" + System.currentTimeMillis();
                // Registered before the upload so that its command results reach onIqResult.
                AppController.getFileEvents().setResultHandler(this);
                String comment = null;

                // comment stays null when no caption field has been built.
                if (this.captionField != null) {
                    comment = this.captionField.getText();
                }

                // An avatar upload takes neither recipients nor a comment.
                if (!AppController.avatarMode) {
                    AppController.uploadFile(this.recipients,
                            this.selectedFile.fileId, "" + this.selectedFile.fileSize, comment,
                            this.transferId, false, 0L);
                } else {
                    AppController.uploadAvatar(this.selectedFile.fileId,
                            "" + this.selectedFile.fileSize,
                            this.transferId);
                }

                break;
            case STATE_FILE_LIST:
            case STATE_FILE_LIST_ALT:
                if (this.fileList == null) {
                    break;
                }

                index = this.fileList.getSelectedIndex();

                if (this.files == null || this.files.size() <= 0 || index == -1) {
                    break;
                }

                file = (AppController) this.files.elementAt(index);
                // Voice messages get dialog 494 with both names; other files get dialog 268 with
                // the file id. Both use navigate 7 with this screen as listener.
                if ("voicemessage".equals(file.mediaType)) {
                    names = new String[] {file.primaryName, file.secondaryName};
                    super.controller.navigate(7, null, AppController.getText((short) 494, names), this);
                } else {
                    super.controller.navigate(7, null,
                        AppController.getText((short) 268, file.fileId), this);
                }

                break;
            case STATE_SELECT_RECIPIENTS:
                if (this.recipientList == null) {
                    break;
                }

                int amount = this.recipientList.getSelectedRow();

                // With nothing checked, alert 202 is shown and the picker stays open.
                if (amount == 0) {
                    super.controller.showAlert(AppController.getText((short) 202), true, false);
                } else {
                    // savedState decides what confirming does: from details it forwards the shown
                    // file, from the browser it starts a new send, and otherwise it forwards the
                    // file selected in the list.
                    if (this.savedState == STATE_FILE_INFO || this.savedState == STATE_FILE_INFO_LINKED
                        || this.savedState == STATE_FILE_INFO_STANDALONE) {
                        this.forwardFileToRecipients(amount, this.selectedFile);
                    }
                    else if (this.savedState == STATE_FILE_BROWSER) {
                        // Send file: the checked contacts get the file chosen next; back leads to
                        // the menu.
                        RosterItem[] chosen = getSelectedItems(amount);
                        this.recipients = chosen;
                        this.sendMode = true;
                        this.state = STATE_FILE_BROWSER;
                        // One contact passes its id, and several pass "group". The call also
                        // creates the file browser, which the following goUp needs.
                        this.onRecipientsChosen(amount == 1 ? chosen[0].contactId : "group", chosen);
                        this.fileBrowser.goUp();
                    }
                    else if (this.fileList != null) {
                        index = this.fileList.getSelectedIndex();

                        if (this.files == null || this.files.size() <= 0 || index == -1) {
                            break;
                        }

                        file = (AppController) this.files.elementAt(index);
                        this.forwardFileToRecipients(amount, file);
                    }
                }

                break;
        }
    }
}
