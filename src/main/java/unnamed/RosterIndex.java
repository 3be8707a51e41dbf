package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * The home screen: the user's contacts with their presence, and the menu that reaches the
 * program's other screens. Made with chat set, it is the chat screen instead (see buildChat); its
 * statics hold the open chats, their lines and the contact events.
 */
public class RosterIndex extends BaseScreen implements MessageSender, ConnectionCallback, CommandListener, DialogListener {

	private static final int CMD_CHAT = 911;
	private static final int CMD_LOCATION = 914;
	private static final int CMD_EVENTS = 915;
	private static final int CMD_SETTINGS = 906;
	private static final int CMD_FILES = 907;
	private static final int CMD_IMPORT = 910;
	private static final int CMD_EXIT = 908;

	private SelectionList list;

	private Vector shown;

	/**
	 * The RosterIndex shown (the chat screen or the home screen), else the home screen.
	 */
	public static MessageSender getCurrentRosterIndex() {
		BaseScreen screen = AppController.getCurrentScreen();
		return screen instanceof RosterIndex ? (RosterIndex) screen : AppController.getDisplayController().getRosterIndex();
	}

	public void buildMenu() {
		if (chat) {
			buildChat();
			return;
		}
		setTitle(AppController.getText((short) 905));
		shown = AppController.getRosterItems(false);
		String[] names = new String[shown.size()];
		String[] details = new String[shown.size()];
		for (int i = 0; i < names.length; i++) {
			RosterItem item = (RosterItem) shown.elementAt(i);
			names[i] = item.getDisplayName();
			details[i] = item.presence;
		}
		// Each contact shows its avatar, or the default picture while it has none.
		icons = new Image[names.length];
		iconIndexes = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			showAvatar(i);
		}
		// The focused contact stays focused when presence or avatars rebuild the list.
		int focused = list != null ? list.getSelectedIndex() : -1;
		list = new SelectionList(screenWidth, 0, 2, this, BoshStream.noAvatarImage, icons, iconIndexes, listFont);
		list.setItems(names);
		list.setDetails(details);
		if (focused > 0 && focused < names.length) {
			list.setSelected(focused);
		}
		addItem(list);
		setCommands(new Command[] {
			new Command(CMD_CHAT, AppController.getText((short) 911)),
			new Command(CMD_EVENTS, AppController.getText((short) 915)),
			new Command(CMD_LOCATION, AppController.getText((short) 914)),
			new Command(CMD_SETTINGS, AppController.getText((short) 906)),
			new Command(CMD_FILES, AppController.getText((short) 907)),
			new Command(CMD_IMPORT, AppController.getText((short) 910)),
			new Command(CMD_EXIT, AppController.getText((short) 908))
		});
	}

	/**
	 * The contacts' avatars by row, and for each row its icon's index, -1 for none; the list shows
	 * these arrays.
	 */
	private Image[] icons;

	private int[] iconIndexes;

	private void showAvatar(int row) {
		icons[row] = AppController.getAvatarCache().getAvatar(((RosterItem) shown.elementAt(row)).jid);
		iconIndexes[row] = icons[row] != null ? row : -1;
	}

	/**
	 * The avatar of jid has come: its row shows it. The screen is not rebuilt, so that an open menu
	 * stays open.
	 */
	public void updateAvatar(String jid) {
		for (int i = 0; icons != null && i < icons.length && i < shown.size(); i++) {
			if (((RosterItem) shown.elementAt(i)).matchesJid(jid)) {
				showAvatar(i);
			}
		}
		repaint();
	}

	/**
	 * On the home screen, the network activity indicator stands at the right end of the title
	 * bar.
	 */
	protected void paint(Graphics g) {
		super.paint(g);
		AnimationItem monitor = chat ? null : controller.getNetworkMonitor();
		if (monitor != null) {
			monitor.y = (titleHeight - monitor.getHeight()) / 2;
			monitor.paint(new KeyEvent(g));
		}
	}

	public void onCommand(Command command) {
		if (chat) {
			onChatCommand(command);
			return;
		}
		switch (command.code) {
			case CMD_CHAT: {
				// The chat with the focused contact.
				RosterItem contact = AppController.findRosterItem(getJid());
				if (contact != null) {
					controller.openChat(contact);
				}
				break;
			}
			case CMD_EVENTS: {
				// The contact events the server sent, to choose one to open (onAlertDismissed).
				String[] texts = new String[events.size()];
				for (int i = 0; i < texts.length; i++) {
					texts[i] = ((AppController) events.elementAt(i)).eventText;
				}
				if (texts.length == 0) {
					controller.showAlert(AppController.getText((short) 978), false, false);
				} else {
					controller.showChoice(CMD_EVENTS, AppController.getText((short) 915), texts, this);
				}
				break;
			}
			case CMD_LOCATION: {
				// The map of the focused contact's address; a contact without one is refused.
				RosterItem contact = AppController.findRosterItem(getJid());
				if (contact != null && contact.address != null) {
					// The loader's progress (AppController.showProgress) waits until the screen is open.
					synchronized (MapScreen.class) {
						AppController.getDisplayController().openScreen((short) 22,
								new MapScreen(contact.address, contact.latitude, contact.longitude, contact.accuracy));
					}
				} else if (contact != null) {
					AppController.getDisplayController().showAlert(AppController.getText((short) 991, contact.getDisplayName()), false, false);
				}
				break;
			}
			case CMD_FILES: {
				// The files menu: my files (the type filter), send a file to the contacts checked
				// first, set the avatar from a file. Its entries come back here, told apart by their type.
				if (command.type == CMD_FILES) {
					Command[] entries = new Command[] {
						new Command(CMD_FILES, AppController.getText((short) 530)),
						new Command(CMD_FILES, AppController.getText((short) 532)),
						new Command(CMD_FILES, AppController.getText((short) 558))
					};
					for (int i = 0; i < entries.length; i++) {
						entries[i].type = i;
					}
					showMenu(entries, command, null);
					break;
				}
				FileShareScreen screen;
				if (command.type == 0) {
					screen = new FileShareScreen(51, null);
				} else if (command.type == 1) {
					// The contacts to check (state 50); the phone's files follow.
					AppController.avatarMode = false;
					screen = new FileShareScreen(50, null, true,
							AppController.getRosterPicker().getSelectedItems());
				} else {
					// The phone's files from their roots; back leads to this menu.
					AppController.avatarMode = true;
					screen = new FileShareScreen(1, null, true, null);
					new FileBrowser(screen).goUp();
				}
				controller.openScreen((short) 20, screen);
				break;
			}
			case CMD_IMPORT:
				controller.openScreen((short) 23, null);
				break;
			case CMD_SETTINGS:
				AppController.getDisplayController().showScreenById(7);
				break;
			case CMD_EXIT:
				com.nimbuzz.Nimbuzz.exitApp();
				break;
		}
	}

	/**
	 * A group of that name joins the open chats.
	 */
	public void addGroup(String name) {
		if (indexOf(name) < 0) {
			chats.addElement(new RosterGroup(name));
		}
	}

	public boolean containsItem(RosterItem item) {
		return AppController.findRosterItem(item.jid) != null;
	}

	/**
	 * The open group chat known by jid, or null.
	 */
	public Object find(String jid) {
		return AppController.findRoom(jid);
	}

	/**
	 * The jid of the focused contact, or null when there is none; on the chat screen, the key of
	 * the chat the pager has selected.
	 */
	public String getJid() {
		if (chat) {
			int selected = pager != null ? pager.getSelectedItem() : -1;
			return selected >= 0 && selected < chats.size() ? keyOf(chats.elementAt(selected)) : null;
		}
		int i = list != null ? list.getSelectedIndex() : -1;
		return i >= 0 && i < shown.size() ? ((RosterItem) shown.elementAt(i)).jid : null;
	}

	/**
	 * Sends text to the chat whose key is jid, as send does; the text "OTHER" (ItemPager) asks for
	 * that chat to be shown instead.
	 */
	public void sendMessage(String jid, String text) {
		if (!text.equals("OTHER")) {
			send(jid, text);
		} else if (indexOf(jid) >= 0) {
			controller.openChat(chats.elementAt(indexOf(jid)));
		}
	}

	/**
	 * Sends text to the chat whose key is jid (a contact, or a room, entered first if need be) and
	 * notes it there.
	 */
	static void send(String jid, String text) {
		int i = indexOf(jid);
		XmlElement message = new XmlElement("message", null, null);
		if (i >= 0 && chats.elementAt(i) instanceof MucRoom) {
			MucRoom room = (MucRoom) chats.elementAt(i);
			if (!room.isJoined()) {
				AppController.getDisplayController().joinRoom(room);
			}
			message.setAttribute("to", room.roomJid);
			message.setAttribute("type", "groupchat");
		} else {
			message.setAttribute("to", jid);
			message.setAttribute("type", "chat");
		}
		message.add("body", null, null).appendText(text);
		AppController.getConnectionOwner().send(message);
		note(jid, AppController.getText((short) 971) + ": " + text);
	}

	/**
	 * The chosen contact event (the choice of CMD_EVENTS) opens on its screen.
	 */
	public void onAlertDismissed(int id) {
		if (id == CMD_EVENTS) {
			AppController event = (AppController) events.elementAt(controller.dialogChoice);
			controller.showScreen(event.eventMode, event);
		}
	}

	public void onDialogResult(int id) {
	}

	public void onProgress(int id) {
	}

	// The chat screen and the open chats.

	private static final int CMD_INVITE = 974;
	private static final int CMD_GROUP = 975;
	private static final int CMD_INVITE_GROUP = 976;
	private static final int CMD_CLOSE = 977;

	/**
	 * The open chats (RosterItem, MucRoom, RosterGroup) in the order they were opened, and the
	 * index of the one shown, -1 for none.
	 */
	static Vector chats = new Vector();

	private static int current = -1;

	/**
	 * By chat key (keyOf): the chat's lines (a Vector of Strings), and the other user's typing
	 * state.
	 */
	private static Hashtable lines = new Hashtable();

	private static Hashtable typing = new Hashtable();

	/**
	 * The contact events the server sent (AppController contacts with their mode, key and text).
	 */
	static Vector events = new Vector();

	private boolean chat;

	private ItemPager pager;

	/**
	 * The chat screen's line with the other user's typing state.
	 */
	private MapPrompt status;

	/**
	 * The open text box, whose OK gives its text to answer, and the screen it covers.
	 */
	private TextBox input;

	private DialogListener answer;

	private Displayable covered;

	/**
	 * Tells the contact while the user types in the chat's text box.
	 */
	private RosterItemForm typingReport;

	public RosterIndex() {
	}

	RosterIndex(boolean chat) {
		this.chat = chat;
	}

	/**
	 * The chat screen: the open chats pager at the top, then the last lines of the chat shown that
	 * fit and the other user's typing state. FIRE writes, LEFT / RIGHT and the pager switch chats.
	 */
	private void buildChat() {
		Object target = currentChat();
		if (target == null) {
			return;
		}
		setTitle(nameOf(target));
		scrollable = false;
		pager = new ItemPager(this, screenWidth, listFont.getHeight() + 6);
		// The pager picks its window of three as it paints, so it has one before it is first shown.
		pager.setItems(new KeyEvent(Image.createImage(screenWidth, pager.getHeight()).getGraphics()), chats, current, 0,
				titleHeight, screenWidth);
		addItem(pager);
		// A line stays free for the typing state.
		int room = screenHeight - titleHeight - softkeyHeight - pager.getHeight() - font.getHeight() - 2;
		status = new MapPrompt(2, 20, 2, 0, 2, 0, this, (String) typing.get(keyOf(target)), font);
		status.setColor(BaseItem.DIM_COLOR);
		Vector log = linesOf(keyOf(target));
		Vector shownLines = new Vector();
		for (firstShown = log.size() - 1; firstShown >= 0; firstShown--) {
			MapPrompt line = firstShown == noteFocus ? new MapPrompt(2, 20, 2, 0, 2, 0, this, (String) log.elementAt(firstShown), listFont) {
				public void paint(KeyEvent g) {
					paintFocus(g);
					super.paint(g);
				}
			} : new MapPrompt(2, 20, 2, 0, 2, 0, this, (String) log.elementAt(firstShown), listFont);
			if (line.getHeight() > room) {
				break;
			}
			room -= line.getHeight();
			shownLines.insertElementAt(line, 0);
		}
		firstShown++;
		if (noteFocus < firstShown) {
			noteFocus = -1;
		}
		for (int i = 0; i < shownLines.size(); i++) {
			addItem((BaseItem) shownLines.elementAt(i));
		}
		addItem(status);
		Vector commands = new Vector();
		if (target instanceof RosterItem) {
			commands.addElement(new Command(CMD_INVITE, AppController.getText((short) CMD_INVITE)));
			commands.addElement(new Command(CMD_GROUP, AppController.getText((short) CMD_GROUP)));
		} else if (target instanceof MucRoom && ((MucRoom) target).getOccupants().size() > 0) {
			commands.addElement(new Command(CMD_INVITE_GROUP, AppController.getText((short) CMD_INVITE_GROUP)));
		}
		commands.addElement(new Command(CMD_CLOSE, AppController.getText((short) CMD_CLOSE)));
		Command[] array = new Command[commands.size()];
		commands.copyInto(array);
		setCommands(array);
		setPrompt(AppController.getText((short) 970));
		setRightLabel(AppController.getText((short) 6));
	}

	/**
	 * The chat screen's menu: a contact is invited with a message, or a group chat is made from
	 * its chat with it as the member to be, through the roster panel; a group chat's members are
	 * invited with a message; the chat is closed.
	 */
	private void onChatCommand(Command command) {
		Object target = currentChat();
		switch (command.code) {
			case CMD_INVITE:
			case CMD_INVITE_GROUP:
				toPanel(target, 2);
				break;
			case CMD_GROUP: {
				MucRoom room = new MucRoom(((RosterItem) target).jid);
				room.getOccupants().addElement(target);
				toPanel(room, 1);
				break;
			}
			case CMD_CLOSE:
				noteFocus = -1;
				chats.removeElementAt(current);
				current = Math.min(current, chats.size() - 1);
				if (current < 0) {
					controller.goBack();
				} else {
					refresh();
				}
				break;
		}
	}

	/**
	 * Hands a contact or a room to the roster panel in mode 1 (open) or 2 (invite with a message).
	 */
	private void toPanel(Object item, int mode) {
		BoshStream panel = controller.getRosterPanel();
		panel.setPending(item);
		panel.clearPending();
		BoshStream.setMode(mode);
		panel.processPending();
	}

	/**
	 * LEFT and RIGHT show the chat before and after the one shown; UP and DOWN move the focus onto
	 * the file note before or after the focused line among those shown (DOWN past the last: none).
	 */
	public boolean handleKeyPress(int keyCode, int gameAction) {
		if (chat && (gameAction == UP || gameAction == DOWN) && currentChat() != null) {
			Vector log = linesOf(keyOf(currentChat()));
			int step = gameAction == UP ? -1 : 1;
			int from = noteFocus >= 0 ? noteFocus : gameAction == UP ? log.size() : log.size() - 1;
			int next = from + step;
			while (next >= firstShown && next < log.size() && notedFiles.get(log.elementAt(next)) == null) {
				next += step;
			}
			if (next >= firstShown && next < log.size()) {
				noteFocus = next;
			} else if (gameAction == DOWN) {
				noteFocus = -1;
			}
			refresh();
			return true;
		}
		int next = current + (gameAction == RIGHT ? 1 : gameAction == LEFT ? -1 : 0);
		if (!chat || next == current || next < 0 || next >= chats.size()) {
			return false;
		}
		controller.openChat(chats.elementAt(next));
		return true;
	}

	/**
	 * FIRE on the chat screen opens the focused file note's details, linked to this chat (back
	 * returns here through AppController.showChatNote), else the text box to write to the chat.
	 */
	public void onSelect() {
		if (chat && noteFocus >= 0) {
			Object target = currentChat();
			AppController file = (AppController) notedFiles.get(linesOf(keyOf(target)).elementAt(noteFocus));
			String me = AppController.getText((short) 971);
			file.secondaryName = file.primaryName.equals(me) ? nameOf(target) : me;
			controller.openScreen((short) 20, new FileShareScreen("voicemessage".equals(file.mediaType) ? 14 : 11, file,
					new AppController(0, keyOf(target), nameOf(target), null, true), noteFocus));
		} else if (chat) {
			Object target = currentChat();
			ask(this, target instanceof RosterItem ? (RosterItem) target : null, nameOf(target), 500,
					javax.microedition.lcdui.TextField.ANY);
		}
	}

	public void onBack() {
		if (chat) {
			controller.goBack();
		}
	}

	/**
	 * Opens a text box titled title over the screen shown; its OK gives the text to answer. With
	 * typingTo, that contact hears that the user is typing (event 12) and, from the RosterItemForm,
	 * when the caret stops (14) and moves again (12).
	 */
	void ask(DialogListener answer, RosterItem typingTo, String title, int maxSize, int constraints) {
		this.answer = answer;
		covered = AppController.getCurrentScreen();
		input = new TextBox(title, "", maxSize, constraints);
		input.addCommand(new javax.microedition.lcdui.Command(AppController.getText((short) 51),
				javax.microedition.lcdui.Command.OK, 1));
		input.addCommand(new javax.microedition.lcdui.Command(AppController.getText((short) 8),
				javax.microedition.lcdui.Command.CANCEL, 1));
		input.setCommandListener(this);
		if (typingTo != null) {
			AppController.dispatchRosterEvent(typingTo, null, (short) 12, false);
			typingReport = new RosterItemForm();
			typingReport.start();
			typingReport.setInputBox(input);
			typingReport.setItem(typingTo);
		}
		controller.getDisplay().setCurrent(input);
	}

	/**
	 * The text box's OK or Cancel: the typing report ends, the covered screen shows again.
	 */
	public void commandAction(javax.microedition.lcdui.Command command, Displayable screen) {
		if (typingReport != null) {
			typingReport.stop(true);
			typingReport = null;
		}
		controller.getDisplay().setCurrent(covered);
		if (command.getCommandType() == javax.microedition.lcdui.Command.OK) {
			answer.handleSubmit(input.getString());
		}
	}

	/**
	 * The chat's own text box: its text goes to the chat shown.
	 */
	public void handleSubmit(String text) {
		if (text.length() > 0) {
			send(keyOf(currentChat()), text);
		}
	}

	/**
	 * A message or a subscription request from the server: a contact event, a group chat's
	 * invitation, a group message, or a chat message and the contact's typing state.
	 */
	static void receive(XmlElement stanza) {
		String from = stanza.getAttribute("from");
		int slash = from.indexOf('/');
		String jid = slash >= 0 ? from.substring(0, slash) : from;
		RosterItem contact = AppController.findRosterItem(jid);
		String name = contact != null ? contact.getDisplayName() : jid;
		XmlElement event = stanza.getChild("event");
		XmlElement x = stanza.getChild("x");
		XmlElement invite = x != null ? x.getChild("invite") : null;
		String body = stanza.getChildText("body");
		if (stanza instanceof PresenceElement) {
			String text = AppController.getText((short) 979, new String[] { name, stanza.getChildText("status") });
			note(jid, text);
			AppController.getDisplayController().showAlert(text, false, false);
		} else if (event != null) {
			int mode = Integer.parseInt(event.getAttribute("mode"));
			// After a reconnection the server sends the events again.
			if (AppController.getTextFor(mode, event.getAttribute("key")) == null) {
				AppController holder = new AppController(mode, event.getAttribute("jid"), event.getAttribute("name"),
						event.getAttribute("key"), true);
				holder.eventText = event.getText();
				events.addElement(holder);
			}
		} else if (invite != null) {
			if (AppController.findRoom(jid) == null) {
				chats.addElement(new MucRoom(jid));
			}
			String reason = invite.getChildText("reason");
			RosterItem inviter = AppController.findRosterItem(invite.getAttribute("from"));
			String[] args = { inviter != null ? inviter.getDisplayName() : invite.getAttribute("from"),
					AppController.findRoom(jid).roomName, reason };
			String text = AppController.getText(reason != null ? (short) 980 : (short) 981, args);
			note(jid, text);
			AppController.getDisplayController().showAlert(text, false, false);
		} else if ("groupchat".equals(stanza.getAttribute("type"))) {
			if (body != null) {
				note(jid, from.substring(slash + 1) + ": " + body);
			}
		} else {
			if (stanza.getChild("composing") != null) {
				typing.put(jid, AppController.getText((short) 972, name));
			} else if (stanza.getChild("paused") != null) {
				typing.put(jid, AppController.getText((short) 973, name));
			}
			if (body != null) {
				typing.remove(jid);
				if (indexOf(jid) < 0) {
					chats.addElement(contact != null ? contact : new RosterItem(jid, null, null, null, 0, null));
				}
				note(jid, name + ": " + body);
				if (chatScreen() == null) {
					// Away from the chats, the message shows in a dialog.
					AppController.getDisplayController().showAlert(name + ": " + body, false, false);
				}
			} else if (chatScreen() != null) {
				// Only the typing line changes: no rebuild, so that an open menu stays open.
				String state = (String) typing.get(keyOf(currentChat()));
				chatScreen().status.setText(state != null ? new String[] { state } : new String[0]);
			}
		}
	}

	/**
	 * Target becomes the chat shown, joining the open chats if it is not one.
	 */
	static void select(Object target) {
		int before = current;
		current = indexOf(keyOf(target));
		if (current != before) {
			noteFocus = -1;
		}
		if (current < 0) {
			chats.addElement(target);
			current = chats.size() - 1;
		}
	}

	/**
	 * The chat shown, or null.
	 */
	static Object currentChat() {
		return current >= 0 && current < chats.size() ? chats.elementAt(current) : null;
	}

	/**
	 * Adds line to the chat of key, and shows it when the chat screen is up.
	 */
	static void note(String key, String line) {
		linesOf(key).addElement(line);
		AppController file = fileOf(line);
		if (file != null) {
			notedFiles.put(line, file);
		}
		if (chatScreen() != null) {
			chatScreen().refresh();
		}
	}

	/**
	 * The file notes of the chats (lines telling of a file sent or received): by line, its file.
	 * The chat line focused on the chat screen (a file note), -1 for none, and the first line the
	 * chat screen shows.
	 */
	private static Hashtable notedFiles = new Hashtable();

	private static int noteFocus = -1;

	private int firstShown;

	/**
	 * The file a chat line tells of ("sender: " and text 384 with the file's name, then maybe a
	 * blank line and text 385 with its caption) as a file entry of the server: its name, sender,
	 * caption and the type the server gives by its extension; else null.
	 */
	private static AppController fileOf(String line) {
		String prefix = AppController.getText((short) 384, "");
		int at = line.indexOf(prefix);
		int sender = line.indexOf(": ");
		if (at < 0 || sender < 0 || sender > at) {
			return null;
		}
		String name = line.substring(at + prefix.length());
		int end = name.indexOf('\n');
		String rest = end >= 0 ? name.substring(end).trim() : "";
		name = end >= 0 ? name.substring(0, end) : name;
		AppController file = new AppController(name, null, 0);
		file.primaryName = line.substring(0, sender);
		String caption = AppController.getText((short) 385, "");
		file.description = rest.startsWith(caption) ? rest.substring(caption.length()) : null;
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		file.mediaType = ext.equals("amr") ? "voicemessage" : ext.equals("png") || ext.equals("jpg") || ext.equals("gif")
				? "image" : ext.equals("wav") || ext.equals("mp3") ? "audio" : ext.equals("3gp") || ext.equals("mp4") ? "video" : "file";
		if (file.mediaType.equals("voicemessage")) {
			// The note does not tell the length: the details show "?".
			file.localPath = name;
			file.duration = "?";
		}
		return file;
	}

	/**
	 * Back from a file note's details (AppController.showChatNote): the chat of key becomes the one
	 * shown with its line focused; false when that chat is no longer open.
	 */
	static boolean focusNote(String key, int line) {
		if (indexOf(key) < 0) {
			return false;
		}
		current = indexOf(key);
		noteFocus = line < linesOf(key).size() ? line : -1;
		return true;
	}

	/**
	 * The chat screen when it is shown, else null.
	 */
	private static RosterIndex chatScreen() {
		BaseScreen screen = AppController.getCurrentScreen();
		return screen instanceof RosterIndex && ((RosterIndex) screen).chat ? (RosterIndex) screen : null;
	}

	private static Vector linesOf(String key) {
		Vector log = (Vector) lines.get(key);
		if (log == null) {
			log = new Vector();
			lines.put(key, log);
		}
		return log;
	}

	/**
	 * What a chat is known by: a contact's jid, a room's address, a group's name.
	 */
	static String keyOf(Object chat) {
		if (chat instanceof RosterItem) {
			return ((RosterItem) chat).jid;
		}
		return chat instanceof MucRoom ? ((MucRoom) chat).roomJid : ((RosterGroup) chat).name;
	}

	private static int indexOf(String key) {
		for (int i = 0; i < chats.size(); i++) {
			if (keyOf(chats.elementAt(i)).equals(key)) {
				return i;
			}
		}
		return -1;
	}

	private static String nameOf(Object chat) {
		if (chat instanceof RosterItem) {
			return ((RosterItem) chat).getDisplayName();
		}
		return chat instanceof MucRoom ? AppController.getText((short) 260) + ": " + ((RoomInfo) chat).roomName
				: "[" + ((RosterGroup) chat).name + "]";
	}
}
