/*
 * Runs a group of settings pages and a phone-number verification flow on one screen, with
 * screenMode choosing the page. buildMenu creates the items for the current mode and then calls
 * updateSoftKeys. handleLeftCommand, onBack, onSelect, onCommand and the key and pointer handlers
 * read those item fields, so each of them depends on buildMenu having run for the same mode.
 * Settings pages write to a shared settings object and persist it through saveSettings or
 * commitSettings. Verification pages register this screen as the connection manager's listener,
 * queue a request and send it, and onIqResult turns the reply into a new mode or a dialog. Dialog
 * callbacks route on dialog ids and on lastEventCode, a static value shared by every instance.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * One screen class for several settings and code-entry pages. screenMode selects what buildMenu
 * lays out, the soft keys, and what the save, left and right commands do. The mode is not fixed:
 * command, dialog and network handlers reassign screenMode and then call refresh(), so refresh runs
 * under the new mode.
 */
public class SettingsScreen extends BaseScreen implements ConnectionCallback, IqResultHandler {
    /**
     * Page ids given to the constructor and stored in screenMode. No page uses 7 or 9. A screen
     * built with such a value is scrollable, adds no items and sets no soft keys, and onBack falls
     * to its default and pops the screen.
     */
    private static final int MODE_CHAT_LIMITS = 1;
    private static final int MODE_MESSAGE_LIMITS = 2;
    private static final int MODE_TRAFFIC = 3;
    private static final int MODE_ABOUT = 4;
    private static final int MODE_NETWORK_MODE = 5;
    private static final int MODE_IMAGES = 6;
    private static final int MODE_CHAT_RESTORED = 8;
    private static final int MODE_NOTIFICATIONS = 10;
    private static final int MODE_VERIFY_PHONE = 11;
    private static final int MODE_ENTER_CODE = 12;
    private static final int MODE_WRONG_CODE = 13;
    private static final int MODE_NEW_CODE_SENT = 14;
    private static final int MODE_NOTIFICATIONS_CONFIRM = 15;
    private static final int MODE_RETRY_WAIT = 16;
    private static final int MODE_OFFLINE = 17;
    /**
     * Scrollability is set from this value only in the constructor. When a handler later switches
     * the page, for example from MODE_VERIFY_PHONE to MODE_ENTER_CODE, this class does not set
     * scrollable again.
     */
    private int screenMode;
    /**
     * Read only for MODE_TRAFFIC in onBack.
     */
    private int subMode = -1;
    /**
     * Underlined link item that buildMenu creates for MODE_VERIFY_PHONE and
     * MODE_NOTIFICATIONS_CONFIRM. onSelect dereferences it only in the confirm mode, where the
     * build has just assigned it.
     */
    private SelectItem changeNumberItem = null;
    /**
     * Created only when MODE_NOTIFICATIONS_CONFIRM is built; handleLeftCommand and onIqResult read
     * it only in that mode.
     */
    private SelectItem notifiableItem = null;

    /**
     * Both sliders hold scaled-down values. The limit slider is saved as value times 10 and the
     * rate slider as value times 200, so positions 5 and 3 save as 50 and 600. buildMenu divides
     * by the same factors with integer division, so a stored limit of 55 shows as 5 and is saved
     * back as 50.
     */
    private Slider limitSlider;
    private Slider rateSlider;

    /**
     * The three network items are created only when MODE_NETWORK_MODE is built. onSelect clears
     * the two unfocused ones, and handleLeftCommand stores 1 for TCP, 2 for HTTP and 4 for
     * automatic.
     */
    private SelectItem tcpItem;

    private SelectItem automaticItem;
    private SelectItem httpItem;

    /**
     * Two groups of three mutually exclusive image choices. handleLeftCommand maps the quality
     * items to image mode 1, 2, 3 and the level items to level 1, 2, 3. handlePointerPressed and
     * onSelect keep each group exclusive by clearing the other two items.
     */
    private SelectItem qualityLowItem;
    private SelectItem qualityMediumItem;
    private SelectItem qualityHighItem;
    private SelectItem levelLowItem;
    private SelectItem levelMediumItem;
    private SelectItem levelHighItem;

    /**
     * Assigned only when MODE_ABOUT is built with the web link enabled; otherwise it stays null.
     * For that reason onSelect tests it for null before asking whether it has the focus.
     */
    private SelectItem websiteItem;

    /**
     * Pair for MODE_CHAT_RESTORED. The constructor resets both to null. handleLeftCommand stores
     * restoreChats from enabledItem alone, so the disabled item only matters through onSelect,
     * which clears the enabled item when it is chosen.
     */
    private SelectItem enabledItem;
    private SelectItem disabledItem;

    /**
     * Pages made of sliders, traffic figures or the offline text do not scroll; every other mode
     * does.
     */
    public SettingsScreen(int screenMode, int subMode) {
        inputField = null;
        enabledItem = null;
        disabledItem = null;
        this.screenMode = screenMode;
        this.subMode = subMode;
        // Captured once here. Later code mixes this field with fresh AppController.getSettings()
        // calls, and handleLeftCommand passes this field to saveSettings after changing it.
        settings = AppController.getSettings();
        switch (this.screenMode) {
            case MODE_CHAT_LIMITS:
            case MODE_MESSAGE_LIMITS:
            case MODE_TRAFFIC:
            case MODE_OFFLINE:
                super.scrollable = false;
                return;
            default:
                super.scrollable = true;
                return;
        }
    }

    public void updateSoftKeys() {
        switch (screenMode) {
            case MODE_CHAT_LIMITS:
            case MODE_MESSAGE_LIMITS:
                setLeftLabel(AppController.getText((short) 42));
                setRightLabel(AppController.getText((short) 8));
                break;
            case MODE_TRAFFIC:
                setRightLabel(AppController.getText((short) 6));
                setLeftLabel(AppController.getText((short) 46));
                break;
            case MODE_ABOUT:
                setRightLabel(AppController.getText((short) 6));
                setLeftLabel(null);
                break;
            case MODE_ENTER_CODE:
                setLeftLabel(AppController.getText((short) 42));
                setRightLabel(AppController.getText((short) 694));
                break;
            case MODE_NEW_CODE_SENT:
                // Code 4 is offered only on this page, not on MODE_WRONG_CODE.
                Command[] cmds = new Command[4];
                int cmdIdx = 0;
                cmds[cmdIdx++] = new Command(5, AppController.getText((short) 694), null, true, false);
                cmds[cmdIdx++] = new Command(4, AppController.getText((short) 740), null, true, false);
                cmds[cmdIdx++] = new Command(2, AppController.getText((short) 741), null, true, false);
                cmds[cmdIdx++] = new Command(3, AppController.getText((short) 742), null, true, false);
                setCommands(cmds);
                setRightLabel(AppController.getText((short) 42));
                break;
            case MODE_NOTIFICATIONS:
                setLeftLabel(AppController.getText((short) 744));
                setRightLabel(AppController.getText((short) 8));
                break;
            case MODE_VERIFY_PHONE:
            case MODE_NOTIFICATIONS_CONFIRM:
                setLeftLabel(AppController.getText((short) 42));
                setRightLabel(AppController.getText((short) 8));
                break;
            case MODE_NETWORK_MODE:
            case MODE_CHAT_RESTORED:
                setRightLabel(AppController.getText((short) 6));
                setLeftLabel(AppController.getText((short) 42));
                break;
            case MODE_IMAGES:
                setRightLabel(AppController.getText((short) 8));
                setLeftLabel(AppController.getText((short) 42));
                break;
            case MODE_OFFLINE:
                setLeftLabel(AppController.getText((short) 744));
                if (AppController.getSettings().startCount >= 25)
                    setRightLabel(AppController.getText((short) 8));
                else
                    setRightLabel(AppController.getText((short) 771));
                break;
            case MODE_RETRY_WAIT:
                setLeftLabel(AppController.getText((short) 752));
                setRightLabel(AppController.getText((short) 42));
                break;
            case MODE_WRONG_CODE:
                Command[] wrongCodeCmds = new Command[3];
                int wrongCodeCmdIdx = 0;
                wrongCodeCmds[wrongCodeCmdIdx++] = new Command(5, (AppController.getText((short) 694)), null, true, false);
                wrongCodeCmds[wrongCodeCmdIdx++] = new Command(2, (AppController.getText((short) 741)), null, true, false);
                wrongCodeCmds[wrongCodeCmdIdx++] = new Command(3, (AppController.getText((short) 742)), null, true, false);
                setCommands(wrongCodeCmds);
                setRightLabel(AppController.getText((short) 42));
                break;
        }
    }

