package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.IOException;
import java.util.Vector;

/**
 * The connection manager. It opens the link to the chat server over TCP (JabberStream) or over
 * the HTTP binding (BoshStream), signs in, receives every stanza of the link (through the
 * stream's ErrorReporter) and answers or routes it: the sign-in steps, the roster and presences,
 * IQ replies to the registered IqResultHandler. When the link drops, a ServerReconnector retries.
 * <p>
 * Transports are numbered as in the settings' networkMode: 1 TCP, 2 HTTP (4, automatic, tries TCP
 * and then HTTP). Every attempt runs on a thread of its own; its outcome reaches the listener
 * (the reconnector during a reconnection round): onConnected() once signed in,
 * onStateChanged(false) when it failed.
 */
public class ConnectionOwner implements Runnable {

	/** The id of the sign-in request. */
	static final String AUTH_ID = "auth1";

	static final String ROSTER_ID = "roster1";

	private static final int IDLE = 0, SIGNING_IN = 1, SIGNED_IN = 2;

	private int state;
	private boolean stopped;
	/** The transport of the current or last attempt. */
	private int transport;
	/** The transport the reconnector reads; refreshState takes it over from transport. */
	private int linkState;
	/** Set by prepareReconnect: the transport closeConnection tries next. */
	private int nextTransport;
	/** The transport the attempt thread that is starting opens. */
	private int startTransport;
	private boolean homeShown;
	private JabberStream tcp;
	private BoshStream bosh;
	private ConnectionListener listener;
	/** Stanzas of a failed HTTP-binding request, sent again once the link is back. */
	private Vector undelivered = new Vector();

	/** Receives IQ replies (AppController.setListener and register set it). */
	IqResultHandler replyHandler;

	/**
	 * A property of the MIDlet's descriptor: Chat-Host, Chat-Port, Chat-Http-Port, Chat-Domain.
	 */
	static String property(String name) {
		return Nimbuzz.getInstance().getAppProperty(name);
	}

	/**
	 * Signs in with the stored account's user name and password, on a new thread.
	 */
	public void connect() {
		stopped = false;
		homeShown = false;
		start(getInitialTransport());
	}

	/**
	 * Sends a stanza over the current link. Over TCP it goes out at once; over the HTTP binding it
	 * joins the next request.
	 */
	public void send(XmlElement stanza) {
		JabberStream stream = tcp;
		if (stream != null) {
			try {
				synchronized (stream) {
					stream.sendElement(stanza);
				}
			} catch (IOException e) {
				// The reader thread reports the broken link.
				BoshStream.logError(e, "ConnectionOwner.send()");
			}
		} else if (bosh != null) {
			bosh.enqueueStanza(stanza);
		}
	}

	private void start(int transport) {
		startTransport = transport;
		new Thread(this).start();
	}

	/**
	 * The attempt thread.
	 */
	public void run() {
		int t = startTransport;
		boolean failed = false;
		closeLink();
		showActivity(true);
		try {
			// dispatch waits for this block, so the first stanza finds the new stream in place.
			synchronized (this) {
				transport = t;
				state = SIGNING_IN;
				if (t == 1) {
					tcp = new JabberStream(property("Chat-Host"), Integer.parseInt(property("Chat-Port")), this);
				} else {
					bosh = BoshStream.getInstanceForOwner(this);
					bosh.connectTo(getDomain(), "http://" + property("Chat-Host") + ":" + property("Chat-Http-Port")
							+ "/http-bind/");
				}
			}
		} catch (SecurityException e) {
			onSecurityError();
		} catch (IOException e) {
			BoshStream.logError(e, "ConnectionOwner.run()");
			failed = true;
		}
		if (failed) {
			onConnectionLost();
		}
	}

	/**
	 * Closes the current link, outside the lock: closing the HTTP binding still performs requests.
	 */
	private void closeLink() {
		JabberStream oldTcp;
		BoshStream oldBosh;
		synchronized (this) {
			oldTcp = tcp;
			oldBosh = bosh;
			tcp = null;
			bosh = null;
		}
		if (oldTcp != null) {
			oldTcp.close();
		}
		if (oldBosh != null) {
			oldBosh.shutdown();
		}
	}

