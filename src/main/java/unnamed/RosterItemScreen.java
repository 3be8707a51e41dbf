/*
 * Contact screen whose behaviour turns on two fields: mode picks the detail text and the command
 * set, and state switches between the detail view (1) and a contact checklist (2). buildMenu
 * rebuilds the content for the current state. Command 2 moves to state 2 and onBack returns to
 * state 1, each through applyState and refreshView. The text fetched in state 1 is kept in
 * itemText and, in state 2, sent to every checked contact. Dialog, progress and alert callbacks
 * route navigation by state: from the checklist they reopen the screen for mode and contact, and
 * otherwise they leave it.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

/**
 * Screen for one contact. State 1 shows the contact's details and commands. State 2 shows a
 * checklist of other nimbuzz contacts, and each checked one is passed to sendMessage with itemText.
 */
public class RosterItemScreen extends BaseScreen
        implements ConnectionCallback {

    /**
     * mode picks the text and commands, and it is also the screen id that callbacks pass to
     * showScreen(mode, contact) to reopen this screen.
     */
    private int mode;
    private RosterItem rosterItem;
    /**
     * When true, leaving the details uses goBack instead of showing a screen.
     */
    private boolean fromRoster;
    private AppController contact;
    /**
     * Filtered contacts, index-aligned with the checklist entries so that onSelect can map a
     * checked position back to a contact.
     */
    private Vector rosterItems;
    /**
     * Set while building state 1 and sent from state 2, which is reachable only through a command
     * built in state 1.
     */
    private String itemText;
    private int state;
    private SelectionList itemList;
    /**
     * -1 means screen 8 is shown on leaving.
     */
    private int returnMode = -1;

    /**
     * Key and pointer input is not consumed here; each of these handlers returns false.
     */
    public boolean handleKeyRepeat(int keyCode, int gameAction) {
        return false;
    }

    public boolean handleKeyPress(int keyCode, int gameAction) {
        return false;
    }

    public boolean acceptsKey(int keyCode, int gameAction) {
        return false;
    }

    public boolean handlePointerPressed(int x, int y) {
        return false;
    }

    /**
     * fromRoster is false here, so onBack and onAlertDismissed use returnMode.
     */
    public RosterItemScreen(int mode, AppController contact, int returnMode) {
        this(mode, contact, false);
        this.returnMode = returnMode;
    }

    public RosterItemScreen(int mode, AppController contact, boolean fromRoster) {
        this.mode = mode;
        this.contact = contact;
        state = 1;
        this.fromRoster = fromRoster;
        // The screen starts in the detail state with back disabled.
        applyState();
    }

    @Override
    public void handleLeftCommand() {
    }

    @Override
    public void onUpdate(KeyEvent graphics) {
    }

    public boolean isEditing() {
        return (state != 1);
    }

    /**
     * Back is enabled only for the checklist, and buildMenu disables it again when the checklist
     * is empty.
     */
    private void applyState() {
        switch (state) {
            case 1:
                backEnabled = false;
                break;

            case 2:
                backEnabled = true;
                break;
        }
    }

    /**
     * In state 2 the size comes from the checklist, and it is 0 until the list exists, as when no
     * contact qualifies.
     */
    @Override
    protected int getContentWidth() {
        if (state == 2) {
            return itemList != null ? itemList.getWidth() : 0;
        } else {
            return super.getContentWidth();
        }
    }

    @Override
    protected int getContentHeight() {
        if (state == 2) {
            return itemList != null ? itemList.getHeight() : 0;
        } else {
            return super.getContentHeight();
        }
    }

    /**
     * Acts only in state 2. With nothing checked it shows dialog 3. Otherwise every checked
     * contact goes to sendMessage before dialog 2 is shown.
     */
    @Override
    public void onSelect() {
        switch (state) {
            case 2:
                if (itemList != null) {
                    if (itemList.getCheckedCount() == 0) {
                        navigator.showDialog(3, null, AppController.getString((short) 202), this);
                    } else {
                        // Positions match rosterItems because the list was filled from it in the
                        // same order.
                        boolean[] checked = itemList.getCheckedStates();
                        for (int i = 0; i < checked.length; i++) {
                            if (!checked[i]) {
                                continue;
                            }
                            RosterItem rosterItem = (RosterItem) rosterItems.elementAt(i);
                            AppController
                                    .sendMessage(rosterItem.jid, itemText);
                        }

                        navigator.showDialog(2, null, AppController.getString((short) 425), this);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void buildMenu() {
        // The title is cut to the content width.
        setTitle(UiUtils.truncate(listFont, contentWidth,
                AppController.getTextWithArg((short) 560, contact.displayName)));
        switch (state) {
            case 1:
                addItem(new MapPrompt(0, 20, 4, 0, 2, 2,
                        this, new StringBuffer().append(contact.firstName).append(" ").append(contact.lastName).toString(),
                        listFont));

                // The inner switch has only a default branch, and that branch returns, so state 1
                // never falls into case 2 and never reaches the final setLeftLabel.
                switch (mode) {
                    default:
                        itemText = AppController.getTextFor(mode, contact.eventKey);
                        // itemText is kept because onSelect later passes it to sendMessage. The
                        // detail line appears only when it is non-null.
                        if (itemText != null) {
                            addItem(new MapPrompt(0, 20, 8, 4,
                                    2, 2, this, itemText, bodyFont));
                        }

                        buildCommands();
                        setLeftLabel(AppController.getString((short) 6));
                        return;
                }

            case 2:
                boolean empty = true;
                // Contacts are removed from this Vector in place.
                rosterItems = AppController.getRosterItems(false);
                if (rosterItems != null) {
                    int i = 0;
                    // Keep only other contacts of the nimbuzz network
                    while (i < rosterItems.size()) {
                        RosterItem rosterItem = (RosterItem) rosterItems
                                .elementAt(i);
                        // i advances only when an entry is kept, because removeElementAt shifts
                        // the rest down. For [self, B, C on another network], removing self leaves
                        // i at 0, B is kept, C is then removed, and the result is [B].
                        if (rosterItem.matchesJid(contact.jid)
                                || !rosterItem.network.equals("nimbuzz")) {
                            rosterItems.removeElementAt(i);
                        } else {
                            i++;
                        }
                    }
                    if (rosterItems.size() > 0) {
                        empty = false;
                        itemList = new SelectionList(contentWidth, listTop,
                                4, this, 1,
                                bodyFont);
                        addItem(itemList);
                        itemList.setLabel(AppController.getString((short) 381),
                                bodyFont);
                        String[] array = new String[rosterItems.size()];
                        for (int j = 0; j < rosterItems.size(); j++) {
                            array[j] = ((RosterItem) rosterItems.elementAt(j)).getDisplayName();
                        }

                        itemList.setItems(array);
                        setPrompt(AppController.getString((short) 51));
                    }
                }

                // With no contacts to list, a message replaces the list and back is disabled.
                if (empty) {
                    addItem(new MapPrompt(0, 20, 8, 0, 2, 2,
                            this, AppController.getString((short) 383), bodyFont));
                    backEnabled = false;
                }
                // Clears the commands left over from state 1.
                setCommands(null);
                break;
        }
        setLeftLabel(AppController.getString((short) 6));
    }

    /**
     * Mode 1 adds a first command that is enabled only when the contact is already in the roster,
     * mode 2 leaves it out, and any other mode leaves cmds null.
     */
    public void buildCommands() {
        Command[] cmds = null;
        int i = 0;
        RosterItem rosterItem = AppController.findRosterItem(contact.jid);
        switch (mode) {
            case 1: {
                cmds = new Command[4];
                String s1 = AppController.getString((short) 45);
                final boolean enabled = rosterItem != null;
                cmds[i++] = new Command(1, s1, null, enabled, true);

                cmds[i++] = new Command(2, AppController
                        .getString((short) 25));

                cmds[i++] = new Command(false);

                cmds[i++] = new Command(3, AppController
                        .getString((short) 15));
                break;
            }

            case 2: {
                cmds = new Command[3];
                cmds[i++] = new Command(2, AppController
                        .getString((short) 25));

                cmds[i++] = new Command(false);

                cmds[i++] = new Command(3, AppController
                        .getString((short) 15));
                break;
            }
        }
        setCommands(cmds);
    }

    @Override
    public void onCommand(Command command) {
        // Code 1 opens a two-entry submenu whose entries have codes 12 and 13.
        switch (command.code) {
            case 1: {
                RosterItem rosterItem = AppController
                        .findRosterItem(contact.jid);
                // A contact missing from the roster gets a temporary RosterItem so that the menu
                // can still be built.
                if (rosterItem == null) {
                    rosterItem = new RosterItem(contact.jid,
                            contact.displayName, null, null, 0, null);
                }
                String label = AppController.getString((short) 365);
                boolean inRoster = false;
                RosterIndex ri = navigator.getRosterIndex();
                // The first entry's label is string 365, or string 320 when the roster index
                // already holds the contact; without a roster index it stays 365.
                if (ri != null) {
                    inRoster = ri.containsItem(rosterItem);
                    if (inRoster) {
                        label = AppController.getString((short) 320);
                    }
                }

                boolean toggleEnabled = rosterItem.canToggleRoster(inRoster);
                boolean blockEnabled = rosterItem.canBlock();
                Command[] cmds = new Command[2];
                int i = 0;
                cmds[i] = new Command(12, label, null, toggleEnabled, false);
                cmds[i + 1] = new Command(13, AppController.getString((short) 358),
                        null, blockEnabled, false);

                showMenu(cmds, command, rosterItem.getDisplayName());
                break;
            }

            case 2: {
                // Enters the checklist and rebuilds the view for state 2.
                state = 2;
                applyState();
                refreshView();
                break;
            }

            case 3: {
                navigator.showDialog(7, null, AppController.getString((short) 379), this);
                break;
            }

            case 12:
            case 13: {
                RosterItem rosterItem = AppController
                        .findRosterItem(contact.jid);
                if (rosterItem == null) {
                    rosterItem = new RosterItem(contact.jid,
                            contact.displayName, null, null, 0, null);
                }
                // The item is kept in the field and handed to the roster panel as its pending item
                // before processing.
                this.rosterItem = rosterItem;
                navigator.getRosterPanel().setPending(this.rosterItem);
                navigator.getRosterPanel().clearPending();
                switch (command.code) {
                    // Code 12 processes with BoshStream mode 1; code 13 also sets pendingMode to 3
                    // and uses mode 2.
                    case 12:
                        BoshStream.setMode(1);
                        navigator.getRosterPanel().processPending();
                        break;
                    case 13:
                        pendingMode = 3;
                        BoshStream.setMode(2);
                        navigator.getRosterPanel().processPending();
                        break;
                }
                break;
            }
        }
    }

    @Override
    public void onBack() {
        // Back from the checklist returns to the details without leaving. Back from the details
        // leaves through goBack, returnMode or screen 8.
        if (state != 2) {
            if (fromRoster) {
                navigator.goBack();
            } else {
                if (returnMode != -1) {
                    navigator.showScreen(returnMode, contact);
                } else {
                    navigator.showScreen(8, contact);
                }
            }
        } else {
            state = 1;
            applyState();
            refreshView();
        }
    }

    @Override
    public void onAlertDismissed(int type) {
        // In state 2 every alert type reopens this screen for mode and contact. Outside state 2,
        // type 3 shows the previous screen, and any other type records the last event and then
        // goes to returnMode or to screen 8.
        if (type == 3) {
            if (state != 2) {
                navigator.showPrevious();
            } else {
                navigator.showScreen(mode, contact);
            }
        } else {
            if (state == 2) {
                navigator.showScreen(mode, contact);
            } else {
                AppController
                        .setLastEvent(mode, contact.eventKey);

                if (returnMode == -1) {
                    navigator.showScreenById(8);
                } else {
                    navigator.showScreenById(returnMode);
                }
            }
        }
    }

    @Override
    public void onProgress(int id) {
        // From the checklist this reopens the screen for mode and contact; from the details it
        // shows the previous screen. onDialogResult follows the same routing.
        if (state != 2) {
            navigator.showPrevious();
        } else {
            navigator.showScreen(mode, contact);
        }
    }

    @Override
    public void onDialogResult(int id) {
        if (state != 2) {
            navigator.showPrevious();
        } else {
            navigator.showScreen(mode, contact);
        }
    }
}