    /**
     * Only the two limit pages react, on LEFT with any key but 4 or RIGHT with any key but 6.
     * The method always returns false.
     */
    public boolean handleKeyPress(int keyCode, int gameAction) {
        // Neither key branch consumes the key, so the sliders are still free to react to the same
        // press in whatever code handles it after this method.
        switch (screenMode) {
            case MODE_CHAT_LIMITS:
            case MODE_MESSAGE_LIMITS:
                if ((gameAction == LEFT && keyCode != KEY_NUM4)
                        || (gameAction == RIGHT && keyCode != KEY_NUM6)) {
                    // A new limit is pushed to the rate limiter at once, before handleLeftCommand
                    // stores it. type cannot stay null because this branch runs only in the chat
                    // and message modes.
                    if (getFocusedItem() == limitSlider) {
                        String type = null;
                        switch (screenMode) {
                            case MODE_CHAT_LIMITS:
                                type = "chat";
                                break;
                            case MODE_MESSAGE_LIMITS:
                                type = "message";
                                break;
                        }
                        // Pushes the new limit to the rate limiter in four steps: reset, set the
                        // type for the page, set the limit, then apply it. Slider position 3 sends
                        // a limit of 30.
                        client.getRateLimiter().reset();
                        client.getRateLimiter().setType(type);
                        client.getRateLimiter().setLimit(
                                limitSlider.getValue() * 10);
                        client.getRateLimiter().applyLimit();
                        return false;
                    } else if (getFocusedItem() == rateSlider) {
                        // A rate of 0 is not passed to setRate; positive positions go as value
                        // times 200, so 3 gives 600. handleLeftCommand still stores 0 if the page
                        // is saved at that position.
                        int position = rateSlider.getValue();
                        if (position > 0) {
                            client.setRate(position * 200);
                            return false;
                        }
                    }
                    break;
                }
                break;
        }
        return false;
    }

    /**
     * Key repeats are never consumed here, and repeats do not push new limits or rates, because
     * only handleKeyPress does that.
     */
    public boolean handleKeyRepeat(int keyCode, int gameAction) {
        return false;
    }

    public boolean acceptsKey(int keyCode, int gameAction) {
        return true;
    }

    /**
     * Selects an image choice only when the tap lands inside the item that already has the focus,
     * and clears the other two items of its group. The six items are created only when MODE_IMAGES
     * is built, so other pages ignore the tap. Always returns false.
     */
    public boolean handlePointerPressed(int x, int y) {
        // Returns early when nothing has the focus. The mode test stops the item dereferences
        // below from running on pages where the image items were never created.
        if (getFocusedItem() == null || screenMode != MODE_IMAGES)
            return false;
        if (qualityLowItem.contains(x, y) && getFocusedItem() == qualityLowItem) {
            qualityHighItem
                    .setSelected(false);
            qualityMediumItem
                    .setSelected(false);
            qualityLowItem.setSelected(true);
            return false;
        }
        if (qualityMediumItem.contains(x, y)
                && getFocusedItem() == qualityMediumItem) {
            qualityHighItem
                    .setSelected(false);
            qualityLowItem.setSelected(false);
            qualityMediumItem
                    .setSelected(true);
            return false;
        }
        if (qualityHighItem.contains(x, y)
                && getFocusedItem() == qualityHighItem) {
            qualityLowItem
                    .setSelected(false);
            qualityMediumItem
                    .setSelected(false);
            qualityHighItem.setSelected(true);
            return false;
        }
        // The level group follows the quality pattern. The medium branch has no return of its own,
        // but it reaches the final return false just the same.
        if (levelLowItem.contains(x, y)
                && getFocusedItem() == levelLowItem) {
            levelHighItem
                    .setSelected(false);
            levelMediumItem
                    .setSelected(false);
            levelLowItem.setSelected(true);
            return false;
        }
        if (levelMediumItem.contains(x, y)
                && getFocusedItem() == levelMediumItem) {
            levelHighItem
                    .setSelected(false);
            levelLowItem
                    .setSelected(false);
            levelMediumItem.setSelected(true);
        } else if (levelHighItem.contains(x, y)
                && getFocusedItem() == levelHighItem) {
            levelLowItem
                    .setSelected(false);
            levelMediumItem
                    .setSelected(false);
            levelHighItem.setSelected(true);
            return false;
        }
        return false;
    }

    public boolean canGoBack() {
        // MODE_ABOUT reports that it cannot go back, and every other page reports that it can.
        // onBack still lists MODE_ABOUT among the pages that go to screen 7.
        if (screenMode == MODE_ABOUT)
            return false;
        return true;
    }

    /**
     * id names the reporting dialog. 83, 85, 86 and 90 are the ids this class passes to
     * showChoice, showPrompt and showConfirm, and only the three code-entry pages act on them.
     */
    public void onAlertDismissed(int id) {
        // On the traffic page, any dismissed alert restarts the counters, whatever its id. The
        // start time becomes the current time, both byte counts become zero, the settings object
        // is saved, the stats are reset and the page is rebuilt, so the new start time and zero
        // sizes show.
        if (screenMode == MODE_TRAFFIC) {
            trafficStats.startTime = System.currentTimeMillis();
            trafficStats.receivedBytes = 0;
            trafficStats.sentBytes = 0;
            AppController.saveSettings(settings);
            AppController.resetStats();
            refresh();
        }
        // Runs in every mode, so the open dialog is hidden before the id is handled.
        client.hideDialog();
        switch (screenMode) {

            case MODE_TRAFFIC:
                trafficStats.startTime = System.currentTimeMillis();
                trafficStats.receivedBytes = 0;
                trafficStats.sentBytes = 0;
                AppController.saveSettings(settings);
                refresh();
                break;
            case MODE_ENTER_CODE:
            case MODE_WRONG_CODE:
            case MODE_NEW_CODE_SENT:
                switch (id) {
                    // Id 83 is the choice that onIqResult shows for a 410 reply or a zero count,
                    // and that onDialogResult shows after command 2. Dismissing it moves to screen
                    // 7.
                    case 83:
                        client.showScreen((short) 7);
                        break;
                    // Id 85 is the prompt opened by onBack on MODE_ENTER_CODE, by command 5 and by
                    // onDialogResult's default branch. Dismissing it chains to confirm 90.
                    case 85:
                        client.showConfirm(90, null, null, AppController
                                .getText((short) 748), this);
                        break;
                    // Id 86 is the mode choice from showModeDialog. Dismissing it pops this
                    // screen, while onDialogResult answers the same id with confirm 7.
                    case 86:
                        client.popScreen();
                        break;
                    // Id 90 sets debug to true, committing only when it changes. It shows confirm
                    // 16 and then ends the application straight away, so no later step of this
                    // screen runs.
                    case 90:
                        if (!AppController.getSettings().debug) {
                            AppController.getSettings().debug = true;
                            AppController.commitSettings();
                        }
                        client.showConfirm(16, null,
                                null, AppController
                                .getText((short) 301), this);
                        Nimbuzz.exitApp();
                        break;
                }
                break;
        }

    }