	/**
	 * Handles one stanza of the link.
	 */
	synchronized void dispatch(XmlElement stanza) {
		String name = stanza.getName();
		try {
			if (name.equals("stream:features")) {
				XmlElement compression = stanza.getChild("compression");
				if (compression != null && !tcp.isOutputCompressed() && "zlib".equals(compression.getChildText("method"))) {
					XmlElement compress = new XmlElement("compress", null, null);
					compress.setAttribute("xmlns", "http://jabber.org/protocol/compress");
					compress.add("method", null, null).appendText("zlib");
					send(compress);
				} else {
					send(AppController.getAuthStanza().getChild("iq"));
				}
			} else if (name.equals("compressed")) {
				// Both sides compress from here on; the stream starts again with a new header.
				tcp.enableCompression();
				tcp.restartStream();
			} else if (stanza instanceof IqStanza && ((IqStanza) stanza).getQuery() != null
					&& "jabber:iq:avatar".equals(((IqStanza) stanza).getQuery().getAttribute("xmlns"))) {
				onAvatar(((IqStanza) stanza).getQuery());
			} else if (stanza instanceof IqStanza) {
				onIq((IqStanza) stanza);
			} else if (stanza instanceof MessageElement || "subscribe".equals(stanza.getAttribute("type"))) {
				// Chats, group chats, invitations and contact events.
				RosterIndex.receive(stanza);
			} else if (stanza instanceof PresenceElement) {
				onPresence(stanza);
				XmlElement update = stanza.getChild("x");
				if (update != null && stanza.getAttribute("from") != null) {
					String from = stanza.getAttribute("from");
					checkAvatar(from.indexOf('/') != -1 ? from.substring(0, from.indexOf('/')) : from, update.getChildText("photo"));
				}
			}
		} catch (IOException e) {
			BoshStream.logError(e, "ConnectionOwner.dispatch()");
		}
	}

	private void onIq(IqStanza iq) {
		int type = iq.getType();
		if (AUTH_ID.equals(iq.getId())) {
			if (type == 3) {
				onSignedIn();
			} else {
				onAuthRefused();
			}
		} else if (ROSTER_ID.equals(iq.getId()) && type == 3) {
			setRoster(iq.getQuery());
		} else if (type == 3 && iq.getChild("files") != null) {
			// The user's files on the server: a list, or a file's content to play or save.
			XmlElement files = iq.getChild("files");
			AppController.openFile(Integer.parseInt(files.getAttribute("mode")), files, false);
		} else if ((type == 3 || type == 4) && replyHandler != null && iq.isAddressed()) {
			replyHandler.onIqResult(iq, type);
		} else if (type == 3 && AppController.isShareCommand(iq)) {
			// A file shared while no files screen listens: the controller tells the user itself.
			AppController controller = AppController.getDisplayController();
			controller.pendingText = AppController.getTextArg(iq);
			controller.navigate(53, null, AppController.getText((short) 270), controller);
		}
	}

	/**
	 * Asks for the roster, announces presence, tells the listener and, after the first sign-in of
	 * connect(), shows the home screen.
	 */
	private void onSignedIn() {
		state = SIGNED_IN;
		XmlElement rosterRequest = new XmlElement("iq", null, null);
		rosterRequest.setAttribute("type", "get");
		rosterRequest.setAttribute("id", ROSTER_ID);
		rosterRequest.add("query", "xmlns", "jabber:iq:roster");
		send(rosterRequest);
		send(new XmlElement("presence", null, null));
		if (bosh != null) {
			// From now on the HTTP binding polls with empty requests when nothing is queued.
			bosh.markDone();
		}
		ConnectionListener l = listener;
		if (l != null) {
			l.onConnected();
		}
		showActivity(false);
		if (!homeShown) {
			homeShown = true;
			RosterItemForm.checkVersion();
			AppController.getDisplayController().showScreenById(8);
		}
	}

