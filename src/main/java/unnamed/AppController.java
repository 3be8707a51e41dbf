package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * The program's centre. Statically, the facade: strings, settings and account, stanza builders,
 * contacts. As the single controller (getDisplayController()), it shows screens, dialogs and
 * alerts and keeps the screen stack. Other instances are a parser session bound to a stream, or
 * small data holders: a contact shown on a screen, a file entry, the traffic statistics.
 */
public class AppController implements CommandListener, Runnable, ConnectionCallback {
	/**
	 * Set while the phone's files are browsed for the user's new avatar, not for a file to send.
	 */
	public static boolean avatarMode;

	public static String descriptiveUrl;

	public static String versionString;

	/**
	 * Makes the contacts of ids members of the group chat at roomJid: the room lists them, its
	 * chat notes them, and the server sends each the room's invitation.
	 */
	public static void addMembers(String roomJid, String[] ids) {
		MucRoom room = findRoom(roomJid);
		for (int i = 0; room != null && i < ids.length; i++) {
			RosterItem item = findRosterItem(ids[i]);
			if (item == null) {
				item = new RosterItem(ids[i], null, null, null, 0, null);
			}
			room.getOccupants().addElement(item);
			RosterIndex.note(roomJid, getText((short) 982, item.getDisplayName()));
		}
		invite(roomJid, ids, null);
	}

	/**
	 * Invites the contacts of jids to the group chat at roomJid, with reason when it is not null.
	 */
	private static void invite(String roomJid, String[] jids, String reason) {
		XmlElement message = new XmlElement("message", null, null);
		message.setAttribute("to", roomJid);
		XmlElement x = message.add("x", "xmlns", "http://jabber.org/protocol/muc#user");
		for (int i = 0; i < jids.length; i++) {
			XmlElement invite = x.add("invite", "to", jids[i]);
			if (reason != null) {
				invite.add("reason", null, null).appendText(reason);
			}
		}
		getConnectionOwner().send(message);
	}

	/**
	 * Adds the tag to the account's tags on the server (notifiable-on, notifiable-off).
	 */
	public static void addTag(String tag) {
		sendTag("add", tag);
	}

	/**
	 * Asks the server to add or remove one of the account's tags.
	 */
	private static void sendTag(String action, String tag) {
		XmlElement request = new XmlElement("tag", null, null);
		request.setAttribute("action", action);
		request.appendText(tag);
		sendNotifyRequest(request);
	}

	/**
	 * The namespace of the requests about text notifications and phone verification.
	 */
	private static final String NOTIFY_NS = "jabber:iq:notify";

	private static int notifyRequests;

	/**
	 * Sends the request to the server: an iq set whose query (NOTIFY_NS) holds it. The reply goes to
	 * the listener the screen set (setListener).
	 */
	private static void sendNotifyRequest(XmlElement request) {
		XmlElement iq = new XmlElement("iq", null, null);
		iq.setAttribute("type", "set");
		iq.setAttribute("id", "notify" + (++notifyRequests));
		iq.add("query", "xmlns", NOTIFY_NS).addChild(request);
		getConnectionOwner().send(iq);
	}

	/**
	 * The child of the reply's notification query with that name, or null.
	 */
	private static XmlElement notifyChild(IqStanza iq, String name) {
		XmlElement query = iq.getQuery();
		return query != null && NOTIFY_NS.equals(query.getAttribute("xmlns")) ? query.getChild(name) : null;
	}

	/**
	 * Sends text to the contact of jid in a chat message (an event recommended to it).
	 */
	public static void sendMessage(String jid, String text) {
		RosterIndex.send(jid, text);
	}

	/**
	 * Records that the user dismissed the hint of key (on) or wants it again (off).
	 */
	public static void applyToken(String key, boolean on) {
		dismissedHints.put(key, on ? Boolean.TRUE : Boolean.FALSE);
	}

	private static Hashtable dismissedHints = new Hashtable();