    /**
     * Static, so every instance shares it. onCommand stores each command code here, and
     * onDialogResult reads it when dialog 7 reports back and then clears it to -1.
     */
    private static short lastEventCode = -1;
    /**
     * Static retry delay in seconds, shared by every instance. It starts at 30, and only a 403
     * reply in onIqResult replaces it. The MODE_RETRY_WAIT page and the command-2 choice in
     * onDialogResult print it.
     */
    private static short waitSeconds = 30;
    /**
     * Set only when the MODE_TRAFFIC page is built; onAlertDismissed uses it only in that mode.
     */
    private AppController trafficStats;

    /**
     * No page reacts to browse events.
     */
    public void onBrowse(XmlElement xmlelement) {
    }

    /**
     * The choice has id 86. With verificationMode 1 it offers the single text 725; any other mode
     * offers texts 725, 747 and 726. onDialogResult answers id 86 with confirm 7, and
     * onAlertDismissed pops the screen for it.
     */
    private void showModeDialog() {
        client.showChoice(86, AppController
                .getText((short) 704), AppController
                .getSettings().verificationMode == 1 ? new String[]{AppController
                .getText((short) 725)}
                : new String[]{
                AppController.getText((short) 725),
                AppController.getText((short) 747),
                AppController.getText((short) 726)},
                this);
    }

    private ServerReconnector settings;

    /**
     * Acts only on the three code-entry pages; in other modes the dialog is just hidden. For
     * id 7, the branch taken depends on lastEventCode, the code of the last command.
     */
    public void onDialogResult(int id) {
        client.hideDialog();
        switch (screenMode) {
            case MODE_NEW_CODE_SENT:
                NotificationManager.getInstance().dismissAll();
                // falls through to the shared handling of the code entry screens
            case MODE_ENTER_CODE:
            case MODE_WRONG_CODE:
                switch (id) {
                    // Id 7 here is the confirm that case 86 below opens. On the traffic page the
                    // same id is used by handleLeftCommand, but this switch ignores that page.
                    case 7:
                        switch (lastEventCode) {
                            // Code 2 means the last command re-queued the phone request. The first
                            // entry prints waitSeconds, for example 30 in text 723, or in text 763
                            // when verificationMode is 1. The second entry prints the stored phone
                            // number in text 724. Debug is cleared and committed before choice 83
                            // opens.
                            case 2:
                                String choices[] = AppController
                                        .getSettings().verificationMode != 1 ? (new String[]{
                                        AppController
                                                .formatText(
                                                        AppController
                                                                .getText((short) 723),
                                                        "{0}",
                                                        waitSeconds
                                                                + ""),
                                        AppController
                                                .formatText(
                                                        AppController
                                                                .getText((short) 724),
                                                        "{0}",
                                                        AppController
                                                                .getSettings().phoneNumber)})
                                        : (new String[]{
                                        AppController
                                                .formatText(
                                                        AppController
                                                                .getText((short) 763),
                                                        "{0}",
                                                        waitSeconds
                                                                + ""),
                                        AppController
                                                .formatText(
                                                        AppController
                                                                .getText((short) 724),
                                                        "{0}",
                                                        AppController
                                                                .getSettings().phoneNumber)});
                                AppController.getSettings().debug = false;
                                AppController.commitSettings();
                                client
                                        .showChoice(
                                                83,
                                                AppController
                                                        .getText((short) 704),
                                                choices, this);
                                break;
                            // Code 4, the command that is offered only on MODE_NEW_CODE_SENT,
                            // reopens the mode choice.
                            case 4:
                                showModeDialog();
                                break;
                            // Any other code, including -1 after the reset below, or 5 after the
                            // code prompt, opens prompt 85.
                            default:
                                client.showPrompt(85, this);
                                break;
                        }
                        // Cleared so that a later dialog 7 reached with no new command in between
                        // takes the default prompt and does not repeat the last command's branch.
                        lastEventCode = -1;
                        break;
                    case 85:
                        client.showScreen((short) 7);
                        break;
                    case 86:
                        client.showConfirm(7, null, null,
                                AppController
                                        .getText((short) 606), this);
                        break;
                }
                break;
        }
    }


    public void onCommand(Command command) {
        // Recorded before the dispatch, so that onDialogResult can later tell which command led to
        // dialog 7, including codes that this switch ignores.
        lastEventCode = (short) command.code;
        switch (command.code) {
            case 1:
                // inputField is assigned only by the three code-entry builds. On other pages with
                // no field, code 1 does nothing.
                if (inputField != null) {
                    String code = inputField.getText();
                    // Null and empty text are treated alike and only show info. Text made only of
                    // spaces passes this check and goes on to codeRequest.
                    if (code == null || code.equals("")) {
                        client.showInfo();
                        break;
                    }
                    // Order matters here. The screen registers as the listener, the code request
                    // is queued, progress dialog 38 with text 734 is shown, and only then is the
                    // request sent. The reply handlers in onIqResult hide that dialog.
                    AppController.getConnectionManager().setListener(
                            this);
                    AppController.setPendingRequest(AppController
                            .codeRequest(code));
                    client.showDialog(38, null,
                            AppController.getText((short) 734),
                            this);
                    client.sendPendingRequest();
                }
                break;
            // Queues a fresh phone request, restarts verification and rebuilds as MODE_ENTER_CODE.
            // This branch queues the request but does not call sendPendingRequest itself.
            case 2:
                AppController.getConnectionManager().setListener(
                        this);
                AppController
                        .setPendingRequest(AppController.phoneRequest());
                AppController.restartVerification();
                screenMode = MODE_ENTER_CODE;
                refresh();
                break;
            // Opens screen 35 and leaves this screen's mode unchanged.
            case 3:
                client
                        .openScreen((short) 35,
                                null);
                break;
            // Clears debug before offering the mode choice, and commits even when debug was
            // already false.
            case 4:
                AppController.getSettings().debug = false;
                AppController.commitSettings();
                showModeDialog();
                break;
            case 5:
                // Sets debug before the code prompt, and commits only when the value actually
                // changes.
                if (!AppController.getSettings().debug) {
                    AppController.getSettings().debug = true;
                    AppController.commitSettings();
                }
                client.showPrompt(85,
                        this);
                break;
        }
    }


