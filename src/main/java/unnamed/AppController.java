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
public class AppController implements CommandListener, Runnable {
	public static boolean avatarMode;

	public static String descriptiveUrl;

	public static String versionString;

	public static void addMembers(String p0, String[] p1) {
	}

	public static void addTag(String p0) {
	}

	public static void addToGroup(String p0, String p1) {
	}

	public static void applyToken(String p0, boolean p1) {
	}

	public static void applyVisibility(boolean p0) {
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

	public static void clearSelection() {
	}

	public static void clearSession() {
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

	public static void dispatchRosterEvent(RosterItem p0, Object p1, short p2, boolean p3) {
	}

	public static MucRoom findRoom(String p0) { return null;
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

	public static Object getAccountInfo() { return null;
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

	public static BoshStream getAvatarCache() { return null;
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

	public static int getCommandCode(IqStanza p0) { return 0;
	}

	public static String getCommandId(IqStanza p0) { return null;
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

	public static int getCount(IqStanza p0) { return 0;
	}

	public static BaseScreen getCurrentScreen() {
		return controller.shown instanceof BaseScreen ? (BaseScreen) controller.shown : null;
	}

	public static AppController getDefault() { return null;
	}

	public static boolean getDefaultOptions() { return false;
	}

	public static Object getDefaultTarget() { return null;
	}

	public static AppController getDisplayController() {
		return controller;
	}

	public static String getDomain() {
		return getConnectionOwner().getDomain();
	}

	public static int getErrorCode(XmlElement p0) { return 0;
	}

	/**
	 * The text of the reply's error element, or null.
	 */
	public static String getErrorText(IqStanza iq) {
		XmlElement error = iq.getChild("error");
		return error != null ? error.getChildText("text") : null;
	}

	public static AppController getFileEvents() { return null;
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

	public static int getPendingCount() { return 0;
	}

	/**
	 * The name of the record store that caches the contacts.
	 */
	public static Object getRecordStore() {
		return CONTACTS_STORE;
	}

	public static short getRetryDelay(IqStanza p0) { return 0;
	}

	/**
	 * A copy of the contacts, so callers may remove entries; with online set, only the available
	 * ones.
	 */
	public static Vector getRosterItems(boolean online) {
		Vector items = new Vector();
		for (int i = 0; contacts != null && i < contacts.size(); i++) {
			RosterItem item = (RosterItem) contacts.elementAt(i);
			if (!online || item.isHighlighted()) {
				items.addElement(item);
			}
		}
		return items;
	}

	public static AppController getRosterPicker() { return null;
	}

	public static MucRoom getSelfRoom() { return null;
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

	public static String getStanzaText(IqStanza p0) { return null;
	}

	/**
	 * The controller holds the traffic counts (sentBytes, receivedBytes, startTime).
	 */
	public static AppController getStatistics() {
		return getDisplayController();
	}

	public static Object getStoragePath() { return null;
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

	public static String getTextArg(IqStanza p0) { return null;
	}

	public static String getTextFor(int p0, Object p1) { return null;
	}

	public static String getTextWithArg(short id, String arg) {
		return getText(id, arg);
	}

	public static AppController getTrafficStats() {
		return getStatistics();
	}

	public static boolean hasCount(IqStanza p0) { return false;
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

	public static boolean isBackCommand(IqStanza p0) { return false;
	}

	public static boolean isCancelCommand(IqStanza p0) { return false;
	}

	public static boolean isConfirm(IqStanza p0) { return false;
	}

	public static boolean isConfirmCommand(IqStanza p0) { return false;
	}

	public static boolean isDeleteCommand(IqStanza p0) { return false;
	}

	public static boolean isDismissCommand(IqStanza p0) { return false;
	}

	public static boolean isLoginPending() { return false;
	}

	public static boolean isPush(IqStanza p0) { return false;
	}

	public static boolean isQueryResult(IqStanza p0) { return false;
	}

	public static boolean isRequest(IqStanza p0) { return false;
	}

	public static boolean isResultOk(IqStanza p0) { return false;
	}

	/**
	 * A result that carries no error element.
	 */
	public static boolean isResultValid(IqStanza iq) {
		return iq.getType() == 3 && iq.getChild("error") == null;
	}

	public static boolean isSaveCommand(IqStanza p0) { return false;
	}

	public static boolean isShareCommand(IqStanza p0) { return false;
	}

	public static boolean isStorageReady(Object p0) { return false;
	}

	public static boolean isTransferCommand(IqStanza p0) { return false;
	}

	public static boolean isUtf8Output() {
		return true;
	}

	public static void joinRoomOnServer(String p0, String p1, boolean p2, Object p3) {
	}

	public static ServerReconnector loadSettings() {
		return loadRecord(SETTINGS_STORE);
	}

	public static void logMemoryError() {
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

	public static Object normalizeAddress(String p0) { return null;
	}

	public static void openFile(int p0, Object p1, boolean p2) {
	}

	public static void prepareGroupChat() {
	}

	public static void prepareInput() {
	}

	public static void prepareStatus() {
	}

	public static void prepareUpload() {
	}

	public static void reloadContacts() {
	}

	public static void removeFile(String p0) {
	}

	public static void removeTag(String p0) {
	}

	public static void requestAvatar(String p0) {
	}

	public static void requestFile(String p0, String p1) {
	}

	public static void resetAvatarState() {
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

	public static void saveFile(String p0) {
	}

	public static boolean saveSettings(ServerReconnector settings) {
		return saveRecord(SETTINGS_STORE, settings);
	}

	public static void sendFiles(RosterItem[] p0, String p1) {
	}

	public static void sendGroupInvite(String[] p0, String p1) {
	}

	public static void sendSubscription(String p0, String p1) {
	}

	public static void setBadge(int p0) {
	}

	public static void setContacts(Vector contacts) {
		AppController.contacts = contacts;
	}

	public static void setLastEvent(int p0, Object p1) {
	}

	public static void setNotifiable(boolean p0) {
	}

	public static void setSettings(ServerReconnector settings) {
		AppController.settings = settings;
	}

	public static void setTarget(Object p0) {
	}

	public static void showContactAction(int p0, AppController p1, String p2) {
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

	public static void showNotification(int p0, AppController p1, String p2) {
	}

	public static void shutdown() {
		ConnectionOwner owner = getConnectionOwner();
		if (owner != null) {
			owner.closeConnection();
		}
	}

	public static void updateAvatarName(String p0, String p1) {
	}

	public static void updateItem(RosterItem p0, String p1, int p2, boolean p3) {
	}

	public static void uploadAvatar(String p0, String p1, String p2) {
	}

	public static void uploadFile(RosterItem[] p0, String p1, String p2, String p3, String p4, boolean p5, long p6) {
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

	public void joinRoom(MucRoom p0) {
	}

	/**
	 * The stream was closed: parseStream returns.
	 */
	public void onSessionClosed() {
		streamClosed = true;
	}

	public void openChat(Object p0) {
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

	public void sendIq(int p0, Object p1, Object p2, String p3, Object p4) {
	}

	public void sendIq(int p0, Object p1, String p2, Object p3) {
	}

	public void sendPresence(int p0, int p1) {
	}

	public void sendStanza(Object p0, Object p1, String p2, Object p3, int p4, int p5, boolean p6, Object p7, Object p8, boolean p9) {
	}

	public void showMessage(String text, boolean error, boolean modal) {
		showAlert(text, error, modal);
	}

	public void updateView() {
		repaint();
	}

	public AppController(int p0, String p1, String p2, Object p3, boolean p4) {
	}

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

	public String getDisplayName() { return null;
	}

	public String getSubtitle() { return null;
	}

	public String homeUrl;

	public String mediaType;

	public String pendingText;

	public void clearMessages() {
	}

	public void completeSetup() {
	}

	public int getCanvasHeight() {
		return BaseScreen.screenHeight;
	}

	public AppController getRateLimiter() { return null;
	}

	public AppController getRosterPanel() { return null;
	}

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

	public void handleCommand(short p0) {
	}

	public void hideDialog() {
		dialogType = 0;
		dialogListener = null;
		repaint();
	}

	public void hideProgress() {
		if (dialogType == 4) {
			hideDialog();
		}
	}

	public void navigate(int p0, Object p1) {
	}

	public void navigate(int id, Object icon, String text, Object listener) {
		showDialog(id, icon, text, listener);
	}

	public void openFileAt(int p0, AppController p1) {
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

	public void setCallback(ConnectionCallback p0) {
	}

	public void setPaused(boolean p0) {
	}

	public void setPendingCount(int p0) {
	}

	public void setRate(int p0) {
	}

	public void setRecipients(String p0, RosterItem[] p1) {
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
		hideDialog();
		stack.removeAllElements();
		if (rosterIndex == null) {
			rosterIndex = new RosterIndex();
		}
		rosterIndex.refresh();
		display(rosterIndex);
	}

	public void showInfo() {
	}

	public void showLoading() {
	}

	public void showMenu() {
	}

	public void showMode(int p0) {
	}

	public void showPending() {
	}

	public void showPrevious() {
		goBack();
	}

	public void showProgress() {
	}

	public void showPrompt(int p0, Object p1) {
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

	public void showSpinner(int p0) {
	}

	public long receivedBytes;

	public long sentBytes;

	public long startTime;

	/**
	 * Adds sent bytes.
	 */
	public void recordBytes(int count) {
		sentBytes += count;
	}

	public Object currentTask;





	public void cancel() {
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

	public AppController getController() { return null;
	}

	public int getFooterHeight() {
		BaseScreen screen = getCurrentScreen();
		return screen != null ? screen.softkeyHeight : 0;
	}

	public int getHeight() {
		return BaseScreen.screenHeight;
	}

	public AppController getNetworkMonitor() { return null;
	}

	public boolean[] getSelectedFlags() { return null;
	}

	public RosterItem[] getSelectedItems() { return null;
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

	public void onConnectionLost() {
	}

	public void onImportEvent(int p0, Object p1, Object p2, String p3, Object p4) {
	}

	public void onTimeout(int p0) {
	}

	public void prepare() {
	}

	/**
	 * Signs in with the stored account: the home screen shows, with the progress dialog over it
	 * until the server answers.
	 */
	public void refresh() {
		showHome();
		showDialog(79, null, getText((short) 909), null);
		getConnectionOwner().connect();
	}

	/**
	 * The handler (a ResultHandler2) gets the next IQ replies.
	 */
	public void register(Object handler) {
		getConnectionOwner().replyHandler = (ResultHandler2) handler;
	}

	public void reset() {
	}

	public void send() {
	}

	public void setConnected(boolean p0) {
	}

	public void setLimit(int p0) {
	}

	/**
	 * The listener gets the next IQ replies, with their type (3 result, 4 error).
	 */
	public void setListener(ResultHandler2 listener) {
		getConnectionOwner().replyHandler = listener;
	}

	public void setResultHandler(ResultHandler2 p0) {
	}

	public void setRosterItem(RosterItem p0) {
	}

	public void setText(String[] p0) {
	}

	public void setType(String p0) {
	}

	public void show() {
	}

	public void showAlert(short id, boolean modal) {
		showAlert(getText(id), true, modal);
	}

	public void stop() {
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

	public void update() {
	}

	private static final String SETTINGS_STORE = "settings";

	private static final String ACCOUNT_STORE = "account";

	private static final String CONTACTS_STORE = "contacts";

	/**
	 * Screen ids and the screens they open:
	 * 1-6, 8 (as a settings page), 10-17: the SettingsScreen page of that mode;
	 * 7: the settings menu, a list of the settings pages;
	 * 8: the home screen, the contacts (RosterIndex).
	 */
	private static final int[] SETTINGS_PAGES = { 1, 2, 3, 4, 5, 6, 8, 10 };

	private static final short[] SETTINGS_PAGE_TEXTS = { 920, 921, 918, 919, 916, 917, 922, 923 };

	/**
	 * Dialog ids and their kind (1 info, 2 confirm, 4 progress); any other id is an info dialog.
	 */
	private static final int[] DIALOG_KINDS = { 7, 2, 38, 4, 79, 4 };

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
		hideDialog();
		if (id == 8) {
			showHome();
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
			next = menu;
		} else {
			next = new SettingsScreen(id, 0);
		}
		if (shown != null) {
			stack.addElement(shown);
		}
		display(next);
	}

	/**
	 * Opens a dialog over the current screen: over a BaseScreen it is painted by the screen,
	 * over any other screen it is an alert.
	 */
	private void openDialog(int type, int id, String text, String[] choices, Object listener) {
		if (shown != null && !(shown instanceof BaseScreen)) {
			if (type != 4) {
				getDisplay().setCurrent(new Alert(null, text, null, AlertType.INFO), shown);
			}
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
			refresh();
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