	/**
	 * Wrong user name or password: the link closes and the log-in form shows with the error.
	 */
	private void onAuthRefused() {
		showActivity(false);
		stopped = true;
		state = IDLE;
		closeLink();
		AppController.showLoginForm();
		AppController.getDisplayController().showAlert(AppController.getText((short) 904), true, true);
	}

	/**
	 * The roster becomes the contacts list. Each item carries the contact's network, which also
	 * names its protocol, and may carry the contact's address with its position.
	 */
	private void setRoster(XmlElement query) {
		Vector contacts = new Vector();
		Vector items = query.getChildren();
		for (int i = 0; i < items.size(); i++) {
			XmlElement item = (XmlElement) items.elementAt(i);
			RosterItem contact = new RosterItem(item.getAttribute("jid"), item.getAttribute("name"), null, null, 0, null);
			String network = item.getAttribute("network");
			if (network != null) {
				contact.network = network;
				contact.protocol = network;
				contact.protocolName = network;
			}
			XmlElement address = item.getChild("address");
			if (address != null) {
				contact.address = address.getText();
				contact.latitude = address.getAttribute("latitude");
				contact.longitude = address.getAttribute("longitude");
				contact.accuracy = address.getAttribute("accuracy");
			}
			// A contact already listed keeps its presence: the server sends it again only on a change.
			RosterItem known = AppController.findRosterItem(contact.jid);
			if (known != null) {
				contact.presence = known.presence;
			}
			contacts.addElement(contact);
			checkAvatar(contact.jid, item.getAttribute("avatar"));
		}
		AppController.setContacts(contacts);
		AppController.getDisplayController().refreshRoster();
	}

	/**
	 * A contact's presence: "available", "away" (with a show element) or "unavailable".
	 */
	private void onPresence(XmlElement presence) {
		String type = presence.getAttribute("type");
		String from = presence.getAttribute("from");
		Vector contacts = AppController.getContacts();
		if (from == null || contacts == null || (type != null && !type.equals("unavailable"))) {
			return;
		}
		int slash = from.indexOf('/');
		if (slash != -1) {
			from = from.substring(0, slash);
		}
		String value = type != null ? "unavailable" : presence.getChild("show") != null ? "away" : "available";
		for (int i = 0; i < contacts.size(); i++) {
			RosterItem contact = (RosterItem) contacts.elementAt(i);
			if (contact.matchesJid(from)) {
				contact.presence = value;
			}
		}
		AppController.getDisplayController().refreshRoster();
	}

	/**
	 * The link failed or the server dropped it. A lost session starts the reconnection rounds; a
	 * failed attempt is reported to the listener, or, with no listener, is followed by HTTP in
	 * automatic mode after TCP, else by the reconnection rounds.
	 */
	public void onConnectionLost() {
		int was;
		synchronized (this) {
			was = state;
			state = IDLE;
		}
		if (was == SIGNED_IN) {
			new ServerReconnector(this).start();
		} else if (was == SIGNING_IN) {
			ConnectionListener l = listener;
			if (l != null) {
				// A reconnection round: the indicator runs on until the round ends (ServerReconnector).
				l.onStateChanged(false);
				return;
			}
			showActivity(false);
			if (transport == 1 && getNetworkMode() == 4) {
				start(2);
			} else {
				new ServerReconnector(this).start();
			}
		}
	}

	/**
	 * Only false is reported (BoshStream's worker failed).
	 */
	public void setConnected(boolean connected) {
		if (!connected) {
			onConnectionLost();
		}
	}

	/**
	 * Without a prepared attempt (prepareReconnect) this signs out: the link closes and stays
	 * closed. With one, the current link closes and the attempt starts.
	 */
	public void closeConnection() {
		int t;
		synchronized (this) {
			t = nextTransport;
			nextTransport = 0;
			state = IDLE;
			if (t == 0) {
				stopped = true;
			}
		}
		closeLink();
		if (t != 0) {
			start(t);
		}
	}