    /**
     * type selects the reply group: 4 and 3 are handled, and any other value is ignored. In group 4,
     * a query result is dispatched on its error code, and a confirm on screenMode.
     */
    public void onIqResult(IqStanza iq, int type) {
        switch (type) {
            case 4:
                // An error reply first hides the progress dialog, then branches on the error code.
                // Codes 410, 403 and 400 get their own paths, and the rest show dialog 89 with
                // text 737.
                if (AppController.hasErrorCode(iq)) {
                    client.hideDialog();
                    switch (AppController
                            .getErrorCode(iq)) {
                        // With verificationMode 1 the choice has title 704 and the one option 721.
                        // Otherwise it has title 700 and options 721 and 722. Debug is cleared
                        // after the choice opens.
                        case 410:
                            client
                                    .showChoice(
                                            83,
                                            AppController
                                                    .getSettings().verificationMode == 1 ? AppController
                                                    .getText((short) 704)
                                                    : AppController
                                                    .getText((short) 700),
                                            AppController
                                                    .getSettings().verificationMode == 1 ? (new String[]{AppController
                                                    .getText((short) 721)})
                                                    : (new String[]{
                                                    AppController
                                                            .getText((short) 721),
                                                    AppController
                                                            .getText((short) 722)}),
                                            this);
                            if (AppController.getSettings().debug) {
                                AppController.getSettings().debug = false;
                                AppController.commitSettings();
                            }
                            break;
                        case 403: {
                            if (AppController.getSettings().debug) {
                                AppController.getSettings().debug = false;
                                AppController.commitSettings();
                            }
                            // Stored before the mode switch because the MODE_RETRY_WAIT page
                            // and the later wait choice print waitSeconds. A delay of 60 reads as
                            // 60 in text 723 or 763.
                            waitSeconds = AppController.getRetryDelay(iq);
                            screenMode = MODE_RETRY_WAIT;
                            refresh();
                            break;
                        }


                        case 400:
                            // A 400 with a positive count moves to MODE_WRONG_CODE, which
                            // prints the pending count. A count of zero or below is handled like
                            // 410. A 400 without any count shows dialog 3.
                            if (AppController.hasCount(iq)) {
                                int count = AppController.getCount(iq);
                                if (count > 0) {
                                    client.setPendingCount(count);
                                    screenMode = MODE_WRONG_CODE;
                                    refresh();
                                } else {
                                    if (AppController.getSettings().debug) {
                                        AppController.getSettings().debug = false;
                                        AppController.commitSettings();
                                    }
                                    client
                                            .showChoice(
                                                    83,
                                                    AppController
                                                            .getSettings().verificationMode == 1 ? AppController
                                                            .getText((short) 704)
                                                            : AppController
                                                            .getText((short) 700),
                                                    AppController
                                                            .getSettings().verificationMode == 1 ? (new String[]{AppController
                                                            .getText((short) 721)})
                                                            : (new String[]{
                                                            AppController
                                                                    .getText((short) 721),
                                                            AppController
                                                                    .getText((short) 722)}),
                                                    this);
                                }
                            } else {
                                client
                                        .showDialog(
                                                3,
                                                null,
                                                AppController
                                                        .getText((short) 647),
                                                this);
                            }
                            break;
                        // Any other error code shows dialog 89 with text 737. Debug is left as it
                        // was.
                        default:
                            client
                                    .showDialog(
                                            89,
                                            null,
                                            AppController
                                                    .getText((short) 737),
                                            this);
                            break;
                    }
                } else if (AppController.isConfirm(iq)
                        && (screenMode == MODE_ENTER_CODE
                        || screenMode == MODE_WRONG_CODE || screenMode == MODE_NEW_CODE_SENT)) {
                    // A confirm on one of the three code-entry pages marks the account registered
                    // and commits that. It then opens prompt 87, rebuilds the page, and clears
                    // debug last.
                    client.hideDialog();
                    AppController.getSettings().registered = true;
                    AppController.commitSettings();
                    client.showPrompt(87,
                            this);
                    refresh();
                    if (AppController.getSettings().debug) {
                        AppController.getSettings().debug = false;
                        AppController.commitSettings();
                    }
                } else if (AppController.isConfirm(iq)
                        && screenMode == MODE_OFFLINE) {
                    // A confirm on MODE_OFFLINE shows dialog 89, with the stored phone number put
                    // into text 707.
                    client
                            .showDialog(
                                    89,
                                    null,
                                    AppController
                                            .formatText(
                                                    AppController
                                                            .getText((short) 707),
                                                    "{0}",
                                                    AppController.getSettings().phoneNumber),
                                    this);
                } else if (AppController.isConfirm(iq)) {
                    // A confirm on any other page shows the same dialog 89 with text 707. A reply
                    // that is neither an error nor a confirm shows dialog 91 with text 647.
                    client
                            .showDialog(
                                    89,
                                    null,
                                    AppController
                                            .formatText(
                                                    AppController
                                                            .getText((short) 707),
                                                    "{0}",
                                                    AppController.getSettings().phoneNumber),
                                    this);
                } else
                    client
                            .showDialog(
                                    91,
                                    null,
                                    AppController
                                            .getText((short) 647), this);
                break;
            case 3: {
                // A successful result without a token, or with storage not ready, ends the case
                // with nothing shown and the screen left open.
                if (AppController.isResultOk(iq)) {
                    String token = AppController
                            .getToken(iq);
                    if (token != null && AppController.isStorageReady(AppController.getSettingsStore())) {
                        settings.token = token;
                        settings.tokenStored = true;
                        // a failed write is retried once before reporting the error
                        if (!AppController.saveSettings(settings)
                                && AppController.isStorageReady(AppController
                                .getSettingsStore())) {
                            // The retry writes the same token and flag again before the second
                            // save.
                            settings.token = token;
                            settings.tokenStored = true;
                            if (!AppController
                                    .saveSettings(settings)) {
                                // Only a second failed write is reported, and the screen then
                                // stays open. If the first write fails and storage is no longer
                                // ready, no retry happens and the code goes on to pop the screen
                                // as if it had saved.
                                client
                                        .showDialog(
                                                3,
                                                null,
                                                "Failed to write settings.",
                                                this);
                                break;
                            }
                        }
                        client.popScreen();
                        client.hideDialog();
                    }
                    break;
                } else if (AppController.isConfirm(iq)
                        && screenMode == MODE_NOTIFICATIONS_CONFIRM) {
                    // Applies the checkbox once the server confirms. notifiable is stored as 1
                    // when checked and 0 when not, and the matching tag replaces the opposite one.
                    // The badge is then reset to 0 and screen 7 opens.
                    client.hideDialog();
                    settings.notifiable = notifiableItem
                            .isSelected() ? 1 : 0;
                    AppController.saveSettings(settings);
                    if (notifiableItem.isSelected()) {
                        AppController
                                .removeTag("notifiable-off");
                        AppController
                                .addTag("notifiable-on");
                    } else {
                        AppController
                                .removeTag("notifiable-on");
                        AppController
                                .addTag("notifiable-off");
                    }
                    AppController.setBadge(0);
                    client.showScreen((short) 7);
                    break;
                }
                // Confirm on a code-entry page: registered and notifiable 1 are committed
                // together, then the on tag is set and the badge cleared, as in the registered
                // path of MODE_NOTIFICATIONS in handleLeftCommand.
                if (AppController.isConfirm(iq)
                        && (screenMode == MODE_ENTER_CODE
                        || screenMode == MODE_WRONG_CODE || screenMode == MODE_NEW_CODE_SENT)) {
                    client.hideDialog();
                    AppController.getSettings().registered = true;
                    AppController.getSettings().notifiable = 1;
                    AppController.commitSettings();
                    client.showPrompt(87,
                            this);
                    AppController.removeTag("notifiable-off");
                    AppController.addTag("notifiable-on");
                    AppController.setBadge(0);
                    refresh();
                    if (AppController.getSettings().debug) {
                        AppController.getSettings().debug = false;
                        AppController.commitSettings();
                    }
                } else if (AppController.isConfirm(iq)
                        && screenMode == MODE_OFFLINE)
                    client.completeSetup();
                else if (AppController.isRequest(iq)) {
                    // A request reply sets debug, committing only on a change, hides the dialog
                    // and rebuilds the page as MODE_ENTER_CODE, where the code can be typed.
                    if (!AppController.getSettings().debug) {
                        AppController.getSettings().debug = true;
                        AppController.commitSettings();
                    }
                    client.hideDialog();
                    screenMode = MODE_ENTER_CODE;
                    refresh();
                } else if (AppController.isPush(iq)) {
                    // A push reply registers this screen as the listener again and asks for
                    // notifications to be turned on. Type-3 replies that match none of these
                    // branches are ignored.
                    AppController.getConnectionManager().setListener(
                            this);
                    AppController.setNotifiable(true);
                }
                break;
            }
            default:
                break;
        }
    }

    public void onUpdate(KeyEvent g) {
    }

    public void onProgress(int id) {
    }