	/**
	 * Restore chats on: the contacts' chats open now are kept for the next start, which opens them
	 * again (startSettings); off: none is kept.
	 */
	public static void saveOpenChats(boolean restore) {
		deleteRecord(CHATS_STORE);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; restore && i < RosterIndex.chats.size(); i++) {
				if (RosterIndex.chats.elementAt(i) instanceof RosterItem) {
					RosterItem chat = (RosterItem) RosterIndex.chats.elementAt(i);
					out.writeUTF(chat.jid);
					out.writeUTF(chat.getDisplayName());
				}
			}
			byte[] data = bytes.toByteArray();
			if (data.length > 0) {
				RecordStore store = RecordStore.openRecordStore(CHATS_STORE, true);
				store.addRecord(data, 0, data.length);
				store.closeRecordStore();
			}
		} catch (Exception e) {
			BoshStream.logError(e, "AppController.saveOpenChats()");
		}
	}

	private static final String CHATS_STORE = "chats";

	/**
	 * The settings loaded at the start take effect; with restore chats on, the chats kept by
	 * saveOpenChats open again (those not open yet).
	 */
	private static void startSettings(ServerReconnector s) {
		applySettings(s);
		try {
			RecordStore store = RecordStore.openRecordStore(CHATS_STORE, true);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(s.restoreChats
					&& store.getNumRecords() > 0 ? store.getRecord(1) : new byte[0]));
			store.closeRecordStore();
			while (in.available() > 0) {
				RosterItem chat = new RosterItem(in.readUTF(), in.readUTF(), null, null, 0, null);
				boolean open = false;
				for (int i = 0; i < RosterIndex.chats.size(); i++) {
					open |= RosterIndex.keyOf(RosterIndex.chats.elementAt(i)).equals(chat.jid);
				}
				if (!open) {
					RosterIndex.chats.addElement(chat);
				}
			}
		} catch (Exception e) {
			BoshStream.logError(e, "AppController.startSettings()");
		}
	}

	/**
	 * The HTTP binding's session request for the domain (rid is added when it is sent).
	 */
	public static XmlElement buildConnectStanza(String domain) {
		XmlElement body = httpBody(null);
		body.setAttribute("to", domain);
		body.setAttribute("content", "text/xml; charset=utf-8");
		body.setAttribute("hold", "1");
		body.setAttribute("wait", "60");
		body.setAttribute("ver", "1.6");
		return body;
	}

	/**
	 * An HTTP-binding body. A session's bodies carry an empty sid, which BoshStream.sendRequest
	 * replaces with the session id.
	 */
	private static XmlElement httpBody(String sid) {
		XmlElement body = new XmlElement("body", null, null);
		body.setAttribute("xmlns", "http://jabber.org/protocol/httpbind");
		if (sid != null) {
			body.setAttribute("sid", sid);
		}
		return body;
	}

	public static XmlElement buildRestartStanza(String domain) {
		XmlElement body = httpBody("");
		body.setAttribute("to", domain);
		body.setAttribute("xmlns:xmpp", "urn:xmpp:xbosh");
		body.setAttribute("xmpp:restart", "true");
		return body;
	}

	/**
	 * Closes the open dialog (a group chat is created next, with its own).
	 */
	public static void closeDialog() {
		controller.hideDialog();
	}

	/**
	 * Starts the phone verification over: no wrong code is counted any more, and the request set by
	 * setPendingRequest (the phone number's, phoneRequest) goes out, so the server texts a new code.
	 */
	public static void restartVerification() {
		pendingCount = 0;
		controller.sendPendingRequest();
	}

	public static void commitSettings() {
		saveSettings(settings);
	}

	public static void deleteRecord(Object name) {
		try {
			RecordStore.deleteRecordStore((String) name);
		} catch (Exception e) {
			// Nothing was stored under that name.
		}
	}

	/**
	 * Tells the contact item the user's typing state: event 12 "composing", 14 "paused" (data and
	 * local carry nothing for these).
	 */
	public static void dispatchRosterEvent(RosterItem item, Object data, short event, boolean local) {
		XmlElement message = new XmlElement("message", null, null);
		message.setAttribute("to", item.jid);
		message.setAttribute("type", "chat");
		message.add(event == 12 ? "composing" : "paused", "xmlns", "http://jabber.org/protocol/chatstates");
		getConnectionOwner().send(message);
	}

	/**
	 * The open group chat known by jid (its jid or roomJid), or null.
	 */
	public static MucRoom findRoom(String jid) {
		for (int i = 0; i < RosterIndex.chats.size(); i++) {
			Object chat = RosterIndex.chats.elementAt(i);
			if (chat instanceof MucRoom && (jid.equals(((RoomInfo) chat).jid) || jid.equals(((MucRoom) chat).roomJid))) {
				return (MucRoom) chat;
			}
		}
		return null;
	}

	public static RosterItem findRosterItem(String jid) {
		for (int i = 0; contacts != null && i < contacts.size(); i++) {
			RosterItem item = (RosterItem) contacts.elementAt(i);
			if (item.matchesJid(jid)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Replaces every occurrence of key in text with value.
	 */
	public static String formatText(String text, String key, String value) {
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int at;
		while ((at = text.indexOf(key, from)) != -1) {
			sb.append(text.substring(from, at)).append(value);
			from = at + key.length();
		}
		return sb.append(text.substring(from)).toString();
	}

	public static ServerReconnector getAccount() {
		if (account == null) {
			account = loadRecord(ACCOUNT_STORE);
		}
		return account;
	}

	/**
	 * The account's address (user@domain), shown while its contacts and images reload.
	 */
	public static Object getAccountInfo() {
		return getAccount().userName + "@" + getDomain();
	}

	/**
	 * The sign-in request with the account's user name and password, in an HTTP-binding body (over
	 * TCP the iq inside it is sent).
	 */
	public static XmlElement getAuthStanza() throws IOException {
		ServerReconnector account = getAccount();
		XmlElement body = httpBody("");
		XmlElement iq = body.add("iq", "type", "set");
		iq.setAttribute("id", ConnectionOwner.AUTH_ID);
		XmlElement query = iq.add("query", "xmlns", "jabber:iq:auth");
		query.add("username", null, null).appendText(account.userName);
		query.add("password", null, null).appendText(account.password);
		query.add("resource", null, null).appendText("phone");
		return body;
	}

	/**
	 * The avatar cache: BoshStream's shared instance, whose sub streams assemble the avatars the
	 * server sends in chunks.
	 */
	public static BoshStream getAvatarCache() {
		return BoshStream.getInstance(getDisplayController());
	}

	/**
	 * Ends the HTTP-binding session, going offline.
	 */
	public static XmlElement getCloseStanza() throws IOException {
		XmlElement body = httpBody("");
		body.setAttribute("type", "terminate");
		body.add("presence", "type", "unavailable");
		return body;
	}

	/**
	 * Why the file service refused a request (its error's code: 1 no such file, 10 no recipient
	 * can get it), 0 when it did not.
	 */
	public static int getCommandCode(IqStanza iq) {
		return getErrorCode(iq);
	}

	/**
	 * The id of the file service's command in the reply: the transfer or the file it is about.
	 */
	public static String getCommandId(IqStanza iq) {
		XmlElement command = iq.getChild("command");
		return command != null ? command.getAttribute("id") : null;
	}

	/**
	 * The controller: its setListener and getTransport reach the connection owner.
	 */
	public static AppController getConnectionManager() {
		return getDisplayController();
	}

	public static ConnectionOwner getConnectionOwner() {
		if (connectionOwner == null) {
			connectionOwner = new ConnectionOwner();
		}
		return connectionOwner;
	}

	private static ConnectionOwner connectionOwner;

	public static Vector getContacts() {
		return contacts;
	}

	/**
	 * The count a 400 reply to a code carries in its error: the tries left.
	 */
	public static int getCount(IqStanza iq) {
		return Integer.parseInt(iq.getChild("error").getChildText("count").trim());
	}

	public static BaseScreen getCurrentScreen() {
		return controller.shown instanceof BaseScreen ? (BaseScreen) controller.shown : null;
	}

	/**
	 * The controller that the roster panel (BoshStream) works with.
	 */
	public static AppController getDefault() {
		return controller;
	}

	/**
	 * Whether text boxes start sentences with a capital letter.
	 */
	public static boolean isInitialCaps() {
		return true;
	}

	/**
	 * The request for a code to be texted to the stored phone number.
	 */
	public static Object phoneRequest() {
		XmlElement phone = new XmlElement("phone", null, null);
		phone.appendText(getSettings().phoneNumber.trim());
		return phone;
	}

	public static AppController getDisplayController() {
		return controller;
	}

	public static String getDomain() {
		return getConnectionOwner().getDomain();
	}

	/**
	 * The code of the reply's error, 0 when it has none.
	 */
	public static int getErrorCode(XmlElement reply) {
		XmlElement error = reply.getChild("error");
		String code = error != null ? error.getAttribute("code") : null;
		return code != null ? Integer.parseInt(code) : 0;
	}

	/**
	 * The text of the reply's error element, or null.
	 */
	public static String getErrorText(IqStanza iq) {
		XmlElement error = iq.getChild("error");
		return error != null ? error.getChildText("text") : null;
	}

	/**
	 * The controller: its setResultHandler names the screen that gets the file service's replies.
	 */
	public static AppController getFileEvents() {
		return getDisplayController();
	}

	/**
	 * The controller: it performs the HTTP-binding requests (submit, flushQueue).
	 */
	public static AppController getHttpManager() {
		return getDisplayController();
	}

	/**
	 * An empty body: the server answers with whatever it holds for the session.
	 */
	public static XmlElement getKeepAliveStanza() {
		return httpBody("");
	}

	public static AppController getNavigator() {
		return controller;
	}

	/**
	 * The tries left for the code, as the last 400 reply said.
	 */
	public static int getPendingCount() {
		return pendingCount;
	}

	private static int pendingCount;

	/**
	 * The name of the record store that caches the contacts.
	 */
	public static Object getContactsStore() {
		return CONTACTS_STORE;
	}

	/**
	 * The seconds to wait that a 403 reply carries in its error.
	 */
	public static short getRetryDelay(IqStanza iq) {
		return (short) Integer.parseInt(iq.getChild("error").getChildText("retry").trim());
	}

	/**
	 * A copy of the contacts, so callers may remove entries; with online set, only the available
	 * ones.
	 */
	public static Vector getRosterItems(boolean online) {
		Vector items = new Vector();
		for (int i = 0; contacts != null && i < contacts.size(); i++) {
			RosterItem item = (RosterItem) contacts.elementAt(i);
			if (!online || item.isAvailable()) {
				items.addElement(item);
			}
		}
		return items;
	}

	/**
	 * The controller: its getSelectedItems gives the contacts a file can go to.
	 */
	public static AppController getRosterPicker() {
		return getDisplayController();
	}

	/**
	 * The user's own address as a room: a group chat made from it is the user's own presence.
	 */
	public static MucRoom getSelfRoom() {
		return new MucRoom(getAccount().userName + "@" + getDomain());
	}

	public static String getServerDomain() {
		return getDomain();
	}

	/**
	 * The server's own address starts the from of its replies.
	 */
	public static String getServerPrefix() {
		return getDomain();
	}

	public static ServerReconnector getSettings() {
		return settings;
	}

	/**
	 * The controller: register names the handler of the next IQ replies.
	 */
	public static AppController getStanzaRouter() {
		return getDisplayController();
	}

	/**
	 * The token an OK result carries.
	 */
	public static String getToken(IqStanza iq) {
		return notifyChild(iq, "token").getText();
	}

	/**
	 * The controller holds the traffic counts (sentBytes, receivedBytes, startTime).
	 */
	public static AppController getStatistics() {
		return getDisplayController();
	}

	/**
	 * The record store that keeps the settings, the token with them.
	 */
	public static Object getSettingsStore() {
		return SETTINGS_STORE;
	}

	public static XmlElement getStreamHeader() {
		XmlElement header = new XmlElement("stream:stream", null, null);
		header.setAttribute("to", getDomain());
		header.setAttribute("xmlns", "jabber:client");
		header.setAttribute("xmlns:stream", "http://etherx.jabber.org/streams");
		return header;
	}

	public static String getString(short id) {
		return getText(id);
	}

	public static String getString(short id, String arg) {
		return getText(id, arg);
	}

	public static String getString(short id, String[] args) {
		return getText(id, args);
	}

	/**
	 * The text of id from the strings resource, or "#id" when it has none.
	 */
	public static String getText(short id) {
		if (strings == null) {
			strings = new Hashtable();
			try {
				InputStream in = AppController.class.getResourceAsStream("/strings.txt");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					bytes.write(b);
				}
				in.close();
				String all = new String(bytes.toByteArray(), "UTF-8");
				int from = 0;
				while (from < all.length()) {
					int end = all.indexOf('\n', from);
					if (end == -1) {
						end = all.length();
					}
					String line = all.substring(from, end).trim();
					int eq = line.indexOf('=');
					if (eq > 0) {
						strings.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1));
					}
					from = end + 1;
				}
			} catch (Exception e) {
				BoshStream.logError(e, "AppController.getText()");
			}
		}
		String text = (String) strings.get(new Integer(id));
		return text != null ? text : "#" + id;
	}

	public static String getText(short id, String arg) {
		return getText(id, new String[] { arg });
	}

	/**
	 * Puts args[i] in place of {i}.
	 */
	public static String getText(short id, String[] args) {
		String text = getText(id);
		for (int i = 0; i < args.length; i++) {
			text = formatText(text, "{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

	/**
	 * The text of the file service's command in the reply (what was shared), or null.
	 */
	public static String getTextArg(IqStanza iq) {
		XmlElement command = iq.getChild("command");
		return command != null ? command.getText() : null;
	}

	/**
	 * The text of the contact event of mode with key, or null when there is none.
	 */
	public static String getTextFor(int mode, Object key) {
		AppController event = event(mode, key);
		return event != null ? event.eventText : null;
	}

	/**
	 * The contact event of mode with key among those the server sent, or null.
	 */
	private static AppController event(int mode, Object key) {
		for (int i = 0; i < RosterIndex.events.size(); i++) {
			AppController event = (AppController) RosterIndex.events.elementAt(i);
			if (event.eventMode == mode && event.eventKey.equals(key)) {
				return event;
			}
		}
		return null;
	}

	public static String getTextWithArg(short id, String arg) {
		return getText(id, arg);
	}

	public static AppController getTrafficStats() {
		return getStatistics();
	}

	/**
	 * Whether a 400 reply carries the tries left.
	 */
	public static boolean hasCount(IqStanza iq) {
		XmlElement error = iq.getChild("error");
		return error != null && error.getChild("count") != null;
	}

	public static boolean hasSavedCredentials() {
		ServerReconnector a = getAccount();
		return a.userName.length() > 0 && a.password.length() > 0;
	}

	/**
	 * An account is stored when it was saved with "remember me" and has its credentials.
	 */
	public static boolean hasStoredAccount() {
		return getAccount().rememberMe && hasSavedCredentials();
	}

	/**
	 * The file service stored the transfer's content: the sending is over.
	 */
	public static boolean isBackCommand(IqStanza iq) {
		return isCommand(iq, "back");
	}

	/**
	 * Whether the reply carries the file service's command of that action. The service answers
	 * each request with one: transfer (send the content now), cancel (no recipient can get the
	 * file), back (the content is stored), save, delete, dismiss (forwarded), share (a file came
	 * for the user), confirm (a transfer failed, in an error).
	 */
	private static boolean isCommand(IqStanza iq, String action) {
		XmlElement command = iq.getChild("command");
		return command != null && action.equals(command.getAttribute("action"));
	}

	/**
	 * The file service will not take the transfer: none of its recipients can get files.
	 */
	public static boolean isCancelCommand(IqStanza iq) {
		return isCommand(iq, "cancel");
	}

	/**
	 * The server confirms: the code was right, or the notifications changed.
	 */
	public static boolean isConfirm(IqStanza iq) {
		return notifyChild(iq, "confirm") != null;
	}

	/**
	 * In an error: the file service could not confirm the transfer.
	 */
	public static boolean isConfirmCommand(IqStanza iq) {
		return isCommand(iq, "confirm");
	}

	public static boolean isDeleteCommand(IqStanza iq) {
		return isCommand(iq, "delete");
	}

	/**
	 * The file was forwarded to the chosen recipients.
	 */
	public static boolean isDismissCommand(IqStanza iq) {
		return isCommand(iq, "dismiss");
	}

	/**
	 * A code was texted and waits to be entered: the code pages keep this in the settings' debug flag.
	 */
	public static boolean isCodePending() {
		return getSettings().debug;
	}

	/**
	 * The server can push text notifications to the account.
	 */
	public static boolean isPush(IqStanza iq) {
		return notifyChild(iq, "push") != null;
	}

	/**
	 * An error reply with a code: the server refused the request (400, 403, 410 ...).
	 */
	public static boolean hasErrorCode(IqStanza iq) {
		return getErrorCode(iq) != 0;
	}

	/**
	 * The server texted a code and asks for it.
	 */
	public static boolean isRequest(IqStanza iq) {
		return notifyChild(iq, "request") != null;
	}

	/**
	 * A result that carries a token.
	 */
	public static boolean isResultOk(IqStanza iq) {
		return iq.getType() == 3 && notifyChild(iq, "token") != null;
	}

	/**
	 * A result that carries no error element.
	 */
	public static boolean isResultValid(IqStanza iq) {
		return iq.getType() == 3 && iq.getChild("error") == null;
	}

	/**
	 * The file the user asked to save has come (and was written to the phone).
	 */
	public static boolean isSaveCommand(IqStanza iq) {
		return isCommand(iq, "save");
	}

	/**
	 * Someone shared a file with the user.
	 */
	public static boolean isShareCommand(IqStanza iq) {
		return isCommand(iq, "share");
	}

	/**
	 * Whether the record store named path opens and has room left.
	 */
	public static boolean isStorageReady(Object path) {
		try {
			RecordStore store = RecordStore.openRecordStore((String) path, true);
			boolean room = store.getSizeAvailable() > 0;
			store.closeRecordStore();
			return room;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The file service is ready for the transfer's content.
	 */
	public static boolean isTransferCommand(IqStanza iq) {
		return isCommand(iq, "transfer");
	}

	public static boolean isUtf8Output() {
		return true;
	}

	/**
	 * With create, asks the server to create the group chat at roomJid (the result goes to the
	 * registered IqResultHandler); else enters it as nick.
	 */
	public static void joinRoomOnServer(String roomJid, String nick, boolean create, Object extra) {
		XmlElement stanza;
		if (create) {
			stanza = new XmlElement("iq", null, null);
			stanza.setAttribute("type", "set");
			stanza.setAttribute("id", "room" + System.currentTimeMillis());
			stanza.setAttribute("to", roomJid);
			stanza.add("query", "xmlns", "http://jabber.org/protocol/muc#owner");
		} else {
			stanza = new XmlElement("presence", null, null);
			stanza.setAttribute("to", roomJid + "/" + nick);
			stanza.add("x", "xmlns", "http://jabber.org/protocol/muc");
		}
		getConnectionOwner().send(stanza);
	}

	public static ServerReconnector loadSettings() {
		return loadRecord(SETTINGS_STORE);
	}

	/**
	 * An avatar did not fit in memory and is lost; like logError, nothing is logged, but the
	 * garbage collector runs so that the next one may fit.
	 */
	public static void freeMemory() {
		System.gc();
	}

	/**
	 * One HTTP-binding body holding the queued stanzas.
	 */
	public static XmlElement mergeStanzas(Vector stanzas) {
		XmlElement body = httpBody("");
		for (int i = 0; i < stanzas.size(); i++) {
			body.addChild((XmlElement) stanzas.elementAt(i));
		}
		return body;
	}

	/**
	 * The code the user typed, without the spaces around it, as the request that checks it.
	 */
	public static Object codeRequest(String text) {
		XmlElement code = new XmlElement("code", null, null);
		code.appendText(text.trim());
		return code;
	}

	/**
	 * Opens the user's files on the server. With fetch set, source is the name of a file to fetch
	 * (a voice message's localPath; null for the others, which need nothing) and the server is
	 * asked for its content for mode. Without it, source is what the server sent for a mode: a
	 * files element, whose file entries mode 20 or 21 shows in that list state of a
	 * FileShareScreen, whose file mode 6 plays to the screen showing it and mode SAVE writes to
	 * the phone; mode SHARED opens the file shared with the user (openShared).
	 */
	public static void openFile(int mode, Object source, boolean fetch) {
		if (fetch) {
			if (source != null) {
				XmlElement query = fileQuery("get", "get");
				query.setAttribute("id", (String) source);
				query.setAttribute("mode", "" + mode);
				sendQuery(query);
			}
			return;
		}
		Vector children = ((XmlElement) source).getChildren();
		Vector entries = new Vector();
		for (int i = 0; i < children.size(); i++) {
			entries.addElement(fileEntry((XmlElement) children.elementAt(i)));
		}
		if (mode == 20 || mode == 21) {
			controller.hideProgress();
			controller.openScreen(20, new FileShareScreen(mode, entries, false));
		} else if (mode == SHARED) {
			controller.openShared(entries);
		} else if (entries.size() > 0 && (mode == 6 || mode == SAVE)) {
			AppController file = (AppController) entries.elementAt(0);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			StreamUtil.write(((XmlElement) children.elementAt(0)).getText(), data);
			if (mode == 6) {
				play(file.fileId, data.toByteArray());
			} else {
				writeToPhone(file.fileId, data.toByteArray());
			}
		}
	}

	/** The mode of openFile that writes a file of the server to the phone (saveFile). */
	private static final int SAVE = 7;

	/**
	 * A file entry of the server's file element: name, type, size, caption, sender (primaryName),
	 * recipients (secondaryName) and a voice message's length in seconds.
	 */
	private static AppController fileEntry(XmlElement f) {
		AppController file = new AppController(f.getAttribute("name"), null, Long.parseLong(f.getAttribute("size")));
		file.mediaType = f.getAttribute("type");
		file.description = f.getChildText("caption");
		file.primaryName = f.getAttribute("from");
		file.secondaryName = f.getAttribute("to");
		file.duration = f.getAttribute("duration");
		if ("voicemessage".equals(file.mediaType)) {
			file.localPath = file.fileId;
		}
		return file;
	}

	/** The voice message playing, or null. */
	private static javax.microedition.media.Player player;

	/**
	 * Plays a voice message to the FileShareScreen that shows it, once that screen has left its
	 * list and details states for the playing state. A message the phone cannot play is over at
	 * once: the screen hears the end of the media.
	 */
	private static void play(String name, byte[] data) {
		BaseScreen screen = getCurrentScreen();
		if (!(screen instanceof FileShareScreen)) {
			return;
		}
		FileShareScreen listener = (FileShareScreen) screen;
		try {
			for (int i = 0; i < 100 && listener.isListState(); i++) {
				Thread.sleep(10);
			}
			String type = name.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/amr";
			player = javax.microedition.media.Manager.createPlayer(new ByteArrayInputStream(data), type);
			player.addPlayerListener(listener);
			player.start();
		} catch (Exception e) {
			BoshStream.logError(e, "AppController.play()");
			listener.playerUpdate(player, javax.microedition.media.PlayerListener.END_OF_MEDIA, null);
		}
	}

	/**
	 * Writes a file to the first of the phone's roots, in place of one of that name.
	 */
	private static void writeToPhone(String name, byte[] data) {
		try {
			String root = null;
			for (java.util.Enumeration e = javax.microedition.io.file.FileSystemRegistry.listRoots(); e.hasMoreElements();) {
				String r = (String) e.nextElement();
				if (root == null || r.compareTo(root) < 0) {
					root = r;
				}
			}
			javax.microedition.io.file.FileConnection file = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector
					.open("file:///" + root + name);
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			java.io.OutputStream out = file.openOutputStream();
			out.write(data);
			out.close();
			file.close();
		} catch (Exception e) {
			BoshStream.logError(e, "AppController.writeToPhone()");
			controller.showAlert(getText((short) 226), true, false);
		}
	}

	/**
	 * Makes the chat screen, if it is not there yet, for the note that follows.
	 */
	public static void prepareGroupChat() {
		chatView();
	}

	/**
	 * The code page opens for a new code: no wrong code is counted yet.
	 */
	public static void prepareInput() {
		pendingCount = 0;
	}

	/**
	 * The wait page opens: no try is left, so the notifications of the code pages are void.
	 */
	public static void prepareStatus() {
		NotificationManager.getInstance().dismissAll();
	}

	/**
	 * A file (not an avatar) is about to be sent: notification 9 holds the screen that sends it
	 * until the server has stored it; its removal then confirms the sending on that screen.
	 */
	public static void prepareUpload() {
		NotificationManager.getInstance().show(new Object[] { getCurrentScreen() }, 1, 9);
	}

	/**
	 * Asks the server for the contacts again; the reply replaces them (under the id the connection
	 * manager answers as the roster, ConnectionOwner.ROSTER_ID).
	 */
	public static void reloadContacts() {
		XmlElement request = new XmlElement("iq", null, null);
		request.setAttribute("type", "get");
		request.setAttribute("id", ConnectionOwner.ROSTER_ID);
		request.add("query", "xmlns", "jabber:iq:roster");
		getConnectionOwner().send(request);
	}

	/**
	 * Asks the server to delete the user's file of that name.
	 */
	public static void removeFile(String fileId) {
		XmlElement query = fileQuery("set", "delete");
		query.setAttribute("id", fileId);
		sendQuery(query);
	}

	/** Numbers the file service's requests. */
	private static int fileRequests;

	/**
	 * A request to the file service: the query of an iq of type with the action; sendQuery sends
	 * it.
	 */
	private static XmlElement fileQuery(String type, String action) {
		XmlElement iq = new XmlElement("iq", null, null);
		iq.setAttribute("type", type);
		iq.setAttribute("id", "file" + ++fileRequests);
		XmlElement query = iq.add("query", "xmlns", FILES_NS);
		query.setAttribute("action", action);
		return query;
	}

	private static final String FILES_NS = "urn:files";

	private static void sendQuery(XmlElement query) {
		getConnectionOwner().send(query.getParent());
	}

	/**
	 * Adds a "to" element with the jid of each recipient.
	 */
	private static void addRecipients(XmlElement query, RosterItem[] recipients) {
		for (int i = 0; recipients != null && i < recipients.length; i++) {
			query.add("to", "jid", recipients[i].jid);
		}
	}

	/**
	 * Removes the tag from the account's tags on the server.
	 */
	public static void removeTag(String tag) {
		sendTag("remove", tag);
	}

	/**
	 * Asks the server for the avatar of jid; it comes in chunks (ConnectionOwner.onAvatar).
	 */
	public static void requestAvatar(String jid) {
		sendAvatarRequest(jid, null);
	}

	private static int avatarRequests;

	/**
	 * The avatar request for jid; with a name, the server sends the avatar only when its own is no
	 * longer the one of that name.
	 */
	private static void sendAvatarRequest(String jid, String name) {
		XmlElement iq = new XmlElement("iq", null, null);
		iq.setAttribute("type", "get");
		iq.setAttribute("id", "avatar" + ++avatarRequests);
		XmlElement query = iq.add("query", "xmlns", "jabber:iq:avatar");
		query.setAttribute("jid", jid);
		query.setAttribute("name", name);
		getConnectionOwner().send(iq);
	}

	/**
	 * The server is ready for the transfer's content: sends the chosen file (the localPath that
	 * the browser gave the controller) in base64, as kind ("saf" a file to send, "avatar" the
	 * avatar). When the phone does not let it be read, the screen that sends it hears the error.
	 */
	public static void requestFile(String kind, String transferId) {
		try {
			javax.microedition.io.file.FileConnection file = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector
					.open((String) controller.localPath, javax.microedition.io.Connector.READ);
			InputStream in = file.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				data.write(buffer, 0, n);
			}
			in.close();
			file.close();
			XmlElement query = fileQuery("set", "data");
			query.setAttribute("transfer", transferId);
			query.setAttribute("kind", kind);
			query.appendText(base64(data.toByteArray()));
			sendQuery(query);
		} catch (Exception e) {
			BoshStream.logError(e, "AppController.requestFile()");
			BaseScreen screen = getCurrentScreen();
			if (screen instanceof FileShareScreen) {
				((FileShareScreen) screen).onError(e);
			}
		}
	}

	/**
	 * The bytes in base64, padded with "=".
	 */
	private static String base64(byte[] data) {
		String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int left = data.length - i;
			int bits = (data[i] & 0xff) << 16 | (left > 1 ? (data[i + 1] & 0xff) << 8 : 0) | (left > 2 ? data[i + 2] & 0xff : 0);
			for (int j = 0; j < 4; j++) {
				sb.append(j <= left ? digits.charAt(bits >> (18 - 6 * j) & 0x3f) : '=');
			}
		}
		return sb.toString();
	}

	/**
	 * The avatar upload is over: the chosen file is forgotten.
	 */
	public static void resetAvatarState() {
		controller.localPath = null;
		controller.fileSize = 0;
	}

	/**
	 * Starts a new traffic period now.
	 */
	public static void resetStats() {
		AppController stats = getStatistics();
		stats.startTime = System.currentTimeMillis();
		stats.sentBytes = 0;
		stats.receivedBytes = 0;
	}

	public static void saveAccount(ServerReconnector account) {
		saveRecord(ACCOUNT_STORE, account);
	}

	/**
	 * Asks the server for the user's file of that name to write it to the phone; the server sends
	 * the file (openFile, mode SAVE) and then its save command.
	 */
	public static void saveFile(String fileId) {
		XmlElement query = fileQuery("get", "save");
		query.setAttribute("id", fileId);
		query.setAttribute("mode", "" + SAVE);
		sendQuery(query);
	}

	public static boolean saveSettings(ServerReconnector settings) {
		return saveRecord(SETTINGS_STORE, settings);
	}

	/**
	 * Asks the server to forward the user's file of that name to the recipients.
	 */
	public static void sendFiles(RosterItem[] recipients, String fileId) {
		fileRecipients = recipients;
		XmlElement query = fileQuery("set", "forward");
		query.setAttribute("id", fileId);
		addRecipients(query, recipients);
		sendQuery(query);
	}

	/** The recipients of the file last sent, forwarded or chosen. */
	private static RosterItem[] fileRecipients;

	/**
	 * Invites the contacts of jids, with text, to the group chat shown.
	 */
	public static void sendGroupInvite(String[] jids, String text) {
		Object chat = RosterIndex.currentChat();
		if (chat instanceof MucRoom) {
			invite(((MucRoom) chat).roomJid, jids, text);
		}
	}

	/**
	 * Invites the contact of jid to see the user's presence, with text as the message.
	 */
	public static void sendSubscription(String jid, String text) {
		XmlElement presence = new XmlElement("presence", null, null);
		presence.setAttribute("to", jid);
		presence.setAttribute("type", "subscribe");
		presence.add("status", null, null).appendText(text);
		getConnectionOwner().send(presence);
	}

	/**
	 * Sets the account's badge on the server: the count of text notifications not yet seen.
	 */
	public static void setBadge(int count) {
		XmlElement request = new XmlElement("badge", null, null);
		request.appendText(String.valueOf(count));
		sendNotifyRequest(request);
	}

	public static void setContacts(Vector contacts) {
		AppController.contacts = contacts;
	}

	/**
	 * The user is done with the contact event of mode with key: it leaves the list, and the server
	 * records that and does not send it again (it does not answer).
	 */
	public static void setLastEvent(int mode, Object key) {
		RosterIndex.events.removeElement(event(mode, key));
		XmlElement iq = new XmlElement("iq", null, null);
		iq.setAttribute("type", "set");
		iq.setAttribute("id", "event" + key);
		iq.add("query", "xmlns", "urn:chat:events").add("done", "key", (String) key);
		getConnectionOwner().send(iq);
	}

	/**
	 * Asks the server to turn text notifications on or off; it confirms.
	 */
	public static void setNotifiable(boolean on) {
		XmlElement request = new XmlElement("notifiable", null, null);
		request.appendText(on ? "true" : "false");
		sendNotifyRequest(request);
	}

	public static void setSettings(ServerReconnector settings) {
		AppController.settings = settings;
		startSettings(settings);
	}

	/**
	 * The request of the code pages (phoneRequest, codeRequest) that sendPendingRequest sends.
	 */
	public static void setPendingRequest(Object request) {
		pendingRequest = (XmlElement) request;
	}

	private static XmlElement pendingRequest;

	/**
	 * Tells the recipients of the file last sent or forwarded about it (kind 2: a chat message
	 * with the text, noted in the user's chat with each); target names them: the one contact, or
	 * the "group" of several.
	 */
	public static void notifyFileRecipients(int kind, AppController target, String text) {
		for (int i = 0; fileRecipients != null && i < fileRecipients.length; i++) {
			RosterItem to = fileRecipients[i];
			XmlElement message = new XmlElement("message", null, null);
			message.setAttribute("to", to.jid);
			message.setAttribute("type", "chat");
			message.add("body", null, null).appendText(text);
			getConnectionOwner().send(message);
			showNotification(kind, new AppController(0, to.jid, to.getDisplayName(), null, true), text);
		}
	}

	/**
	 * The log-in form: user name, password and "remember me", filled from the account.
	 */
	public static void showLoginForm() {
		ServerReconnector a = getAccount();
		Form form = new Form(getText((short) 902));
		form.append(new javax.microedition.lcdui.TextField(getText((short) 900), a.userName, 64, javax.microedition.lcdui.TextField.ANY));
		form.append(new javax.microedition.lcdui.TextField(getText((short) 901), a.password, 64, javax.microedition.lcdui.TextField.PASSWORD));
		ChoiceGroup remember = new ChoiceGroup(null, Choice.MULTIPLE, new String[] { getText((short) 903) }, null);
		remember.setSelectedIndex(0, a.rememberMe);
		form.append(remember);
		form.addCommand(new javax.microedition.lcdui.Command(getText((short) 902), javax.microedition.lcdui.Command.OK, 1));
		form.addCommand(new javax.microedition.lcdui.Command(getText((short) 908), javax.microedition.lcdui.Command.EXIT, 2));
		form.setCommandListener(controller);
		controller.stack.removeAllElements();
		controller.display(form);
	}

	/**
	 * Notes text in the chat with target, by the user for kind 2, else by target. A target of jid
	 * "group" is the group chat shown.
	 */
	public static void showNotification(int kind, AppController target, String text) {
		String key = target.jid.equals("group") ? RosterIndex.keyOf(RosterIndex.currentChat()) : target.jid;
		RosterIndex.note(key, (kind == 2 ? getText((short) 971) : target.displayName) + ": " + text);
	}

	public static void shutdown() {
		ConnectionOwner owner = getConnectionOwner();
		if (owner != null) {
			owner.closeConnection();
		}
	}

	/**
	 * Refreshes the cached avatar of jid, cached under name: the server sends it again only when
	 * the contact's avatar is no longer that one.
	 */
	public static void updateAvatarName(String jid, String name) {
		sendAvatarRequest(jid, name);
	}

	/**
	 * Notes text in the chat with item (kind 11: its group), and lists the contacts again when
	 * refresh is set.
	 */
	public static void updateItem(RosterItem item, String text, int kind, boolean refresh) {
		RosterIndex.note(item.jid, text);
		if (refresh) {
			controller.refreshRoster();
		}
	}

	/**
	 * Announces the user's new avatar, the file name of size bytes, as transfer transferId; the
	 * server answers with its transfer command.
	 */
	public static void uploadAvatar(String name, String size, String transferId) {
		sendQuery(transferQuery("avatar", name, size, transferId));
	}

	private static XmlElement transferQuery(String action, String name, String size, String transferId) {
		XmlElement query = fileQuery("set", action);
		query.setAttribute("transfer", transferId);
		query.setAttribute("name", name);
		query.setAttribute("size", size);
		return query;
	}

	/**
	 * Announces a file to send to the recipients: its name, size, caption (or null), whether it is
	 * a voice message and its length in seconds, as transfer transferId. The server answers with
	 * its transfer command, or cancel when none of them can get files.
	 */
	public static void uploadFile(RosterItem[] recipients, String name, String size, String caption, String transferId,
			boolean voice, long duration) {
		fileRecipients = recipients;
		XmlElement query = transferQuery("upload", name, size, transferId);
		query.setAttribute("voice", voice ? "true" : "false");
		query.setAttribute("duration", "" + duration);
		if (caption != null && caption.length() > 0) {
			query.add("caption", null, null).appendText(caption);
		}
		addRecipients(query, recipients);
		sendQuery(query);
	}

	/**
	 * A parser session: parseStream reports to the handler.
	 */
	public AppController(StreamHandler handler) {
		streamHandler = handler;
		openTags = new Vector();
	}

	private StreamHandler streamHandler;
	/** Set by onSessionClosed: parseStream stops. */
	private boolean streamClosed;
	/** The names of the elements parseStream opened and has not seen closed. */
	private Vector openTags;

	/**
	 * A document (one HTTP-binding response) is over: elements it left open are closed, so a cut-off
	 * response leaves no half-built stanza for the next one to nest in.
	 */
	public void finishLoading() {
		while (openTags.size() > 0) {
			String name = (String) openTags.lastElement();
			openTags.removeElementAt(openTags.size() - 1);
			streamHandler.endElement(name);
		}
	}

	public RosterIndex getRosterIndex() {
		return rosterIndex;
	}

	/**
	 * Enters the group chat and shows it.
	 */
	public void joinRoom(MucRoom room) {
		room.joined = true;
		joinRoomOnServer(room.roomJid, getAccount().userName, false, null);
		openChat(room);
	}

	/**
	 * The stream was closed: parseStream returns.
	 */
	public void onSessionClosed() {
		streamClosed = true;
	}

	/**
	 * Shows the chat screen with target (a RosterItem, MucRoom or RosterGroup), which joins the
	 * open chats.
	 */
	public void openChat(Object target) {
		AppController c = controller;
		c.hideDialog();
		RosterIndex.select(target);
		RosterIndex view = chatView();
		view.refresh();
		if (c.shown != view) {
			if (c.shown != null) {
				c.stack.addElement(c.shown);
			}
			c.display(view);
		}
	}

	private static RosterIndex chatView;

	/**
	 * The chat screen, made on first use.
	 */
	private static RosterIndex chatView() {
		if (chatView == null) {
			chatView = new RosterIndex(true);
		}
		return chatView;
	}

	/**
	 * Reads XML from the reader and reports it to the session's StreamHandler as it arrives: each
	 * start tag with its attributes, text with entities decoded, each end tag (a self-closing tag
	 * gives both). The prolog and other declarations are skipped; the stream opener needs no
	 * closing tag. On a TCP stream it reads on when compression replaces the stream's input, counts
	 * the bytes received while uncompressed (CountingInputStream counts them afterwards), and takes
	 * the end of the input for a lost link unless the program closed the stream. An HTTP-binding
	 * response is read to its end.
	 */
	public void parseStream(InputStreamReader reader) throws IOException {
		JabberStream tcp = streamHandler instanceof JabberStream ? (JabberStream) streamHandler : null;
		InputStream input = tcp != null ? tcp.getInput() : null;
		InputStreamReader in = reader;
		char[] buffer = new char[512];
		StringBuffer token = new StringBuffer();
		boolean inTag = false;
		char quote = 0;
		while (!streamClosed) {
			int n = in.read(buffer, 0, buffer.length);
			if (n < 0) {
				if (tcp != null && !streamClosed) {
					throw new java.io.EOFException();
				}
				return;
			}
			if (tcp != null && !tcp.isOutputCompressed()) {
				countReceived(buffer, n);
			}
			for (int i = 0; i < n && !streamClosed; i++) {
				char c = buffer[i];
				if (!inTag) {
					if (c == '<') {
						if (token.length() > 0) {
							streamHandler.appendText(decodeEntities(token.toString()));
							token.setLength(0);
						}
						inTag = true;
					} else {
						token.append(c);
					}
				} else if (quote != 0) {
					if (c == quote) {
						quote = 0;
					}
					token.append(c);
				} else if (c == '\'' || c == '"') {
					quote = c;
					token.append(c);
				} else if (c != '>') {
					token.append(c);
				} else {
					String tag = token.toString();
					token.setLength(0);
					inTag = false;
					handleTag(tag);
					if (tcp != null && tcp.getInput() != input) {
						// Compression began: the server's next bytes come through the new input.
						input = tcp.getInput();
						in = new InputStreamReader(input, "UTF-8");
						break;
					}
				}
			}
		}
	}

	/**
	 * One tag's content between "<" and ">".
	 */
	private void handleTag(String tag) {
		if (tag.startsWith("?") || tag.startsWith("!")) {
			return;
		}
		if (tag.startsWith("/")) {
			if (openTags.size() > 0) {
				openTags.removeElementAt(openTags.size() - 1);
			}
			streamHandler.endElement(tag.substring(1).trim());
			return;
		}
		boolean empty = tag.endsWith("/");
		if (empty) {
			tag = tag.substring(0, tag.length() - 1);
		}
		int i = 0;
		while (i < tag.length() && !isXmlSpace(tag.charAt(i))) {
			i++;
		}
		String name = tag.substring(0, i);
		Hashtable attributes = new Hashtable();
		int equals;
		while ((equals = tag.indexOf('=', i)) != -1) {
			int start = equals + 1;
			while (isXmlSpace(tag.charAt(start))) {
				start++;
			}
			int end = tag.indexOf(tag.charAt(start), start + 1);
			attributes.put(tag.substring(i, equals).trim(), decodeEntities(tag.substring(start + 1, end)));
			i = end + 1;
		}
		streamHandler.startElement(name, attributes);
		if (empty) {
			streamHandler.endElement(name);
		} else {
			openTags.addElement(name);
		}
	}

	private static boolean isXmlSpace(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}

	/**
	 * Replaces the five named entities and character references.
	 */
	private static String decodeEntities(String s) {
		if (s.indexOf('&') == -1) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		int i = 0;
		while (i < s.length()) {
			int semicolon = s.indexOf(';', i);
			if (s.charAt(i) != '&' || semicolon == -1) {
				sb.append(s.charAt(i++));
				continue;
			}
			String entity = s.substring(i + 1, semicolon);
			if (entity.equals("lt")) {
				sb.append('<');
			} else if (entity.equals("gt")) {
				sb.append('>');
			} else if (entity.equals("amp")) {
				sb.append('&');
			} else if (entity.equals("quot")) {
				sb.append('"');
			} else if (entity.equals("apos")) {
				sb.append('\'');
			} else if (entity.startsWith("#x")) {
				sb.append((char) Integer.parseInt(entity.substring(2), 16));
			} else if (entity.startsWith("#")) {
				sb.append((char) Integer.parseInt(entity.substring(1)));
			} else {
				sb.append('&').append(entity).append(';');
			}
			i = semicolon + 1;
		}
		return sb.toString();
	}

	/**
	 * Adds the UTF-8 length of the characters to the received bytes.
	 */
	private static void countReceived(char[] chars, int n) {
		int bytes = 0;
		for (int i = 0; i < n; i++) {
			bytes += chars[i] < 0x80 ? 1 : chars[i] < 0x800 ? 2 : 3;
		}
		getStatistics().receivedBytes += bytes;
	}

	public void refreshRoster() {
		if (rosterIndex != null) {
			rosterIndex.refresh();
		}
	}

	public void repaint() {
		BaseScreen screen = getCurrentScreen();
		if (screen != null) {
			screen.repaint();
		}
	}

	/**
	 * The dialog of id (as showDialog) while a request is under way.
	 */
	public void showWaitDialog(int id, Object icon, Object extra, String text, Object listener) {
		controller.showDialog(id, icon, text, listener);
	}

	/**
	 * Announces the user's presence again: kind 7 away, any other available; priority when it is
	 * not negative.
	 */
	public void sendPresence(int kind, int priority) {
		XmlElement presence = new XmlElement("presence", null, null);
		if (kind == 7) {
			presence.add("show", null, null).appendText("away");
		}
		if (priority >= 0) {
			presence.add("priority", null, null).appendText(String.valueOf(priority));
		}
		getConnectionOwner().send(presence);
	}

	/**
	 * The text-input dialog: a text box titled text, of at most maxSize characters with the
	 * TextField constraints (capitalised sentences with caps), over the screen shown; its OK gives
	 * the text to listener, a DialogListener.
	 */
	public void askText(Object title, Object listener, String text, Object initial, int maxSize, int constraints,
			boolean modal, Object icon, Object extra, boolean caps) {
		chatView().ask((DialogListener) listener, null, text, maxSize,
				constraints | (caps ? javax.microedition.lcdui.TextField.INITIAL_CAPS_SENTENCE : 0));
	}

	public void showMessage(String text, boolean error, boolean modal) {
		showAlert(text, error, modal);
	}

	public void updateView() {
		repaint();
	}

	/**
	 * A contact shown on a screen or written to: its address and name, and for a contact event
	 * its mode (1, 2; 0 for none) and key. With split, the name's first word is the first name and
	 * the rest the last name.
	 */
	public AppController(int mode, String jid, String name, Object eventKey, boolean split) {
		eventMode = mode;
		this.jid = jid;
		displayName = name;
		this.eventKey = eventKey;
		int space = split && name != null ? name.indexOf(' ') : -1;
		firstName = space > 0 ? name.substring(0, space) : name;
		lastName = space > 0 ? name.substring(space + 1) : "";
	}

	/**
	 * A contact event's mode and text.
	 */
	int eventMode;

	String eventText;

	public String displayName;

	public Object eventKey;

	public String firstName;

	public String jid;

	public String lastName;

	public String description;

	public Object duration;

	public String fileId;

	public long fileSize;

	public String folder;

	public Object localPath;

	public String primaryName;

	public String secondaryName;

	/**
	 * A file entry's row in the list: its name, after its sender's when known.
	 */
	public String getDisplayName() {
		return primaryName != null && primaryName.length() > 0 ? primaryName + ": " + fileId : fileId;
	}

	/**
	 * Who sent the file.
	 */
	public String getSubtitle() {
		return primaryName;
	}

	/**
	 * A file entry: a file of the phone (folder: the path of its folder from the roots, e.g.
	 * "c/Images/"; a root's entry has the root as both) or of the server (folder null).
	 */
	public AppController(String fileId, String folder, long fileSize) {
		this.fileId = fileId;
		this.folder = folder;
		this.fileSize = fileSize;
	}

	/**
	 * The website the about page offers; dialog 54 asks whether to open it.
	 */
	public String homeUrl;

	/**
	 * The answer to a dialog the controller listens to: accepted 54 opens homeUrl in the phone's
	 * browser; accepted 53 asks the server for the user's files to open the one shared (named in
	 * pendingText, "sender: name") on its own (openShared).
	 */
	public void onAlertDismissed(int id) {
		if (id == 54) {
			try {
				Nimbuzz.getInstance().platformRequest(homeUrl);
			} catch (javax.microedition.io.ConnectionNotFoundException e) {
				showAlert(getText((short) 226), true, false);
			}
		} else if (id == 53 && pendingText != null) {
			XmlElement query = fileQuery("get", "list");
			query.setAttribute("type", "all");
			query.setAttribute("mode", "" + SHARED);
			sendQuery(query);
		}
	}

	/** The mode of openFile whose list holds the file shared with the user (openShared). */
	private static final int SHARED = 12;

	/**
	 * Shows the shared file of entries on its own: details state 12, or 15 for a voice message.
	 */
	private void openShared(Vector entries) {
		String name = pendingText.substring(pendingText.indexOf(": ") + 2);
		pendingText = null;
		for (int i = entries.size() - 1; i >= 0; i--) {
			AppController file = (AppController) entries.elementAt(i);
			if (name.equals(file.fileId)) {
				openScreen(20, new FileShareScreen("voicemessage".equals(file.mediaType) ? 15 : 12, file));
				return;
			}
		}
	}

	public void onDialogResult(int id) {
	}

	public void onProgress(int id) {
	}

	public String mediaType;

	public String pendingText;

	/**
	 * Closes the dialog still open over the screen, if any.
	 */
	public void clearMessages() {
		hideDialog();
	}

	/**
	 * The server confirmed the notifications that the offer page turned on: they are stored as on,
	 * with the account's tags and badge, and the offer page closes.
	 */
	public void completeSetup() {
		settings.notifiable = 1;
		commitSettings();
		removeTag("notifiable-off");
		addTag("notifiable-on");
		setBadge(0);
		goBack();
	}

	/**
	 * The controller is the rate limiter: it holds the limits in effect.
	 */
	public AppController getRateLimiter() {
		return this;
	}

	/**
	 * The limits in effect, as the limits pages name them: chat limit, chat rate, message limit,
	 * message rate (rates in ms). The settings give them at the start and on every save (update);
	 * a page's slider puts its value in effect at once (setType, setLimit and send; setRate).
	 */
	final int[] limits = new int[4];

	/**
	 * The kind ("chat" or "message") and the limit that send puts in effect.
	 */
	private String limitType;

	private int nextLimit;

	/**
	 * Where the kind last given to setType keeps its limit in limits (its rate follows).
	 */
	private int limitIndex() {
		return "message".equals(limitType) ? 2 : 0;
	}

	/**
	 * The roster panel that screens hand a contact or a room to (setPending, clearPending,
	 * BoshStream.setMode, processPending): mode 1 opens its chat, mode 2 invites with a message.
	 */
	public BoshStream getRosterPanel() {
		if (rosterPanel == null) {
			rosterPanel = new BoshStream(true);
		}
		return rosterPanel;
	}

	private static BoshStream rosterPanel;

	/**
	 * Shows the screen before the current one, or the home screen when there is none.
	 */
	public void goBack() {
		hideDialog();
		if (stack.isEmpty()) {
			showHome();
			return;
		}
		Displayable previous = (Displayable) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		if (previous instanceof BaseScreen) {
			((BaseScreen) previous).refresh();
		}
		display(previous);
	}

	/**
	 * Command 8 (BackgroundTask, once the images page saved): the home screen is built again with the
	 * images settings, the progress closes and the settings menu shows.
	 */
	public void handleCommand(short command) {
		if (command == 8) {
			refreshRoster();
			openScreen(7, null);
		}
	}

	public void hideDialog() {
		dialogType = 0;
		dialogListener = null;
		repaint();
		if (waitingDialogs.size() > 0) {
			// After what closed this one has run: the screen it opens is shown by then.
			getDisplay().callSerially(new Runnable() {
				public void run() {
					// A waiting progress is replaced by the dialog after it, as it would have been.
					while (waitingDialogs.size() > 0 && (dialogType == 0 || dialogType == 4)) {
						Object[] d = (Object[]) waitingDialogs.elementAt(0);
						waitingDialogs.removeElementAt(0);
						openDialog(((Integer) d[0]).intValue(), ((Integer) d[1]).intValue(), (String) d[2], (String[]) d[3], d[4]);
					}
				}
			});
		}
	}

	/**
	 * Another screen shows: the dialog of the one before closes, but a plain alert stays to be read.
	 */
	private void hideScreenDialog() {
		if (dialogType != 1 || dialogListener != null) {
			hideDialog();
		}
	}

	/**
	 * Dialogs that came while another (not a progress) was open, in order.
	 */
	private final Vector waitingDialogs = new Vector();

	public void hideProgress() {
		if (dialogType == 4) {
			hideDialog();
		}
	}

	/**
	 * The progress dialog of a transfer (51 a file, 77 the avatar), whose cancelling the listener
	 * hears.
	 */
	public void showTransferProgress(int id, Object listener) {
		openDialog(4, id, getText(id == 77 ? (short) 952 : (short) 951), null, listener);
	}

	public void navigate(int id, Object icon, String text, Object listener) {
		showDialog(id, icon, text, listener);
	}

	/**
	 * Back from a file note of a chat opened linked (RosterIndex.onSelect): chat's jid is the key
	 * of that chat, which shows again with its line index focused; home when it was closed.
	 */
	public void showChatNote(int index, AppController chat) {
		if (!RosterIndex.focusNote(chat.jid, index)) {
			showHome();
		} else if (stack.indexOf(chatView) >= 0) {
			stack.setSize(stack.indexOf(chatView) + 1);
			goBack();
		} else {
			openChat(RosterIndex.currentChat());
		}
	}

	public void openScreen(short id, Object arg) {
		openScreen((int) id, arg);
	}

	public void popScreen() {
		goBack();
	}

	public void redraw() {
		repaint();
	}

	/**
	 * Asks the server for the user's files of mediaType ("all" for every type); the callback
	 * hears the wait dialog's cancelling. The answer shows them (openFile, list state 20 for all,
	 * 21 for one type).
	 */
	public void requestFileList(ConnectionCallback callback) {
		navigate(38, null, getText((short) 293), callback);
		XmlElement query = fileQuery("get", "list");
		query.setAttribute("type", mediaType);
		query.setAttribute("mode", mediaType.equals("all") ? "20" : "21");
		sendQuery(query);
	}

	/**
	 * Pauses or resumes the voice message that plays.
	 */
	public void setPaused(boolean paused) {
		try {
			if (player != null && paused) {
				player.stop();
			} else if (player != null) {
				player.start();
			}
		} catch (javax.microedition.media.MediaException e) {
			BoshStream.logError(e, "AppController.setPaused()");
		}
	}

	public void setPendingCount(int count) {
		pendingCount = count;
	}

	/**
	 * Puts the rate in effect for the kind last given to setType.
	 */
	public void setRate(int rate) {
		limits[limitIndex() + 1] = rate;
	}

	/**
	 * The recipients chosen for a file (id names them: a contact, or "group").
	 */
	public void setRecipients(String id, RosterItem[] recipients) {
		fileRecipients = recipients;
	}

	public void showAlert(String text, boolean error, boolean modal) {
		openDialog(1, 0, text, null, null);
	}

	public void showChoice(int id, String title, String[] choices, Object listener) {
		openDialog(3, id, title, choices, listener);
	}

	public void showConfirm(int id, Object yes, Object no, String text, Object listener) {
		openDialog(2, id, text, null, listener);
	}

	/**
	 * The id decides the kind of dialog, as the table DIALOG_KINDS says.
	 */
	public void showDialog(int id, Object icon, String text, Object listener) {
		int type = 1;
		for (int i = 0; i < DIALOG_KINDS.length; i += 2) {
			if (DIALOG_KINDS[i] == id) {
				type = DIALOG_KINDS[i + 1];
			}
		}
		openDialog(type, id, text, null, listener);
	}

	/**
	 * The home screen, the contacts, with nothing behind it.
	 */
	public void showHome() {
		hideScreenDialog();
		stack.removeAllElements();
		if (rosterIndex == null) {
			rosterIndex = new RosterIndex();
		}
		rosterIndex.refresh();
		display(rosterIndex);
	}

	/**
	 * Tells the user that the code is missing (OK on a code page with nothing entered).
	 */
	public void showInfo() {
		showAlert(getText((short) 933), false, false);
	}

	/**
	 * The screen shows as it is again, without a transfer's progress dialog.
	 */
	public void hideTransferProgress() {
		hideProgress();
		repaint();
	}

	/**
	 * The home screen with its files menu open (what a file screen opened from that menu returns
	 * to).
	 */
	public void showMenu() {
		showHome();
		rosterIndex.onCommand(new Command(907, getText((short) 907)));
	}

	/**
	 * Back to the screen a file screen was opened from (mode 2: a chat).
	 */
	public void showMode(int mode) {
		goBack();
	}

	/**
	 * Sends the request set by setPendingRequest, once; the progress dialog opened before it stays until the
	 * reply comes.
	 */
	public void sendPendingRequest() {
		if (pendingRequest != null) {
			sendNotifyRequest(pendingRequest);
			pendingRequest = null;
		}
	}

	public void showPrevious() {
		goBack();
	}

	/**
	 * A progress dialog (id 71) over the current screen, which gets its answer: cancelling it calls
	 * MapScreen's handleEvent(71), which cancels the load. The lock waits while RosterIndex opens
	 * the map screen whose loader calls this, so the dialog is that screen's.
	 */
	public void showProgress() {
		synchronized (MapScreen.class) {
			openDialog(4, 71, getText((short) 990), null, getCurrentScreen());
		}
	}

	/**
	 * The prompts of the images page and the phone verification: 38, the progress while the contacts
	 * and images reload, with arg (the account) in its text; 87, the number is verified, told over the
	 * settings menu where the verification ends; 85, whether to enter the code later, answered (OK /
	 * Back) to the listener arg.
	 */
	public void showPrompt(int id, Object arg) {
		if (id == 38) {
			openDialog(4, id, getText((short) 932, String.valueOf(arg)), null, null);
		} else if (id == 87) {
			openScreen(7, null);
			// Queued after the menu, as display() queues it, so the alert shows over the menu.
			getDisplay().setCurrent(new Alert(null, getText((short) 931), null, AlertType.INFO));
		} else {
			openDialog(5, id, getText((short) 930), null, arg);
		}
	}

	public void showScreen(int id, AppController contact) {
		openScreen(id, contact);
	}

	public void showScreen(short id) {
		openScreen(id, null);
	}

	public void showScreenById(int id) {
		openScreen(id, null);
	}

	/**
	 * Shows the screen of id (8: home) in place of a file screen that has nothing to return to.
	 */
	public void showSpinner(int id) {
		showScreenById(id);
	}

	public long receivedBytes;

	public long sentBytes;

	/**
	 * The start of the traffic period: the program's start, until the traffic page resets it.
	 */
	public long startTime = System.currentTimeMillis();

	/**
	 * Adds sent bytes.
	 */
	public void recordBytes(int count) {
		sentBytes += count;
	}

	/**
	 * While a wait screen (InfoScreen) waits for the server: the object waiting for the answer, as
	 * the reply handler; else null.
	 */
	public Object currentTask;

	/**
	 * Stops waiting for the server's answer: the waiting task (currentTask) no longer gets the
	 * replies.
	 */
	public void cancel() {
		ConnectionOwner owner = getConnectionOwner();
		if (currentTask != null && owner.replyHandler == currentTask) {
			owner.replyHandler = null;
		}
	}

	/**
	 * Performs the queued HTTP-binding requests now, on the calling thread (the session's closing
	 * request goes out before the shutdown returns).
	 */
	public void flushQueue() {
		BoshStream request;
		while ((request = nextRequest(false)) != null) {
			performRequest(request);
		}
	}

	/**
	 * The HTTP thread: performs the queued requests in order until none is left.
	 */
	public void run() {
		BoshStream request;
		while ((request = nextRequest(true)) != null) {
			performRequest(request);
		}
	}

	private static Vector httpRequests = new Vector();
	/** Set while the HTTP thread runs. */
	private static boolean httpWorking;

	/**
	 * The next queued request, or null; the HTTP thread (worker) then ends.
	 */
	private static BoshStream nextRequest(boolean worker) {
		synchronized (httpRequests) {
			if (httpRequests.size() == 0) {
				if (worker) {
					httpWorking = false;
				}
				return null;
			}
			BoshStream request = (BoshStream) httpRequests.elementAt(0);
			httpRequests.removeElementAt(0);
			return request;
		}
	}

	/**
	 * POSTs the request's body to the URL it carries as its session id, with its headers. The
	 * status code goes into its pollingMs, the response headers named in its queue into its
	 * headers, the response body into its response stream; then its listener gets it
	 * (BoshStream.onResult), or the failure (onError). Bytes both ways are counted.
	 */
	private static void performRequest(BoshStream request) {
		javax.microedition.io.HttpConnection connection = null;
		Throwable failure = null;
		try {
			connection = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(request.getSessionId());
			connection.setRequestMethod(request.isPost() ? javax.microedition.io.HttpConnection.POST
					: javax.microedition.io.HttpConnection.GET);
			Hashtable headers = request.getHeaders();
			for (java.util.Enumeration e = headers.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				connection.setRequestProperty(key, (String) headers.get(key));
			}
			byte[] body = request.getBody();
			if (body != null) {
				java.io.OutputStream out = connection.openOutputStream();
				out.write(body);
				out.close();
				getStatistics().recordBytes(body.length);
			}
			int status = connection.getResponseCode();
			request.setPollingMs(status);
			Vector names = request.getQueue();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.elementAt(i);
				request.putHeaderIfSet(name, connection.getHeaderField(name));
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			if (status < 400) {
				InputStream in = connection.openInputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					response.write(buffer, 0, n);
				}
				in.close();
			}
			getStatistics().receivedBytes += response.size();
			request.setResponseStream(new ByteArrayInputStream(response.toByteArray()));
		} catch (Throwable t) {
			failure = t;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
		if (failure != null) {
			request.getListener().onError(failure);
		} else {
			request.getListener().onResult(request, request);
		}
	}

	public int getFooterHeight() {
		BaseScreen screen = getCurrentScreen();
		return screen != null ? screen.softkeyHeight : 0;
	}

	public int getHeight() {
		return BaseScreen.screenHeight;
	}

	/**
	 * The network activity indicator, shown in the home screen's title bar; null until the home
	 * screen exists.
	 */
	public synchronized AnimationItem getNetworkMonitor() {
		if (networkMonitor == null && rosterIndex != null) {
			networkMonitor = new AnimationItem(BaseScreen.screenWidth - 12, javax.microedition.lcdui.Graphics.LEFT, 0, 0, 0, 0,
					rosterIndex);
		}
		return networkMonitor;
	}

	private AnimationItem networkMonitor;

	/**
	 * The check marks of the checklist on screen (CheckableList), by row.
	 */
	public boolean[] getSelectedFlags() {
		return CheckableList.checked;
	}

	/**
	 * The contacts a file can go to: all of them.
	 */
	public RosterItem[] getSelectedItems() {
		Vector items = getRosterItems(false);
		RosterItem[] array = new RosterItem[items.size()];
		items.copyInto(array);
		return array;
	}

	public int getTop() {
		BaseScreen screen = getCurrentScreen();
		return screen != null ? screen.titleHeight : 0;
	}

	/**
	 * 1 TCP, 2 HTTP: the transport of the current or last connection attempt.
	 */
	public int getTransport() {
		return getConnectionOwner().getTransport();
	}

	public int getWidth() {
		return BaseScreen.screenWidth;
	}

	public void navigate(int id) {
		openScreen(id, null);
	}

	/**
	 * A wait screen's time is up and its timeout text has shown (InfoTimeoutTask): one that has
	 * finished (state 3) gives way to the home screen, any other (1, 80) to the screen that
	 * started the wait. Nothing happens when the user has left it already.
	 */
	public void onTimeout(int state) {
		if (!(shown instanceof InfoScreen)) {
			return;
		}
		if (state == 3) {
			showHome();
		} else {
			goBack();
		}
	}

	/**
	 * Signs in with the stored account: the home screen shows, with the progress dialog over it
	 * until the server answers.
	 */
	public void signIn() {
		showHome();
		showDialog(79, null, getText((short) 909), null);
		getConnectionOwner().connect();
	}

	/**
	 * The handler (an IqResultHandler) gets the next IQ replies.
	 */
	public void register(Object handler) {
		getConnectionOwner().replyHandler = (IqResultHandler) handler;
	}

	public void reset() {
		limitType = null;
		nextLimit = 0;
	}

	/**
	 * Puts the limit given to setLimit in effect for the kind given to setType.
	 */
	public void applyLimit() {
		limits[limitIndex()] = nextLimit;
	}

	public void setLimit(int limit) {
		nextLimit = limit;
	}

	/**
	 * The listener gets the next IQ replies, with their type (3 result, 4 error).
	 */
	public void setListener(IqResultHandler listener) {
		getConnectionOwner().replyHandler = listener;
	}

	/**
	 * The handler gets the next IQ replies (the file service's commands among them).
	 */
	public void setResultHandler(IqResultHandler handler) {
		getConnectionOwner().replyHandler = handler;
	}

	public void setType(String kind) {
		limitType = kind;
	}

	public void showAlert(short id, boolean modal) {
		showAlert(getText(id), true, modal);
	}

	/**
	 * Performs an HTTP-binding request: one whose active flag is set (a keep-alive) at once on the
	 * calling thread, the others queued for the HTTP thread.
	 */
	public void submit(BoshStream request) {
		if (request.isActive()) {
			performRequest(request);
			return;
		}
		synchronized (httpRequests) {
			httpRequests.addElement(request);
			if (httpWorking) {
				return;
			}
			httpWorking = true;
		}
		new Thread(this).start();
	}

	/**
	 * The limits pages saved: their values (in the settings) are stored and put in effect.
	 */
	public void update() {
		commitSettings();
		applySettings(settings);
	}

	/**
	 * Puts the settings in effect: the image mode and the limits.
	 */
	private static void applySettings(ServerReconnector s) {
		ImageUtil.currentMode = s.imageMode;
		int[] limits = controller.limits;
		limits[0] = s.chatLimit;
		limits[1] = s.chatRate;
		limits[2] = s.messageLimit;
		limits[3] = s.messageRate;
	}

	private static final String SETTINGS_STORE = "settings";

	private static final String ACCOUNT_STORE = "account";

	private static final String CONTACTS_STORE = "contacts";

	/**
	 * Screen ids and the screens they open:
	 * 1-6, 8 (as a settings page), 10-17: the SettingsScreen page of that mode;
	 * 7: the settings menu, a list of the settings pages;
	 * 8: the home screen, the contacts (RosterIndex);
	 * 20: the file screen that arg is (FileShareScreen);
	 * 22: the location map that arg is (MapScreen);
	 * 23: the import of phone contacts (PhoneListImporter);
	 * 26: the screen that waits for the server, which arg is (InfoScreen);
	 * 1, 2 with a contact event as arg: its screen (RosterItemScreen) of that mode, in place of
	 * the one shown when that is one;
	 * 7 with the settings menu below: back to it, closing the pages above it;
	 * 8 from the settings menu: the restore-chats page (SettingsScreen 8);
	 * 10: notifications: the on / off page (15) once they are on, else the offer (17) while no
	 * phone number is stored, which asks for one first, else the page that turns them on (10);
	 * 14: the page for the code texted after the wait (SettingsScreen 14);
	 * 32, 34, 36: the phone number, typed in a text box; OK stores it and goes back;
	 * 35: help: the about page (4), with the website.
	 */
	private static final int[] SETTINGS_PAGES = { 1, 2, 3, 4, 5, 6, 8, 10 };

	private static final short[] SETTINGS_PAGE_TEXTS = { 920, 921, 918, 919, 916, 917, 922, 923 };

	/**
	 * Dialog ids and their kind (1 info, 2 confirm, 4 progress); any other id is an info dialog.
	 */
	private static final int[] DIALOG_KINDS = { 1, 4, 7, 2, 54, 2, 38, 4, 79, 4 };

	private static AppController controller;

	private static ServerReconnector settings;

	private static ServerReconnector account;

	private static Vector contacts;

	private static Hashtable strings;

	private static RosterIndex rosterIndex;

	private final Vector stack = new Vector();

	public int dialogType;

	public int dialogId;

	public String dialogText;

	public String[] dialogChoices;

	public int dialogChoice;

	private Object dialogListener;

	/**
	 * The screen last shown; Display.getCurrent() lags behind setCurrent.
	 */
	private Displayable shown;

	private AppController() {
	}

	/**
	 * Creates the controller and runs the start-up; the MIDlet calls it once.
	 */
	public static void start() {
		controller = new AppController();
		new StartupThread().start();
	}

	/**
	 * Saves account and settings, then closes the connection.
	 */
	public static void exit() {
		try {
			Thread cleanup = new CleanupThread();
			cleanup.start();
			cleanup.join();
		} catch (InterruptedException e) {
		}
		new ShutdownThread(null).start();
	}

	private void display(Displayable screen) {
		shown = screen;
		getDisplay().setCurrent(screen);
	}

	public Display getDisplay() {
		return Display.getDisplay(Nimbuzz.getInstance());
	}

	/**
	 * Opens the screen of id (see SETTINGS_PAGES) on top of the current one.
	 */
	private void openScreen(int id, Object arg) {
		hideScreenDialog();
		if (id == 8 && (shown != settingsMenu || settingsMenu == null)) {
			showHome();
			return;
		}
		if (id == 7 && settingsMenu != null && stack.contains(settingsMenu)) {
			while (stack.lastElement() != settingsMenu) {
				stack.removeElementAt(stack.size() - 1);
			}
			goBack();
			return;
		}
		Displayable next;
		if (id == 7) {
			String[] pages = new String[SETTINGS_PAGES.length];
			for (int i = 0; i < pages.length; i++) {
				pages[i] = getText(SETTINGS_PAGE_TEXTS[i]);
			}
			List menu = new List(getText((short) 906), Choice.IMPLICIT, pages, null);
			menu.addCommand(new javax.microedition.lcdui.Command(getText((short) 6), javax.microedition.lcdui.Command.BACK, 1));
			menu.setCommandListener(this);
			next = settingsMenu = menu;
		} else if (id == 10) {
			ServerReconnector s = getSettings();
			next = new SettingsScreen(s.notifiable == 1 ? 15 : s.phoneNumber.trim().length() == 0 ? 17 : 10, 0);
		} else if (id == 32 || id == 34 || id == 36) {
			phoneBox = new javax.microedition.lcdui.TextBox(getText((short) 924), getSettings().phoneNumber, 20,
					javax.microedition.lcdui.TextField.PHONENUMBER);
			phoneBox.addCommand(new javax.microedition.lcdui.Command(getText((short) 42), javax.microedition.lcdui.Command.OK, 1));
			phoneBox.addCommand(new javax.microedition.lcdui.Command(getText((short) 8), javax.microedition.lcdui.Command.CANCEL, 1));
			phoneBox.setCommandListener(this);
			next = phoneBox;
		} else if (id == 35) {
			next = new SettingsScreen(4, 0);
		} else if (id == 20) {
			next = (FileShareScreen) arg;
		} else if (id == 22) {
			next = (MapScreen) arg;
		} else if (id == 23) {
			next = new PhoneListImporter();
		} else if (id == 26) {
			next = (InfoScreen) arg;
		} else if ((id == 1 || id == 2) && arg instanceof AppController && arg != this) {
			next = new RosterItemScreen(id, (AppController) arg, false);
			if (shown instanceof RosterItemScreen) {
				display(next);
				return;
			}
		} else {
			next = new SettingsScreen(id, 0);
		}
		if (shown != null) {
			stack.addElement(shown);
		}
		display(next);
	}

	/**
	 * The settings menu last built (screen 7) and the phone-number box (screens 32, 34, 36).
	 */
	private List settingsMenu;

	private javax.microedition.lcdui.TextBox phoneBox;

	/**
	 * The number typed in the phone-number box: stored, and text notifications can be pushed to it
	 * (pushSupported) when it is not empty.
	 */
	private static void setPhoneNumber(String number) {
		settings.phoneNumber = number.trim();
		settings.pushSupported = settings.phoneNumber.length() > 0;
		commitSettings();
	}

	/**
	 * Opens a dialog over the current screen: over a BaseScreen it is painted by the screen,
	 * over any other screen it is an alert. One that comes while another is open waits until that
	 * one is closed; a progress is replaced.
	 */
	private void openDialog(int type, int id, String text, String[] choices, Object listener) {
		if (shown != null && !(shown instanceof BaseScreen)) {
			if (type != 4) {
				final Alert alert = new Alert(null, text, null, AlertType.INFO);
				final Displayable next = shown;
				// Queued like display(), so the alert comes after a screen shown just before it.
				getDisplay().callSerially(new Runnable() {
					public void run() {
						getDisplay().setCurrent(alert, next);
					}
				});
			}
			return;
		}
		if (dialogType != 0 && dialogType != 4) {
			waitingDialogs.addElement(new Object[] { new Integer(type), new Integer(id), text, choices, listener });
			return;
		}
		dialogType = type;
		dialogId = id;
		dialogText = text;
		dialogChoices = choices;
		dialogChoice = 0;
		dialogListener = listener;
		repaint();
	}

	/**
	 * Closes the dialog and hands the answer to its listener: MapScreen's handleEvent, or the
	 * ConnectionCallback method for accepted, declined or a cancelled progress.
	 */
	public void answerDialog(boolean accepted) {
		int type = dialogType;
		int id = dialogId;
		Object listener = dialogListener;
		hideDialog();
		if (listener instanceof MapScreen) {
			((MapScreen) listener).handleEvent(id);
		} else if (listener instanceof ConnectionCallback) {
			ConnectionCallback callback = (ConnectionCallback) listener;
			if (type == 4) {
				callback.onProgress(id);
			} else if (accepted) {
				callback.onAlertDismissed(id);
			} else {
				callback.onDialogResult(id);
			}
		}
	}

	/**
	 * Commands of the screens the controller builds itself: the log-in form and the settings
	 * menu.
	 */
	public void commandAction(javax.microedition.lcdui.Command command, Displayable screen) {
		if (screen instanceof Form) {
			if (command.getCommandType() == javax.microedition.lcdui.Command.EXIT) {
				Nimbuzz.exitApp();
				return;
			}
			Form form = (Form) screen;
			ServerReconnector a = getAccount();
			a.userName = ((javax.microedition.lcdui.TextField) form.get(0)).getString().trim();
			a.password = ((javax.microedition.lcdui.TextField) form.get(1)).getString();
			a.rememberMe = ((ChoiceGroup) form.get(2)).isSelected(0);
			saveAccount(a);
			signIn();
		} else if (screen == phoneBox && command.getCommandType() == javax.microedition.lcdui.Command.OK) {
			setPhoneNumber(phoneBox.getString());
			goBack();
		} else if (command == List.SELECT_COMMAND) {
			openScreen(SETTINGS_PAGES[((List) screen).getSelectedIndex()], null);
		} else {
			goBack();
		}
	}

	/**
	 * Reads a settings or account record; a missing record gives the defaults.
	 */
	private static ServerReconnector loadRecord(String name) {
		ServerReconnector r = new ServerReconnector();
		r.networkMode = 4;
		r.chatLimit = 50;
		r.chatRate = 1000;
		r.messageLimit = 50;
		r.messageRate = 1000;
		r.imageMode = 1;
		r.imageLevel = 1;
		r.phoneNumber = "";
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				r.userName = in.readUTF();
				r.password = in.readUTF();
				r.rememberMe = in.readBoolean();
				r.token = in.readUTF();
				r.phoneNumber = in.readUTF();
				r.networkMode = in.readInt();
				r.chatLimit = in.readInt();
				r.chatRate = in.readInt();
				r.messageLimit = in.readInt();
				r.messageRate = in.readInt();
				r.imageMode = in.readInt();
				r.imageLevel = in.readInt();
				r.notifiable = in.readInt();
				r.verificationMode = in.readInt();
				r.startCount = in.readInt();
				r.registered = in.readBoolean();
				r.restoreChats = in.readBoolean();
				r.tokenStored = in.readBoolean();
				r.pushSupported = in.readBoolean();
				r.debug = in.readBoolean();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			BoshStream.logError(e, "AppController.loadRecord()");
		}
		return r;
	}

	private static boolean saveRecord(String name, ServerReconnector r) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(r.userName);
			out.writeUTF(r.password);
			out.writeBoolean(r.rememberMe);
			out.writeUTF(r.token);
			out.writeUTF(r.phoneNumber);
			out.writeInt(r.networkMode);
			out.writeInt(r.chatLimit);
			out.writeInt(r.chatRate);
			out.writeInt(r.messageLimit);
			out.writeInt(r.messageRate);
			out.writeInt(r.imageMode);
			out.writeInt(r.imageLevel);
			out.writeInt(r.notifiable);
			out.writeInt(r.verificationMode);
			out.writeInt(r.startCount);
			out.writeBoolean(r.registered);
			out.writeBoolean(r.restoreChats);
			out.writeBoolean(r.tokenStored);
			out.writeBoolean(r.pushSupported);
			out.writeBoolean(r.debug);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			BoshStream.logError(e, "AppController.saveRecord()");
			return false;
		}
	}
}
