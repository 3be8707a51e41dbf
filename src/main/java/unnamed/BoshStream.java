/*
 * Implements an XMPP-over-HTTP (BOSH-style) client stream, and the same class also serves as the
 * HTTP request object, as the per-transfer avatar chunk buffer and as the cached avatar entry.
 * connectTo builds a connection object whose constructor sends the opening stanza, then starts a
 * worker thread running run(): it drains the shared queue, merges up to ten stanzas into one
 * request or sends a keep-alive, and waits pollingMs between rounds. sendRequest stamps rid and
 * sid, packs the XML into a POST request object and submits it to the HTTP manager; the reply
 * returns through onResult, which hands the body to the controller's parser, and startElement,
 * appendText and endElement build stanza trees. The dialog and room methods use the state field
 * plus the static currentRoom and currentItem to carry a pending invite from the prompt to
 * handleSubmit.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

public class BoshStream
implements ResultHandler, StreamHandler, ResponseHandler, DialogListener, ConnectionCallback, Runnable {

	/**
	 * Lazily created by getInstanceForOwner; it is separate from sharedInstance, so the two
	 * factories never return the same object.
	 */
	private static BoshStream ownerInstance;
	private static BoshStream sharedInstance;

	/**
	 * Selects the handleSubmit branch: 1 is a contact subscription prompt, 2 is a room invite
	 * prompt and 3 adds a group.
	 */
	private short state;
	/**
	 * Innermost open element while parsing; each element keeps its enclosing element, so this
	 * works as a stack that endElement pops.
	 */
	private XmlElement currentStanza;
	/**
	 * Next rid for outgoing requests. On avatar sub streams it instead counts the chunks appended
	 * so far.
	 */
	public int requestId;
	/**
	 * Keeps the worker loop alive on the handler. processPending reuses it to mean "the pending
	 * room is the user's own room".
	 */
	protected boolean active;
	/**
	 * When set, endElement skips the next completed top-level stanza. On the handler it also makes
	 * run() send keep-alives when the queue is empty.
	 */
	private boolean finished;
	private Vector queue;
	protected Object pending;
	public String displayName, jid;
	private String cookie;
	private Hashtable headers;
	private ConnectionOwner owner;
	/**
	 * Wait between worker rounds in ms. Sub streams reuse it for the expected image size, and
	 * onResult reads it from a response as the HTTP status.
	 */
	public int pollingMs;

	private Thread worker;

	private String sessionId;
	private byte[] body;
	private ResultHandler listener;
	private InputStream responseStream;
	private StreamConnection connection;

	private AvatarTimerTask sendWorker;
	private BoshStream currentConnection;
	private static MucRoom currentRoom;
	private static RosterItem currentItem;
	
	private Hashtable subStreams;
	private Hashtable avatarCache;
	public String[] extraNames;
	public int frameCount;
	private int totalFrames;

	private AppController controller;
	private ErrorReporter errorHandler;
	
	protected MucRoom pendingRoom;
	protected RosterItem pendingItem;
	
	private ByteArrayOutputStream imageBuffer;
	private static int mode;
	private static MucRoom groupRoom;
	private static short groupCounter;
	private static boolean avatarsEnabled = true;
	public static Image noAvatarImage;
	public Image avatar;

	public void onAlertDismissed(int id) {
		if(state != 1 && state != 2) controller.updateView();
		else controller.updateView();
	}

	public String getHeader(String key) {
		return (String)headers.get(key);
	}

	/**
	 * Adds to the queue without locking it and without notify(), so a waiting worker is not woken.
	 * enqueueStanza does both.
	 */
	public void enqueue(String data) {
		queue.addElement(data);
	}
	
	void enqueueStanza(XmlElement stanza) {
		synchronized (queue){
			queue.addElement(stanza);
			queue.notify();
		}
	}

	/**
	 * Returns the smallest of the fixed sizes 16, 32, 40, 42, 44, 48, 52, 56, 64, 65, 72 and 256
	 * that is at least current, and returns current itself above 256. For example, 33 gives 40, 65
	 * gives 65 and 300 gives 300.
	 */
	public static int roundUpCapacity(int current) {
		return current > 16 ? (current > 32 ? (current > 40 ? (current > 42 ? (current > 44 ?
				(current > 48 ? (current > 52 ? (current > 56 ? (current > 64 ? (current > 65 ?
						(current > 72 ? (current > 256 ? current : 256) : 72) : 65) : 64) : 56) : 52) : 48) : 44) : 42) : 40) : 32) : 16;
	}
	
	public void clearPending() {
		pendingRoom = null;
		pendingItem = null;
	}

	public void initCaches() {
		subStreams = new Hashtable(10);
		avatarCache = new Hashtable(25);
	}

	public void resetGroupCounter() {
		groupCounter = 0;
	}

	public static void setMode(int mode) {
		BoshStream.mode = mode;
	}

	public boolean isFinished() {
		return finished;
	}

	boolean isConnected() {
		return active;
	}

	public boolean isActive(){
		return active;
	}

	public int getPollingMs() {
		return pollingMs;
	}

	public InputStream getResponseStream() {
		return responseStream;
	}

	public ResultHandler getListener() {
		return listener;
	}

	public byte[] getBody() {
		return body;
	}

	public Vector getQueue() {
		return queue;
	}

	public Hashtable getHeaders(){
		return headers;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getCookie() {
		return cookie;
	}

	public InputStream openInput() throws IOException {
		return connection.openInputStream();
	}

	public OutputStream openOutput() throws IOException {
		return connection.openOutputStream();
	}

	/**
	 * Request objects built by sendRequest carry the method name in the cookie field, so this
	 * compares that field with "POST".
	 */
	public boolean isPost() {
		return cookie.equals("POST");  
	}

	public boolean matchesJid(String otherJid) {
		// Compares case-insensitively by lowering both sides. A null argument throws
		// NullPointerException.
		return otherJid.toLowerCase().equals(jid.toLowerCase());
	}

	public void send(XmlElement node) {
		sendRequest(node, false);
	}

	public void onStanzaReceived(XmlElement node) {}
	public void onText(String text) {}
	public void onNotice(String text) {}

	public void onError(Throwable e) {
		errorHandler.handleError();
	}

	public void onDialogResult(int id) {
		controller.repaint();
	}

	public void onProgress(int id) {
		controller.repaint();
	}

	public void setPollingMs(int pollingMs) {
		this.pollingMs = pollingMs;
	}

	public void setPollingInterval(int pollingMs) {
		this.pollingMs = pollingMs;
	}

	public void setSessionId(String id) {
		this.sessionId = id;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setListener(ResultHandler listener) {
		this.listener = listener;
	}

	public void setPending(Object pending) {
		this.pending = pending;
	}

	public void setResponseStream(InputStream stream) {
		this.responseStream = stream;
	}

	void setFinished() {
		finished = true;
	}

	public void markDone() {
		finished = true;
	}

	/**
	 * Request and connection objects must go through their own constructors: these lighter
	 * constructors leave queue and headers null.
	 */
	public BoshStream(SessionConfig cfg, String bodyString, String[] extraNames, Image avatar) {
		this.extraNames = extraNames;
		this.avatar = avatar;
	}

	public BoshStream(RosterItem item, String server) {
		jid = "";
		frameCount = 3;
		displayName = "";
		jid = server;
	}

	public BoshStream(String displayName, String jid) {
		this.jid = jid;
	}

	public BoshStream(String host, int port) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("socket://").append(host).append(":").append(port);
		connection = (StreamConnection)Connector.open(sb.toString());
	}

	public BoshStream(boolean waiting, boolean finished) {
		this.queue = new Vector();
		this.headers = new Hashtable();
		this.finished = false;
		this.active = false;
	}

	public BoshStream() {
		pollingMs = -1;
		this.headers = new Hashtable();
	}

	public BoshStream(boolean waiting) {
		pollingMs = -1;
		this.controller = AppController.getDefault();
		groupCounter = 0;
	}

	/**
	 * The owner passed here is the one that run(), connectTo and restartConnection report failures
	 * to.
	 */
	private BoshStream(ConnectionOwner owner) {
		this.active = true;
		this.owner = owner;
	}

	/**
	 * Builds the live connection: rids start at 1 and polling at 1000 ms until the session reply
	 * overrides it. The connect stanza is sent right away, so the controller and error reporter
	 * must be created before it.
	 */
	public BoshStream(String displayName, String jid, ConnectionOwner owner) {
		this.requestId = 1;
		this.pollingMs = 1000;
		this.displayName = displayName;
		this.jid = jid;
		this.active = true;

		errorHandler = new ErrorReporter(owner);
		controller = new AppController(this);
		send(AppController.buildConnectStanza(this.displayName));
	}

	void restartConnection() {
		try{
			// The restart is sent on the current connection so that its rid sequence and cookie
			// are used; without a connection nothing happens.
			if(currentConnection != null) currentConnection.send(AppController.buildRestartStanza(currentConnection.displayName));
		}catch(Throwable t){
			logError(t, "HTTPConnectionHandler.restartConnection()");
			owner.getCallback().onConnectionLost();
		}
	}

	public void closeResponse() {
		if(responseStream != null) {
			try{
				responseStream.close();
			}catch(Exception e) {
				logError(e, "HttpResponse.close()");
			}finally {
				// Cleared even when close() throws, so a second call does nothing.
				responseStream = null;
			}
		}
	}

	public void endElement(String name) {
		if(currentStanza != null) {
			// getNext() is treated as the enclosing element. A null value means a top-level stanza
			// has just been completed.
			XmlElement parent = currentStanza.getNext();
			if(parent == null) {
				// A top-level stanza is passed to the error reporter only when finished is clear,
				// and the flag is then reset, so it suppresses at most one stanza.
				if(!finished) errorHandler.handleUnfinished(currentStanza);
				finished = false;currentStanza = null;
			}else {
				// Attaches the completed child to its enclosing element before moving back up to
				// it.
				parent.linkTo(currentStanza);
			}
			currentStanza = parent;
		}
	}

	public int getContentLength() {
		// For a request built by sendRequest, sessionId holds the target jid. A 10-byte sessionId
		// and a 90-byte body give 100; a null body counts as 0.
		return sessionId.getBytes().length + (body != null ? body.length : 0);
	}

	public static boolean containsDomain(String input) {
		return input.indexOf("@" + AppController.getDomain()) == -1 ? false : true;
	}

	public static BoshStream getInstanceForOwner(ConnectionOwner owner) {
		// Not synchronized. Only the first caller's owner is used, and later arguments are
		// ignored.
		if(ownerInstance == null) ownerInstance = new BoshStream(owner);
		return ownerInstance;
	}

	public static BoshStream getInstance(AppController instance) {
		// Same lazy pattern: the controller passed by later calls is ignored.
		if(sharedInstance == null) sharedInstance = new BoshStream(instance);
		return sharedInstance;
	}

	public static void logError(Throwable t, String name) {
		if(t instanceof OutOfMemoryError) return;
	}

	public void closeConnection() throws IOException {
		if(connection != null) connection.close();
	}

	public void stopSending() {
		if(sendWorker != null) {
			// The worker is reset and given an empty id before being dropped; startSend then
			// creates a new one.
			sendWorker.reset();
			sendWorker.setAvatarId("");
			sendWorker = null;
		}
	}

	public void appendText(String text) {
		if(currentStanza != null) currentStanza.appendText(text);
	}

	public void startSend(String avatarId) {
		if(sendWorker == null) sendWorker = new AvatarTimerTask(this, null);
		sendWorker.start();
		sendWorker.setAvatarId(avatarId);
	}

	private BoshStream(AppController controller) {
		subStreams = new Hashtable(10);
		avatarCache = new Hashtable(25);
		sendWorker = new AvatarTimerTask(this, null);
		noAvatarImage = ImageUtil.loadResourceImage("no_avatar");
		// A blank image the size of the placeholder. The constructor overlays it on the
		// placeholder, and updateAvatar overlays it on every cached avatar while avatarsEnabled is
		// true.
		avatar = ImageUtil.createBlank(noAvatarImage.getWidth(), noAvatarImage.getHeight(), 0x000f, 0x000f); 
		if(avatarsEnabled) noAvatarImage = ImageUtil.overlay(noAvatarImage, avatar);
	}

	public void inviteToRoom(MucRoom room) {
		state = 2;
		// currentRoom is static, so a second prompt started before handleSubmit replaces the room
		// the first prompt was for.
		this.currentRoom = room;
		controller.askText(null, this, AppController.getText((short)0x01a8, room.jid) , null, 250,
				0, true, null, null, AppController.isInitialCaps());
	}

	public void createRoom(MucRoom room) {
		currentRoom = room;
		// Registering with the stanza router lets onIqResult receive the reply to the join that
		// follows.
		AppController.getStanzaRouter().register(this);
		controller.showWaitDialog(79, null, null, AppController.getText((short)0x0111), this);
		groupRoom = new MucRoom(room.jid);
		StringBuffer sb = new StringBuffer(50);
		// The room name is "_groupchat_", the user name, "_", the counter and "_". For user "bob"
		// and counter 2 this gives "_groupchat_bob_2_".
		sb.append("_groupchat_");
		sb.append(AppController.getAccount().userName);
		sb.append("_");
		sb.append(groupCounter);
		sb.append("_");
		groupRoom.setName(sb.toString());
		AppController.joinRoomOnServer(groupRoom.roomJid, AppController.getAccount().userName, true, null);
		// The counter is static and shared by all instances. It is incremented only after the join
		// request, and resetGroupCounter sets it back to 0.
		groupCounter++;
	}

	public void putHeader(String key, String value) {
		headers.put(key, value);
	}
	
	public void putHeaderIfSet(String key, String value) {
		if(value != null) headers.put(key, value); 
	}

	public void addSubStream(String id, String jid, String name) {
		// Null arguments are ignored silently, and an id that already exists keeps its first sub
		// stream.
		if(id == null || jid == null || name == null) return;
		if(!subStreams.containsKey(id)) {
			BoshStream frameStream = new BoshStream(id, jid);
			frameStream.displayName = name;
			subStreams.put(id, frameStream);
		}
	}

	public void updateAvatar(String jid, String nickname, Image image) {
		BoshStream avatarStream = (BoshStream)avatarCache.get(jid);
		// An entry is created on the first image for a jid. Later it is replaced only when the
		// nickname changes, so a new image with the same nickname is dropped.
		if(avatarStream == null) {
			avatarStream = new BoshStream("", jid);
			avatarStream.displayName = nickname;
			if(avatarsEnabled) image = ImageUtil.overlay(image, avatar);
			avatarStream.avatar = image;
			avatarCache.put(jid, avatarStream);
		}else if(avatarStream.displayName.compareTo(nickname) != 0) {
			if(avatarsEnabled) image = ImageUtil.overlay(image, avatar);
			avatarStream.displayName = nickname;
			avatarStream.avatar = image;
			avatarCache.put(jid, avatarStream);
		}
	}

	public Image getAvatar(final String jid) {
		BoshStream avatarStream = (BoshStream)avatarCache.get(jid);
		if(avatarStream == null) return null;
		return avatarStream.avatar;
	}
	
	public String getAvatarName(final String jid) {
		BoshStream avatarStream = (BoshStream)avatarCache.get(jid);
		return avatarStream != null ? avatarStream.displayName : null;
	}
	
	public boolean nameContains(String name) {
		return displayName != null && displayName.indexOf(name) != -1;
	}

	public boolean isComplete(String id) {
		if(id != null && subStreams.containsKey(id)) {
			BoshStream handler = (BoshStream)subStreams.get(id);
			// Requires at least one chunk, and the chunk count must equal totalFrames from
			// setChunkLength. With totalFrames 4, the fourth appended chunk makes this true.
			return handler.requestId > 0 && handler.requestId == handler.totalFrames;
		}
		return false;
	}

	public void setAvatarSize(String id, int size) {
		// Stored in the sub stream's pollingMs, which setChunkLength divides to get totalFrames.
		if(size > 0 && subStreams.containsKey(id))
			((BoshStream)subStreams.get(id)).pollingMs = size;
	}

	/**
	 * totalFrames is ceil(pollingMs / count) when pollingMs exceeds count, else 1. E.g. pollingMs
	 * 1000 and count 300 give 4. Sub streams start with pollingMs 0, so setAvatarSize must
	 * run first or totalFrames stays 1.
	 */
	public void setChunkLength(String id, int count) {
		if(id != null && count > 0 && subStreams.containsKey(id)) {
			BoshStream handler = (BoshStream)subStreams.get(id);
			handler.frameCount = count;
			handler.totalFrames = 1;
			if(handler.frameCount > 0 && handler.pollingMs > 0 && handler.pollingMs > handler.frameCount) {
				handler.totalFrames = handler.pollingMs/handler.frameCount;
				if(handler.pollingMs % handler.frameCount > 0) handler.totalFrames++;
			}
		}
	}

	public void appendImageData(String id, String data) {
		if(id != null && data != null && subStreams.containsKey(id)) {
			BoshStream img = (BoshStream)subStreams.get(id);
			if(img.imageBuffer == null) img.imageBuffer = new ByteArrayOutputStream();
			if(img.imageBuffer != null) {
				try{
					// The counter is incremented only after the write returns. A chunk that runs
					// out of memory is therefore not counted, and isComplete stays false.
					StreamUtil.write(data, img.imageBuffer);img.requestId++;
				}catch(OutOfMemoryError e) {
					AppController.freeMemory();
				}
			}
		}
	}

	/**
	 * Returns "" for an unknown id. Otherwise it decodes the buffered bytes, stores the avatar
	 * under the sub stream's jid and returns that jid.
	 */
	public String finishImage(String id) {
		if(id == null || !subStreams.containsKey(id)) return "";
		BoshStream img = (BoshStream)subStreams.get(id);
		if(img.imageBuffer != null) {
			try{
				byte[] buffer = img.imageBuffer.toByteArray();
				img.avatar = Image.createImage(buffer, 0, buffer.length);
				img.imageBuffer = null;
			}catch(Exception e) {
			}catch(OutOfMemoryError e) {
				AppController.freeMemory();
			}
		}
		String jid = img.jid;
		updateAvatar(jid, img.displayName, img.avatar);
		// Every sub stream with the same jid is removed, not only this id. Keys are collected
		// first so the Hashtable is not changed while it is being enumerated.
		Vector cachedKeys = new Vector(1);
		for(Enumeration e = subStreams.keys(); e.hasMoreElements(); ) {
			Object key = e.nextElement();
			if(((BoshStream)subStreams.get(key)).jid.compareTo(jid) == 0) cachedKeys.addElement(key);
		}
		for(int i=0; i < cachedKeys.size(); i++) subStreams.remove(cachedKeys.elementAt(i));
		return jid;
	}

	public void run() {
		Vector stanzas = new Vector(10);
		XmlElement element = null;
		try{
			final Thread thisThread = Thread.currentThread();
			// The loop ends when active is cleared or when connectTo swaps in a new worker thread,
			// so a replaced thread leaves on its next check.
			while (active && thisThread.equals(worker)){
				stanzas.removeAllElements();
				element = null;
				synchronized (queue){
					// take at most 10 queued stanzas per request
					int counter = 0;
					while (queue.size() > 0){
						stanzas.addElement(queue.elementAt(0));
						queue.removeElementAt(0);
						counter++;
						if(counter >= 10) break;
					}
					// The merge runs inside the queue lock, so producers wait until the batch has
					// been taken. Any stanzas beyond ten remain for the next round.
					element = stanzas.size() > 0 ? AppController.mergeStanzas(stanzas) : null;
				}
				if(element != null && currentConnection != null) {
					currentConnection.send(element);
				}else if(finished && currentConnection != null){
					// A keep-alive is sent only when nothing was queued and finished is set.
					// Passing true marks the request object active.
					currentConnection.sendRequest(AppController.getKeepAliveStanza(), true);
				}
				synchronized (queue){
					try{
						// wait(0) blocks until notify(), so a zero polling value makes the worker
						// wait for new stanzas or for shutdown.
						if(queue.size() == 0 && currentConnection != null)
							queue.wait(currentConnection.pollingMs);
					}catch (final InterruptedException e){}
				}
			}
		}catch (final Throwable t) {
			try {
				logError(t, "HTTPConnectionHandler.run()");
				// The merged stanza taken from the queue is handed back to the owner so it is not
				// lost, and the owner is then told the connection is down.
				if(element != null) owner.deliver(element);
				owner.getCallback().setConnected(false);
			}finally {
				worker = null;
			}
			return;
		}
		worker = null;
	}

	void shutdown() {
		if(queue != null) {
			synchronized (queue) {
				// Clearing the queue and notifying wakes a waiting worker. It then sees active
				// false and exits.
				queue.removeAllElements();
				queue.notify();
			}
		}
		active = false;
		if(currentConnection != null) {
			try{
				// The close stanza is sent before the connection is dropped, so it still uses that
				// connection's rid and cookie.
				currentConnection.send(AppController.getCloseStanza());
			}catch(IOException e) {
			}finally{
				if(currentConnection.errorHandler != null) currentConnection.errorHandler.flushErrors();
				if(currentConnection.controller != null) currentConnection.controller.finishLoading();
				AppController.getHttpManager().flushQueue();
			}
			currentConnection = null;
		}

	}

	public void startElement(String name, Hashtable attrs) {
		if(name.equals("body") && attrs != null){
			// A terminate body that has a condition attribute ends the session and reports an
			// error. Without condition it is treated like other bodies.
			if(attrs.get("type") != null && attrs.get("type").equals("terminate") && attrs.get("condition") != null) {
				active = false;
				errorHandler.handleError();return;
			}
			if(active) {
				sessionId = (String)attrs.get("sid");
				// The session reply gives polling in seconds, which is stored as ms; a value of 5
				// gives 5000. A missing or non-numeric attribute throws NumberFormatException.
				pollingMs = Integer.valueOf((String)attrs.get("polling")).intValue() * 1000;

				final String authId = (String)attrs.get("authid");
				if(authId != null){
					// An authid means the session is set up. Clearing active makes later bodies
					// skip this branch, and the auth stanza is sent next.
					active = false;
					try{
						send(AppController.getAuthStanza());
					}catch(IOException e){
						errorHandler.handleError();
					}
				}
				return;
			}
			final String xmlns = (String)attrs.get("xmlns");
			if(xmlns != null && xmlns.equals("http://jabber.org/protocol/httpbind")) return;
		}
		if(name.equals("message")) currentStanza = new MessageElement(currentStanza, attrs);
		else if(name.equals("iq")) currentStanza = new IqStanza(currentStanza, attrs);
		else if(name.equals("presence")) currentStanza = new PresenceElement(currentStanza, attrs);
		else if(name.equals("hskchallenge") || name.equals("hsksuccess"))
			currentStanza = new XmlElement(name, null, attrs);
		else currentStanza = new XmlElement(name, currentStanza, attrs);
	}

	void connectTo(String displayName, String jid) {
		try{
			// The old connection is closed first. Because shutdown clears active, active has to be
			// set again below before the new worker starts.
			if(currentConnection != null) shutdown();
			currentConnection = new BoshStream(displayName, jid, owner);
			finished = false;
			queue = new Vector();
			active = true;

			worker = new Thread(this);
			worker.start();
		}catch (Exception e) {
			logError(e, "HTTPConnectionHandler.connect()");
			owner.getCallback().onConnectionLost();
		}
	}

	public void sendRequest(XmlElement node, boolean isSync) {
		// sid is only overwritten when the node already has one, so nodes without it stay
		// sessionless.
		if(node.getAttribute("sid") != null) node.setAttribute("sid", sessionId);
		// Each request takes the current rid and advances it, so rids on one connection increase
		// by 1 from 1.
		node.setAttribute("rid", String.valueOf(requestId));requestId++;
		String body = node.toString();
		final BoshStream request = new BoshStream(false, false);
		// The request object reuses fields: sessionId holds the target jid and cookie holds the
		// method, which isPost checks.
		request.sessionId = this.jid;request.cookie = "POST";
		try{
			// If UTF-8 is unsupported, the body stays null and getContentLength counts it as 0.
			request.body = body.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e) {
			logError(e, "BoshStream.send(String data)");
		}
		request.putHeader("Content-Type", "text/xml; charset=utf-8");
		request.putHeader("Connection", "close");
		// The request's queue holds the header name "Set-Cookie", which onResult later reads from
		// the response.
		request.enqueue("Set-Cookie");
		// The HTTP manager's reply comes back to this object's onResult.
		request.listener = this;
		if(cookie != null) request.putHeader("Cookie", cookie);
		request.finished = true;request.active = isSync;
		AppController.getHttpManager().submit(request);
	}

	public void onResult(BoshStream request, BoshStream response) {
		InputStreamReader reader = null;
		try{
			// The response carries its HTTP status in pollingMs. 400, 403 and 404 skip parsing,
			// but the response is still closed in finally.
			switch(response.pollingMs) {
			case 400:
			case 403:
			case 404:
				break;
			default:
				// The cookie is captured only from the first response that has one, and later
				// requests send it back.
				if(cookie == null) cookie = response.getHeader("Set-Cookie");
				reader = new InputStreamReader(response.getResponseStream(), "UTF-8");
				// Parsing under the controller lock keeps two responses from running parser
				// callbacks at the same time.
				synchronized(controller) {
					controller.parseStream(reader);
					controller.finishLoading();
				}
			}
		}catch(Exception e) {
			logError(e, "BoshStream.httpResponseReceived()");
		}finally{
			response.closeResponse();
			try{
				if(reader != null) reader.close();
			}catch(Exception e) {
			}
		}
	}

	public void processPending() {
		// Pending must be a RosterItem or a MucRoom; anything else throws ClassCastException.
		// Neither pending field is cleared here, so in both modes pendingItem is tested first.
		if(pending instanceof RosterItem) {
			pendingItem = (RosterItem)pending;
			pendingItem.setTag(null);
		}else {
			pendingRoom = (MucRoom)pending;
			// active is reused here as "this room is the user's own room", and that decides the
			// branches below.
			active = pendingRoom.jid.equals(AppController.getSelfRoom().jid);
		}
		switch(mode) {
		case 1:
			RosterIndex roster = controller.getRosterIndex();
			if(pendingItem != null) {
				controller.openChat(pending);
				return;
			}else if(pendingRoom != null) {
				boolean atRoster = false;
				MucRoom room = null;
				if(roster != null) {
					room = (MucRoom)roster.find(pendingRoom.jid);
					atRoster = room != null;
				}
				// For the own room, presence 8 is sent in mode 1 and presence 7 in mode 2.
				// Otherwise a room in the roster is joined, and an unknown room is created.
				if(active) controller.sendPresence(8, pollingMs);
				else{
					if(atRoster) controller.joinRoom(room);
					else{
						AppController.closeDialog();
						createRoom(pendingRoom);
					}
				}
			}
			break;
		case 2:
			if(pendingItem != null) {
				final RosterItem item = pendingItem;
				// The prompt answer comes back to handleSubmit, where state 1 selects the
				// subscription branch.
				state = 1;
				currentItem = item;
				controller.askText(null, this, AppController.getText((short)0x01aa, item.getDisplayName()), null, 250,
						0, true, null, null, false);
			}else if(pendingRoom != null) {
				if(active) controller.sendPresence(7, pollingMs);
				else inviteToRoom(pendingRoom);
			}
			break;
		}	
	}

	public void handleSubmit(String text) {
		// Null or empty text skips every branch, but the roster is still refreshed.
		if(text != null && text.length() > 0) {
			if(state == 1) {
				final RosterItem item = currentItem;
				state = 1;
				AppController.prepareGroupChat();
				AppController.showNotification(2, new AppController(0, item.contactId, item.getDisplayName(), null, true), text);
				AppController.sendSubscription(item.getJid(), text);
				// The confirmation text depends on the item: type 5 with the "notifiable-on"
				// feature gets its own message.
				controller.showDialog(3, null, (item.getType() == 5 && item.hasFeature("notifiable-on")) ? AppController.getText((short)0x02db) : AppController.getText((short)0x01a9), this);
			}else if(state == 2) {
				MucRoom room = currentRoom;
				state = 2;
				AppController.prepareGroupChat();
				Vector occupants = room.getOccupants();
				String title;
				String type = "group";
				// The title is chosen in order: "room " plus jid for a known room, the contact's
				// name and id for a single occupant, and a generic title otherwise.
				if(AppController.findRoom(room.jid) != null)
					title = AppController.getText((short)0x0104) + " " + room.jid;
				else if(occupants.size() == 1) {
					RosterItem item = (RosterItem)occupants.elementAt(0);
					title = item.getDisplayName();
					type = item.contactId;
				}else title = AppController.getText((short)0x00c8);

				AppController.showNotification(2, 
						new AppController(0, type, title, null, true), text);

				String[] occupantsArray = new String[occupants.size()];
				for(int i=0; i < occupantsArray.length; i++)
					occupantsArray[i] = ((RosterItem)occupants.elementAt(i)).getJid();
				AppController.sendGroupInvite(occupantsArray, text);
				this.controller.showDialog(3, null, AppController.getText((short)0x01a9), this);
			}else if(state == 3) {
				final RosterItem item = currentItem;
				this.controller.openChat(item);
				this.controller.getRosterIndex().addGroup(text);
				AppController.updateItem(item, text, 11, true);
			}
		}
		this.controller.refreshRoster();
	}

	public void onIqResult(IqStanza iq, int type) {
		switch(type) {
		case 3:
			// Case 3 is the reply to createRoom's join. Only when it is valid are the filtered
			// occupants' contact ids added as members of the new group room.
			if(AppController.isResultValid(iq)) {
				Vector members = RosterFilter.filter(currentRoom.getOccupants(), true, null, true);
				String[] membersArray = new String[members.size()];
				for(int i=0; i < membersArray.length; i++)
					membersArray[i] = ((RosterItem)members.elementAt(i)).contactId;
				controller.joinRoom(groupRoom);
				controller.repaint();
				AppController.addMembers(groupRoom.roomJid, membersArray);
			}
			break;
		case 4:
			final String errorMsg = AppController.getErrorText(iq);
			// The server's error text is shown when present, and a fixed message otherwise.
			controller.showMessage(errorMsg != null ? errorMsg : AppController.getText((short)0x00e2), true, false);
		}
	}
}