    /**
     * Save action for the current page. reloadContact records whether the saved image or limit
     * values differ from the old ones, and the check at the end reloads contacts at most once for
     * the limit pages.
     */
    public void handleLeftCommand() {
        boolean reloadContact = false;
        switch (screenMode) {
            // The old limit and rate are kept, so contacts reload only when either one changed.
            // The rate limiter's update and the move to screen 7 happen whether or not anything
            // changed.
            case MODE_CHAT_LIMITS:
            case MODE_MESSAGE_LIMITS:
                int oldLimit = 0;
                int oldRate = 0;
                switch (screenMode) {
                    case MODE_CHAT_LIMITS:
                        oldLimit = settings.chatLimit;
                        oldRate = settings.chatRate;
                        settings.chatLimit = limitSlider.getValue() * 10;
                        settings.chatRate = rateSlider.getValue() * 200;
                        reloadContact = !(oldLimit == settings.chatLimit && oldRate == settings.chatRate);
                        break;
                    case MODE_MESSAGE_LIMITS:
                        oldLimit = settings.messageLimit;
                        oldRate = settings.messageRate;
                        settings.messageLimit = limitSlider.getValue() * 10;
                        settings.messageRate = rateSlider.getValue() * 200;
                        reloadContact = !(oldLimit == settings.messageLimit && oldRate == settings.messageRate);
                        break;
                }
                client.getRateLimiter().update();
                client.showScreen((short) 7);
                break;
            case MODE_TRAFFIC:
                // The traffic page's left action only opens dialog 7 with text 471. The counters
                // are reset in onAlertDismissed, which does this on this page for any dismissed
                // alert.
                client.showDialog(7, null,
                        AppController
                                .getText((short) 471),
                        this);
                break;
            case MODE_NETWORK_MODE:
                // Starts at 0, so saving with no option selected stores 0; otherwise only 1, 2 and
                // 4 are written. buildMenu shows 4 and any unknown value, including 0, as
                // Automatic.
                settings.networkMode = 0;
                // The checks run in a fixed order, so if more than one item is selected, TCP beats
                // HTTP and HTTP beats automatic.
                if (tcpItem.isSelected()) {
                    settings.networkMode = 1;
                } else if (httpItem.isSelected()) {
                    settings.networkMode = 2;
                } else if (automaticItem.isSelected()) {
                    settings.networkMode = 4;
                }
                AppController.saveSettings(settings);
                client.showScreen((short) 7);
                break;
            case MODE_IMAGES:
                // When nothing is selected the defaults are mode 0 and level 2. If several items
                // of one group are selected, the later check wins, high over medium over low.
                int currentMode = ImageUtil.getCurrentMode();
                int currentLevel = ImageUtil.getLevel();
                int imagesMode = 0;
                if (qualityLowItem.isSelected()) {
                    imagesMode = 1;
                }
                if (qualityMediumItem.isSelected()) {
                    imagesMode = 2;
                }
                if (qualityHighItem.isSelected()) {
                    imagesMode = 3;
                }
                int imagesLevel = 2;
                if (levelLowItem.isSelected()) {
                    imagesLevel = 1;
                }
                if (levelMediumItem.isSelected()) {
                    imagesLevel = 2;
                }
                if (levelHighItem.isSelected()) {
                    imagesLevel = 3;
                }
                // The new values are compared with ImageUtil's current mode and level, not with
                // the settings fields. For example, medium quality with high level against current
                // values 2 and 2 gives mode 2 and level 3, which counts as a change. On a change
                // both settings fields and ImageUtil.currentMode are updated, and the level is
                // written only to settings.
                if (currentMode != imagesMode || currentLevel != imagesLevel) {
                    reloadContact = true;
                    settings.imageLevel = imagesLevel;
                    settings.imageMode = imagesMode;
                    ImageUtil.currentMode = settings.imageMode;
                    BaseScreen.setDirty(false);
                    SettingsUtil.invalidate(false);
                }
                // The flag is cleared as the reload runs, so the shared check at the end of the
                // method does not reload contacts a second time.
                if (reloadContact) {
                    reloadContact = false;
                    AppController.reloadContacts();
                }
                // Whether or not anything changed, this page shows prompt 38 with the account info
                // and starts a background task bound to this screen. It does not open screen 7 the
                // way the other settings pages do.
                client.showPrompt(
                        38,
                        AppController
                                .getAccountInfo());
                new BackgroundTask(this).start();
                break;
            case MODE_CHAT_RESTORED:
                // restoreChats follows enabledItem alone. It is saved, and the same flag is passed
                // to saveOpenChats before screen 7 opens.
                if (!enabledItem.isSelected()) {
                    settings.restoreChats = false;
                } else {
                    settings.restoreChats = true;
                }
                AppController.saveSettings(settings);
                AppController.saveOpenChats(settings.restoreChats);
                client.showScreen((short) 7);
                break;
            case MODE_NOTIFICATIONS:
                // A registered account turns notifications on directly. Otherwise the page
                // switches to MODE_VERIFY_PHONE, whose save sends the request.
                if (settings.registered) {
                    settings.notifiable = 1;
                    AppController.saveSettings(settings);
                    AppController.removeTag("notifiable-off");
                    AppController.addTag("notifiable-on");
                    AppController.setBadge(0);
                    client.popScreen();
                    refresh();
                } else {
                    screenMode = MODE_VERIFY_PHONE;
                    refresh();
                }
                break;
            case MODE_VERIFY_PHONE:
                // The reply to this request is handled in onIqResult.
                AppController.getConnectionManager().setListener(
                        this);
                AppController.setPendingRequest(AppController
                        .phoneRequest());
                client.showDialog(38, null,
                        AppController.getText((short) 733),
                        this);
                client.sendPendingRequest();
                break;
            // Submits the typed code in the same steps as command code 1. Null or empty text shows
            // info. Otherwise the screen registers as listener, queues the code request, shows
            // progress dialog 38 and sends the request.
            case MODE_ENTER_CODE:
                if (inputField != null) {
                    String code = inputField.getText();
                    if (code == null || code.equals("")) {
                        client.showInfo();
                    } else {
                        AppController.getConnectionManager().setListener(
                                this);
                        AppController.setPendingRequest(AppController
                                .codeRequest(code));
                        client.showDialog(38, null,
                                AppController.getText((short) 734),
                                this);
                        client.sendPendingRequest();
                    }
                }
                break;
            case MODE_NOTIFICATIONS_CONFIRM:
                // enabled is true exactly when the checkbox is selected.
                boolean enabled = !notifiableItem.isSelected()
                        ? false
                        : true;
                // A request goes out only when the checkbox differs from the stored value, for
                // example stored 1 with the box unchecked. The stored value changes later, in
                // onIqResult, once the confirm arrives. An unchanged box just opens screen 7.
                if (settings.notifiable != (enabled ? 1 : 0)) {
                    AppController.getConnectionManager().setListener(
                            this);
                    AppController.setNotifiable(notifiableItem
                            .isSelected());
                    client.showDialog(38, null,
                            AppController.getText((short) 735),
                            this);
                    client.sendPendingRequest();
                } else {
                    client.showScreen((short) 7);
                }
                break;
            case MODE_RETRY_WAIT:
                // Navigates to 14 and rebuilds under the same mode. The rebuild runs
                // MODE_RETRY_WAIT's build again, which clears debug once more.
                AppController.getNavigator().navigate(14);
                refresh();
                break;
            case MODE_OFFLINE:
                // verificationMode is set to 0 in memory, and this branch does not commit it. A
                // blank or whitespace-only number opens screen 36. With push support, an
                // unregistered account navigates to 10 and a registered one requests
                // notifications. Without push support, nothing further happens.
                AppController.getSettings().verificationMode = 0;
                if (AppController.getSettings().phoneNumber == null
                        || AppController.getSettings().phoneNumber
                        .trim().equals("")) {
                    AppController.getNavigator().showScreen((short) 36);
                    refresh();
                } else if (AppController.getSettings().pushSupported
                        && !AppController.getSettings().registered) {
                    AppController.getConnectionManager().setListener(
                            this);
                    AppController.getNavigator().navigate(10);
                } else if (AppController.getSettings().pushSupported
                        && AppController.getSettings().registered) {
                    AppController.getConnectionManager().setListener(
                            this);
                    AppController.setNotifiable(true);
                }
                break;
        }
        // Here this reloads only after a changed limit page, because the image page has already
        // reset the flag.
        if (reloadContact) {
            AppController.reloadContacts();
        }
    }