	/**
	 * The stanzas of a failed HTTP-binding request are kept and sent again once the link is back.
	 */
	public void deliver(XmlElement batch) {
		Vector stanzas = batch.getChildren();
		for (int i = 0; i < stanzas.size(); i++) {
			undelivered.addElement(stanzas.elementAt(i));
		}
	}

	/**
	 * BoshStream reports a lost link through this object.
	 */
	public ConnectionOwner getCallback() {
		return this;
	}

	public String getDomain() {
		return property("Chat-Domain");
	}

	private int getNetworkMode() {
		int mode = AppController.getSettings().networkMode;
		return mode == 0 ? 1 : mode;
	}

	/**
	 * The transport to try first: HTTP in HTTP mode, else TCP.
	 */
	public int getInitialTransport() {
		return getNetworkMode() == 2 ? 2 : 1;
	}

	public int getLinkState() {
		return linkState;
	}

	/**
	 * The transport of the current or last attempt.
	 */
	public int getTransport() {
		return transport;
	}

	public ConnectionListener getListener() {
		return listener;
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public boolean isConnected() {
		return state == SIGNED_IN;
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Sends what deliver kept, now that the link is back.
	 */
	public void onReconnected() {
		sendUndelivered();
	}

	/**
	 * The platform refused the network: no more attempts; the log-in form shows.
	 */
	public void onSecurityError() {
		stopped = true;
		AppController.showLoginForm();
	}

	public void prepareReconnect(int transport) {
		nextTransport = transport;
	}

	/**
	 * The transport of the attempt that has just ended becomes the link state.
	 */
	public void refreshState() {
		linkState = transport;
	}

	/**
	 * After a successful reconnection: sends what deliver kept.
	 */
	public void sendUndelivered() {
		while (undelivered.size() > 0) {
			XmlElement stanza = (XmlElement) undelivered.elementAt(0);
			undelivered.removeElementAt(0);
			send(stanza);
		}
	}

	// Avatars and the network activity indicator.

	/**
	 * The network activity indicator (on the home screen) runs while an attempt to connect is
	 * under way.
	 */
	private static void showActivity(boolean running) {
		AnimationItem monitor = AppController.getDisplayController().getNetworkMonitor();
		if (monitor != null && running) {
			monitor.start();
		} else if (monitor != null) {
			monitor.stop();
		}
	}

	/**
	 * The contact jid has the avatar named name (none when null), as the roster or a presence
	 * says. One not in the avatar cache is asked for at once; one whose name has changed is
	 * refreshed after 800 ms (BoshStream.startSend), a newer change replacing a waiting one.
	 */
	private static void checkAvatar(String jid, String name) {
		BoshStream cache = AppController.getAvatarCache();
		if (name == null || name.equals(cache.getAvatarName(jid))) {
			return;
		}
		if (cache.getAvatar(jid) == null) {
			AppController.requestAvatar(jid);
		} else {
			cache.stopSending();
			cache.startSend(jid);
		}
	}

	/**
	 * The server's avatar stanzas. The answer to a request announces the avatar: its sub stream
	 * (sid), the contact's jid, the avatar's name, the length of its base64 text (size) and of
	 * each chunk; an answer without them means there is nothing new. Each chunk (sid and base64
	 * text) follows in a stanza of its own; after the last the image is cached and the home
	 * screen shows it.
	 */
	private static void onAvatar(XmlElement query) {
		BoshStream cache = AppController.getAvatarCache();
		String sid = query.getAttribute("sid");
		if (query.getAttribute("size") != null) {
			cache.addSubStream(sid, query.getAttribute("jid"), query.getAttribute("name"));
			cache.setAvatarSize(sid, Integer.parseInt(query.getAttribute("size")));
			cache.setChunkLength(sid, Integer.parseInt(query.getAttribute("chunk")));
		} else if (query.getText() != null) {
			cache.appendImageData(sid, query.getText());
			if (cache.isComplete(sid)) {
				String jid = cache.finishImage(sid);
				RosterIndex home = AppController.getDisplayController().getRosterIndex();
				if (home != null) {
					home.updateAvatar(jid);
				}
			}
		}
	}
}