    /**
     * The settings pages return to screen 7 without saving; their values are stored only by
     * handleLeftCommand.
     */
    public void onBack() {
        switch (screenMode) {
            case MODE_CHAT_LIMITS:
            case MODE_MESSAGE_LIMITS:
            case MODE_ABOUT:
            case MODE_NETWORK_MODE:
            case MODE_IMAGES:
            case MODE_CHAT_RESTORED:
            case MODE_NOTIFICATIONS:
            case MODE_VERIFY_PHONE:
            case MODE_NOTIFICATIONS_CONFIRM:
                boolean unsaved = false;
                if (!unsaved) {
                    client.showScreen((short) 7);
                } else {
                    client.popScreen();
                }
                break;
            case MODE_TRAFFIC:
                // subMode 1 returns to screen 7. Any other value, including the default -1, pops
                // the screen.
                switch (subMode) {
                    case 1:
                        client.showScreen((short) 7);
                        break;
                    default:
                        client
                                .popScreen();
                        break;
                }
                break;
            case MODE_ENTER_CODE:
                // Back on the code-entry page does not leave it. It sets debug, committing only on
                // a change, and opens prompt 85, whose dismissal chains to confirm 90.
                if (!AppController.getSettings().debug) {
                    AppController.getSettings().debug = true;
                    AppController.commitSettings();
                }
                client.showPrompt(85, this);
                break;
            case MODE_RETRY_WAIT:
                // verificationMode 1 pops back, and any other mode goes to screen 7.
                if (AppController.getSettings().verificationMode == 1) {
                    client.popScreen();
                } else
                    client.showScreen((short) 7);
                break;

            case MODE_OFFLINE:
                // Cancels notification 12 and pops the screen. If a code is still pending and no
                // usable number is stored, it schedules a notification with the arguments 3 and 7.
                NotificationManager.getInstance().cancel(
                        12);
                client.popScreen();
                if (AppController.isCodePending()
                        && (AppController.getSettings().phoneNumber == null || AppController
                        .getSettings().phoneNumber.trim().equals(""))) {
                    NotificationManager.getInstance().schedule(null,
                            3, 7);
                    break;
                }
                break;
            case MODE_WRONG_CODE:
            case MODE_NEW_CODE_SENT:
                // Back on these two pages dismisses all notifications and then submits the typed
                // code, in the same steps as handleLeftCommand on MODE_ENTER_CODE. Empty text only
                // shows info.
                NotificationManager.getInstance().dismissAll();
                if (inputField != null) {
                    String code = inputField.getText();
                    if (code == null || code.equals("")) {
                        client.showInfo();
                        break;
                    }
                    AppController.getConnectionManager().setListener(
                            this);
                    AppController.setPendingRequest(AppController
                            .codeRequest(code));
                    client.showDialog(38, null,
                            AppController.getText((short) 734),
                            this);
                    client.sendPendingRequest();
                }
                break;
            default:
                client.popScreen();
                break;
        }
    }

    public void onSelect() {
        switch (screenMode) {
            case MODE_ABOUT:
                // Sets the client's home URL, then shows dialog 54 with text 289. The client, not
                // this screen, is passed as the dialog's listener, so its answer does not reach
                // this class's callbacks.
                if (websiteItem != null && websiteItem.isFocused()) {
                    client.homeUrl = "http://www.messenger.example";
                    client.showDialog(54, null,
                            AppController
                                    .getText((short) 289), client);
                    break;
                }
                break;
            case MODE_NETWORK_MODE:
                // Only the other two items are cleared here. Unlike the image groups, the focused
                // item is not set to selected by this code.
                if (getFocusedItem() == tcpItem) {
                    httpItem.setSelected(false);
                    automaticItem.setSelected(false);
                } else if (getFocusedItem() == httpItem) {
                    tcpItem.setSelected(false);
                    automaticItem.setSelected(false);
                } else if (getFocusedItem() == automaticItem) {
                    tcpItem.setSelected(false);
                    httpItem.setSelected(false);
                }
                break;
            case MODE_IMAGES:
                // Each choice clears the other two items of its own group and selects itself, so
                // the quality group and the level group stay independent.
                if (getFocusedItem() == qualityLowItem) {
                    qualityMediumItem.setSelected(false);
                    qualityHighItem.setSelected(false);
                    qualityLowItem.setSelected(true);
                } else if (getFocusedItem() == qualityMediumItem) {
                    qualityLowItem.setSelected(false);
                    qualityHighItem.setSelected(false);
                    qualityMediumItem.setSelected(true);
                } else if (getFocusedItem() == qualityHighItem) {
                    qualityLowItem.setSelected(false);
                    qualityMediumItem.setSelected(false);
                    qualityHighItem.setSelected(true);
                } else if (getFocusedItem() == levelLowItem) {
                    levelMediumItem.setSelected(false);
                    levelHighItem.setSelected(false);
                    levelLowItem.setSelected(true);
                } else if (getFocusedItem() == levelMediumItem) {
                    levelLowItem.setSelected(false);
                    levelHighItem.setSelected(false);
                    levelMediumItem.setSelected(true);
                } else if (getFocusedItem() == levelHighItem) {
                    levelLowItem.setSelected(false);
                    levelMediumItem.setSelected(false);
                    levelHighItem.setSelected(true);
                }
                break;
            case MODE_CHAT_RESTORED:
                // As on the network page, only the opposite item is cleared here.
                if (getFocusedItem() == enabledItem) {
                    disabledItem.setSelected(false);
                } else if (getFocusedItem() == disabledItem) {
                    enabledItem.setSelected(false);
                }
                break;
            case MODE_VERIFY_PHONE:
                // On this page any select opens screen 32, whatever item has the focus. The
                // change-number link is not checked here.
                client.showScreen((short) 32);
                break;
            case MODE_NOTIFICATIONS_CONFIRM:
                // Only the change-number link reacts, and it opens screen 34.
                if (changeNumberItem.isFocused())
                    client
                            .openScreen((short) 34,
                                    null);
                break;
            case MODE_TRAFFIC:
                break;
        }
    }

    public void buildMenu() {
        // Used as the x position of the centred items on the traffic and about pages. Other pages
        // place items at x 0 or 1.
        int screenCenter = BaseScreen.screenWidth / 2;
        switch (screenMode) {
            case MODE_CHAT_LIMITS:
            case MODE_MESSAGE_LIMITS:
                String speedText = "";
                int limitForSlider = 0;
                // The two limit pages share title 581 and differ only in the speed label and which
                // stored values fill the sliders.
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController.getText((short) 581)));
                int sliderDefaultValue = 0;
                switch (screenMode) {
                    case MODE_CHAT_LIMITS:
                        speedText = AppController.getText((short) 461);
                        // Slider positions are the stored values divided with truncation, e.g.
                        // chatLimit 55 gives 5 and chatRate 450 gives 2. Saving without moving
                        // either slider then writes 50 and 400, and handleLeftCommand reloads
                        // contacts because the values changed.
                        limitForSlider = settings.chatLimit / 10;
                        sliderDefaultValue = settings.chatRate / 200;
                        break;
                    case MODE_MESSAGE_LIMITS:
                        speedText = AppController.getText((short) 462);
                        limitForSlider = settings.messageLimit / 10;
                        sliderDefaultValue = settings.messageRate / 200;
                        break;
                }
                addItem(new MapPrompt(0, 20,
                        4, 0, 2, 2,
                        this, speedText + ":", bodyFont));
                limitSlider = new Slider(0, 20, 4,
                        2, 2, 2, this, bodyFont,
                        AppController.getText((short) 475),
                        bodyFont.getHeight(), 10, true);
                addItem(limitSlider);
                limitSlider.setValue(limitForSlider);
                rateSlider = new Slider(0, 20,
                        4, 2, 2,
                        2, this, bodyFont,
                        AppController.getText((short) 480),
                        bodyFont.getHeight(), 10, false);
                addItem(rateSlider);
                rateSlider.setValue(sliderDefaultValue);
                break;
            case MODE_TRAFFIC:
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 577)));
                // The counters are read when the page is built. After onAlertDismissed resets
                // them, it rebuilds so the new values show.
                trafficStats = AppController.getTrafficStats();
                addItem(new MapPrompt(screenCenter,
                        17, 4,
                        0, 2, 2, this, AppController
                        .getText((short) 447),
                        bodyFont));
                addItem(new MapPrompt(screenCenter,
                        17, 4,
                        0, 2, 2, this,
                        UiUtils.formatDate(trafficStats.startTime)
                                + " "
                                + UiUtils.formatTime(trafficStats.startTime),
                        titleFont));
                // Both byte counts are formatted by UiUtils.formatSize, put into texts 436 and
                // 435, and followed by the suffix " kB".
                String sentText = UiUtils.formatSize(trafficStats.sentBytes);
                addItem(new MapPrompt(
                        0,
                        20,
                        16,
                        0,
                        2,
                        2,
                        this,
                        AppController.getTextWithArg((short) 436,
                                sentText) + " kB",
                        bodyFont));
                String receivedText = UiUtils
                        .formatSize(trafficStats.receivedBytes);
                addItem(new MapPrompt(
                        0,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getTextWithArg((short) 435,
                                receivedText) + " kB",
                        bodyFont));
                break;
            case MODE_ABOUT:
                Image icon;
                String platform = AppController
                        .getText((short) 0);
                setTitle(UiUtils
                        .wrap(titleFont, BaseScreen.screenWidth, AppController
                                .getText((short) 572)
                                + " " + platform));
                // The icon item is added only when ImageUtil returns an image for index 6. Without
                // it, the version lines start at the top.
                if ((icon = ImageUtil.getImage(
                        ImageUtil.getSourceImage(),
                        6)) != null)
                    addItem(new MapImageItem(screenCenter,
                            17,
                            10,
                            4, 0, 0,
                            this, icon));
                addItem(new MapPrompt(
                        screenCenter,
                        17,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 429)
                                + ":",
                        titleFont));
                String version = "1.9.2";
                addItem(new MapPrompt(
                        screenCenter,
                        17,
                        2,
                        0,
                        2,
                        2,
                        this,
                        version,
                        bodyFont));
                String buildText = "5741";
                addItem(new MapPrompt(
                        screenCenter,
                        17,
                        2,
                        0,
                        2,
                        2,
                        this,
                        AppController.getTextWithArg((short) 673,
                                buildText),
                        bodyFont));
                addItem(new MapPrompt(
                        screenCenter,
                        17,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 428)
                                + ":",
                        titleFont));
                addItem(new MapPrompt(
                        screenCenter,
                        17,
                        2,
                        0,
                        2,
                        2,
                        this,
                        Nimbuzz.getInstance().getAppProperty(
                                "Copyright"),
                        bodyFont));
                addItem(new MapPrompt(
                        screenCenter,
                        17,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 576)
                                + ":",
                        titleFont));
                // Shows HTTP for transport 2 and TCP for any other value. It reports the
                // connection manager's current transport, not the saved networkMode.
                String networkMode = AppController
                        .getConnectionManager().getTransport() == 2 ? "HTTP"
                        : "TCP";
                addItem(new MapPrompt(screenCenter,
                        17,
                        2,
                        0,
                        2,
                        2,
                        this,
                        networkMode,
                        bodyFont));
                addItem(new MapPrompt(
                        screenCenter,
                        17,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 620),
                        titleFont));
                addItem(new MapPrompt(
                        screenCenter,
                        17,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 674),
                        bodyFont));
                if (Nimbuzz.isWebLinkEnabled()) {
                    // With the web link enabled, the page has one focusable underlined item, which
                    // onSelect handles. Otherwise the address is shown as two plain text lines.
                    websiteItem = new SelectItem(
                            0,
                            65,
                            12,
                            0,
                            4,
                            2,
                            this,
                            Font.getFont(bodyFont.getFace(), Font.STYLE_UNDERLINED,
                                    UiUtils.getFontSize(bodyFont)),
                            null,
                            null,
                            null,
                            AppController.getText((short) 443));
                    websiteItem.setDefault(true);
                    addItem(websiteItem);
                } else {
                    // nothing on this screen can take the focus
                    super.focusIndex = -1;
                    addItem(new MapPrompt(
                            screenCenter,
                            17,
                            4,
                            0,
                            2,
                            2,
                            this,
                            AppController.getText((short) 443),
                            titleFont));
                    addItem(new MapPrompt(
                            screenCenter,
                            17,
                            4,
                            0,
                            2,
                            2,
                            this,
                            "http://www.messenger.example",
                            bodyFont));
                }
                break;
            case MODE_NETWORK_MODE:
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController.getText((short) 576)));
                addItem(new MapPrompt(0, 20,
                        4, 0, 2,
                        2, this, AppController
                        .getText((short) 442),
                        bodyFont));
                automaticItem = new SelectItem(0, 20, 4,
                        0, 2, 2, this, bodyFont, 2, "Automatic");
                addItem(automaticItem);
                tcpItem = new SelectItem(0, 20, 4,
                        0, 2, 2, this, bodyFont, 2, AppController.getText((short) 476));
                addItem(tcpItem);
                httpItem = new SelectItem(0, 20, 2,
                        0, 2, 2, this, bodyFont, 2, AppController.getText((short) 455));
                addItem(httpItem);
                // Stored 1 and 2 select TCP and HTTP, and 4, 0 or any other value selects
                // automatic. So a freshly built page starts with exactly one item selected.
                switch (AppController.getSettings().networkMode) {
                    case 1:
                        tcpItem.setSelected(true);
                        break;
                    case 2:
                        httpItem.setSelected(true);
                        break;
                    case 4:
                    default:
                        automaticItem.setSelected(true);
                        break;
                }
                break;

            case MODE_IMAGES:
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth,
                        AppController.getText((short) 578)));
                // Selection mirrors ImageUtil's current values. A current mode of 0 leaves all
                // three quality items unselected, and saving then keeps mode 0 unless one is
                // chosen.
                int currentMode = ImageUtil.getCurrentMode();
                int currentLevel = ImageUtil.getLevel();
                addItem(new MapPrompt(1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 453),
                        bodyFont));
                // The quality and level groups reuse the same three texts, upper-cased, and
                // ImageUtil's low, medium and high fonts. Only their field and their place in
                // handleLeftCommand tell them apart.
                qualityLowItem = new SelectItem(
                        0,
                        20,
                        1,
                        0,
                        2,
                        2,
                        this,
                        ImageUtil.lowFont,
                        2,
                        AppController.getText((short) 473).toUpperCase());
                addItem(qualityLowItem);
                qualityLowItem.setSelected(currentMode == 1);
                qualityMediumItem = new SelectItem(
                        0,
                        20,
                        0,
                        0,
                        2,
                        2,
                        this,
                        ImageUtil.mediumFont,
                        2,
                        AppController.getText((short) 460).toUpperCase());
                addItem(qualityMediumItem);
                qualityMediumItem.setSelected(currentMode == 2);
                qualityHighItem = new SelectItem(
                        0,
                        20,
                        0,
                        0,
                        2,
                        2,
                        this,
                        ImageUtil.highFont,
                        2,
                        AppController.getText((short) 434).toUpperCase());
                addItem(qualityHighItem);
                qualityHighItem.setSelected(currentMode == 3);
                addItem(new MapPrompt(1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 452),
                        bodyFont));
                levelLowItem = new SelectItem(
                        0,
                        20,
                        1,
                        0,
                        2,
                        2,
                        this,
                        ImageUtil.lowFont,
                        2,
                        AppController.getText((short) 473).toUpperCase());
                addItem(levelLowItem);
                levelLowItem.setSelected(currentLevel == 1);
                levelMediumItem = new SelectItem(
                        0,
                        20,
                        0,
                        0,
                        2,
                        2,
                        this,
                        ImageUtil.mediumFont,
                        2,
                        AppController.getText((short) 460).toUpperCase());
                addItem(levelMediumItem);
                levelMediumItem.setSelected(currentLevel == 2);
                levelHighItem = new SelectItem(
                        0,
                        20,
                        0,
                        0,
                        2,
                        2,
                        this,
                        ImageUtil.highFont,
                        2,
                        AppController.getText((short) 434).toUpperCase());
                addItem(levelHighItem);
                levelHighItem.setSelected(currentLevel == 3);
                break;
            case MODE_CHAT_RESTORED:
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 573)));
                addItem(new MapPrompt(1,
                        20,
                        4, 0, 2, 2, this,
                        AppController.getText((short) 431),
                        bodyFont));
                enabledItem = new SelectItem(
                        0,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        bodyFont,
                        2,
                        AppController.getText((short) 432));
                addItem(enabledItem);
                disabledItem = new SelectItem(
                        0,
                        20,
                        2,
                        0,
                        2,
                        2,
                        this,
                        bodyFont,
                        2,
                        AppController.getText((short) 433));
                addItem(disabledItem);
                // Exactly one of the pair starts selected, following the stored restoreChats flag.
                if (!settings.restoreChats)
                    disabledItem.setSelected(true);
                else
                    enabledItem.setSelected(true);
                break;
            case MODE_NOTIFICATIONS:
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 700)));
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 706),
                        bodyFont));
                addItem(new Separator(
                        1,
                        20,
                        0,
                        0,
                        0,
                        0,
                        this,
                        bodyFont));
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 745),
                        bodyFont));
                break;
            case MODE_VERIFY_PHONE:
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 701)));
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController
                                .formatText(
                                        AppController
                                                .getText((short) 712),
                                        "{0}",
                                        AppController.getSettings().phoneNumber),
                        bodyFont));
                addItem(new Separator(
                        1,
                        20,
                        0,
                        0,
                        0,
                        0,
                        this,
                        bodyFont));
                // changeNumberItem is reassigned here. On this page onSelect opens screen 32
                // without reading it.
                changeNumberItem = new SelectItem(
                        0,
                        20,
                        1,
                        0,
                        4,
                        2,
                        this,
                        Font.getFont(bodyFont.getFace(), Font.STYLE_UNDERLINED,
                                UiUtils.getFontSize(bodyFont)),
                        null,
                        null,
                        null,
                        AppController.getText((short) 739));
                changeNumberItem.setDefault(true);
                addItem(changeNumberItem);
                break;
            case MODE_ENTER_CODE: {
                // prepareInput runs before the text field below is created.
                AppController.prepareInput();
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 703)));
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 709),
                        bodyFont));
                // The same Separator instance is added twice, before and after the text field.
                Separator separator = new Separator(
                        1,
                        20,
                        0,
                        0,
                        0,
                        0,
                        this,
                        bodyFont);
                addItem(separator);
                // Replaces any earlier field. onCommand code 1, handleLeftCommand and onBack read
                // its text.
                inputField = new TextField(
                        0,
                        20,
                        10,
                        0,
                        2,
                        2,
                        this,
                        bodyFont,
                        2,
                        4,
                        AppController.getText((short) 711),
                        titleFont);
                addItem(inputField);
                addItem(separator);
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 714),
                        bodyFont));
                break;
            }
            case MODE_WRONG_CODE: {
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 702)));
                // Shows the pending count. onIqResult calls setPendingCount before switching
                // to this mode.
                String countText = AppController.formatText(
                        AppController.getText((short) 716),
                        "{0}",
                        String.valueOf(AppController.getPendingCount()));
                // The pending-count line gets its own colour through setColor, unlike the other
                // prompts.
                MapPrompt countItem = new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        countText,
                        bodyFont);
                countItem.setColor(16711680);
                addItem(countItem);
                Separator separator = new Separator(
                        1,
                        20,
                        0,
                        0,
                        0,
                        0,
                        this,
                        bodyFont);
                addItem(separator);
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.formatText(
                                AppController
                                        .getText((short) 717),
                                "{0}",
                                AppController.getSettings().phoneNumber),
                        bodyFont));
                inputField = new TextField(
                        0,
                        20,
                        10,
                        0,
                        2,
                        2,
                        this,
                        bodyFont,
                        2,
                        4,
                        AppController.getText((short) 711),
                        titleFont);
                addItem(inputField);
                addItem(separator);
                break;
            }
            case MODE_NEW_CODE_SENT: {
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 702)));
                String sentToText = AppController.formatText(
                        AppController.getText((short) 713),
                        "{0}",
                        AppController.getSettings().phoneNumber);
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        sentToText,
                        bodyFont));
                // On this page one Separator instance is added three times.
                Separator separator = new Separator(
                        1,
                        20,
                        0,
                        0,
                        0,
                        0,
                        this,
                        bodyFont);
                addItem(separator);
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 710),
                        bodyFont));
                addItem(separator);
                inputField = new TextField(
                        0,
                        20,
                        10,
                        0,
                        2,
                        2,
                        this,
                        bodyFont,
                        2,
                        4,
                        AppController.getText((short) 711),
                        titleFont);
                addItem(inputField);
                addItem(separator);
                break;
            }
            case MODE_NOTIFICATIONS_CONFIRM:
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 700)));
                notifiableItem = new SelectItem(
                        0,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        bodyFont,
                        1,
                        AppController.getText((short) 705));
                addItem(notifiableItem);
                // The checkbox starts checked only when the stored notifiable value is exactly 1.
                // Any other stored value shows it unchecked.
                notifiableItem.setSelected(settings.notifiable != 1 ? false : true);
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 706),
                        bodyFont));
                addItem(new Separator(
                        1,
                        20,
                        0,
                        0,
                        0,
                        0,
                        this,
                        bodyFont));
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 749),
                        bodyFont));
                changeNumberItem = new SelectItem(
                        0,
                        20,
                        1,
                        0,
                        4,
                        2,
                        this,
                        Font.getFont(bodyFont.getFace(), Font.STYLE_UNDERLINED,
                                UiUtils.getFontSize(bodyFont)),
                        null,
                        null,
                        null,
                        AppController
                                .formatText(
                                        AppController
                                                .getText((short) 750),
                                        "{0}",
                                        AppController.getSettings().phoneNumber));
                changeNumberItem.setDefault(true);
                addItem(changeNumberItem);
                break;
            case MODE_OFFLINE:
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth,
                        AppController.getText((short) 0)));
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController
                                .getText((short) 764),
                        bodyFont));
                addItem(new Separator(
                        1,
                        20,
                        0,
                        0,
                        0,
                        0,
                        this,
                        bodyFont));
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getText((short) 765),
                        bodyFont));
                break;
            case MODE_RETRY_WAIT:
                // Each build of this page clears debug, commits it and calls prepareStatus, so
                // every rebuild, including the one after navigate(14), repeats these side effects.
                AppController.getSettings().debug = false;
                AppController.commitSettings();
                AppController.prepareStatus();
                setTitle(UiUtils.wrap(titleFont, BaseScreen.screenWidth, AppController
                        .getText((short) 702)));
                // verificationMode 1 uses text 763 and any other mode uses text 723. Both print
                // waitSeconds, for example 30 before any 403 reply has set it.
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.getSettings().verificationMode != 1 ? AppController
                                .formatText(
                                        AppController
                                                .getText((short) 723),
                                        "{0}", waitSeconds
                                        + "") : AppController
                                .formatText(
                                        AppController
                                                .getText((short) 763),
                                        "{0}", waitSeconds
                                        + ""),
                        bodyFont));
                addItem(new Separator(
                        1,
                        20,
                        0,
                        0,
                        0,
                        0,
                        this,
                        bodyFont));
                addItem(new MapPrompt(
                        1,
                        20,
                        4,
                        0,
                        2,
                        2,
                        this,
                        AppController.formatText(
                                AppController
                                        .getText((short) 724),
                                "{0}",
                                AppController.getSettings().phoneNumber),
                        bodyFont));
                break;
        }
        // Runs after the items are added, so the soft keys match the page just built.
        updateSoftKeys();
    }

    /**
     * Static accessor that returns the given screen's client field.
     */
    static AppController getClient(SettingsScreen screen) {
        return screen.client;
    }

    /**
     * The code field of the three code-entry pages. Only the constructor sets it to null, so after
     * the screen leaves those pages it still holds the last field built.
     */
    private TextField inputField;
}
