/*
 * Stands in for the program's chat server, which cannot be had. It speaks the stanzas the program
 * sends, over TCP (with zlib stream compression) and over the HTTP binding, and does the work from
 * what it holds: the accounts, passwords and contacts of stubs/accounts.txt; sign-in; rosters;
 * presence of signed-in users to the users whose contacts they are; messages between signed-in
 * users; each account's text notifications (tags, badge) and phone verification, whose codes it
 * writes to its log instead of texting them (-Dnotify.codeTtl and -Dnotify.wait, in seconds, set
 * how long a code is valid and the wait once no try is left).
 *
 * Run: java stubs/ChatServer.java TCP_PORT HTTP_PORT [stubs/accounts.txt]
 * (port 0 picks a free port). When it listens it prints one line, "ChatServer tcp=PORT http=PORT",
 * and it runs until killed. It logs to stderr.
 *
 * Wire format (XMPP style): the TCP stream opens with
 *   <stream:stream to='DOMAIN' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>;
 * the server answers with its own header and <stream:features> offering
 *   <compression xmlns='http://jabber.org/features/compress'><method>zlib</method></compression>;
 * <compress xmlns='http://jabber.org/protocol/compress'><method>zlib</method></compress> is answered
 * with <compressed/>, after which both directions are zlib streams (sync-flushed) and the client
 * opens a new stream. Sign-in is <iq type='set'><query xmlns='jabber:iq:auth'> with username,
 * password and resource; the roster is <query xmlns='jabber:iq:roster'> with <item jid name
 * network subscription/>; then presence and message stanzas. The HTTP binding (POST /http-bind/)
 * wraps the same stanzas in <body xmlns='http://jabber.org/protocol/httpbind'>: a body without
 * sid creates a session (answered with sid, authid, polling in seconds), later bodies carry sid
 * and rid, are answered at once with the stanzas waiting for the session (polling), and
 * type='terminate' ends the session; an unknown sid is answered with type='terminate'
 * condition='item-not-found'.
 *
 * IQ requests are handled by one handler per namespace (see the iqHandlers table).
 *
 * Map service: the program asks http://services.DOMAIN/map/ for the map of a contact's address
 * with this server's HTTP port as its HTTP proxy; GET /map/ answers a plain PNG of the asked
 * position, size and zoom (see map()). A roster item of a user with an address carries
 * <address latitude='..' longitude='..' accuracy='..'>TEXT</address>.
 *
 * Contact events, subscriptions, group chats (see chatPresence): the first available presence
 * brings the user's contact events (accounts.txt "event" lines) as <message type='headline'>
 * with <event xmlns='urn:chat:events' key mode jid name>TEXT</event>; <iq type='set'> with
 * <query xmlns='urn:chat:events'><done key/></query> drops one (no answer). <presence
 * type='subscribe' to=JID> with <status>MESSAGE</status> goes on to the user of JID. Group chats
 * live at ROOM@conference.DOMAIN: <iq type='set' to=ROOM> with <query
 * xmlns='http://jabber.org/protocol/muc#owner'/> creates one; presence to ROOM/NICK enters it; a
 * message to ROOM with <x xmlns='http://jabber.org/protocol/muc#user'><invite to=JID>
 * [<reason>]</invite></x> makes JID a member and reaches it from ROOM; a message type='groupchat'
 * to ROOM goes to the other occupants from ROOM/NICK.
 *
 * Avatars (see avatar()): every user has one (a PNG); a roster item of a user carries its name
 * (avatar='NAME', a digest), <iq type='get'> with <query xmlns='jabber:iq:avatar' jid [name]/>
 * is answered with the avatar in base64 chunks, and a new avatar that a user sets (urn:files) is
 * announced to the contacts by presence with <x xmlns='vcard-temp:x:update'><photo>NAME.
 * Imported phone contacts arrive as <iq type='set'> with <query xmlns='jabber:iq:roster'><item
 * name phone phone-type><group/></item> (see addToRoster). GET /version serves the program's
 * newest version, given by the data file's line "version MAJOR.MINOR.BUILD URL" (none without).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ChatServer {

	static final String HTTPBIND = "http://jabber.org/protocol/httpbind";
	/** A session of the HTTP binding that has not polled for this long is ended. */
	static final long BOSH_INACTIVITY_MS = 30000;

	/** One IQ namespace's handler: returns the reply, or null when it sends none. */
	interface IqHandler {
		El handle(Session session, El iq, El query);
	}

	static class Account {
		final String name, password, displayName;
		final List<Contact> contacts = new ArrayList<>();
		/** The user's address as the roster sends it with the contact, or null when it has none. */
		El address;

		Account(String name, String password, String displayName) {
			this.name = name;
			this.password = password;
			this.displayName = displayName;
		}
	}

	/** A roster entry: a user of this server (local) or an address on another network. */
	static class Contact {
		final String address, network, name;

		Contact(String address, String network, String name) {
			this.address = address;
			this.network = network;
			this.name = name;
		}

		boolean isLocal() {
			return address.indexOf('@') < 0;
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, IqHandler> iqHandlers = new HashMap<>();
	/** Signed-in sessions by user name. */
	final Map<String, List<Session>> online = new HashMap<>();
	final Map<String, BoshSession> boshSessions = new ConcurrentHashMap<>();
	final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		int tcpPort = Integer.parseInt(args[0]);
		int httpPort = Integer.parseInt(args[1]);
		String file = args.length > 2 ? args[2] : "stubs/accounts.txt";
		new ChatServer(file).start(tcpPort, httpPort);
	}

	ChatServer(String accountsFile) throws IOException {
		loadAccounts(accountsFile);
		iqHandlers.put("jabber:iq:auth", this::auth);
		iqHandlers.put("jabber:iq:roster", this::roster);
		iqHandlers.put(AVATAR, this::avatar);
		iqHandlers.put("http://jabber.org/protocol/muc#owner", this::createRoom);
		iqHandlers.put(EVENTS, this::eventDone);
		iqHandlers.put(NOTIFY, this::notify);
		iqHandlers.put(FILES, this::files);
	}

	/**
	 * Lines "user NAME PASSWORD DISPLAY NAME" and "contact OWNER ADDRESS NETWORK DISPLAY NAME";
	 * an address without "@" is a user of this server; "address NAME LATITUDE LONGITUDE ACCURACY
	 * TEXT" gives a user an address ("-" for a value not known); "version NUMBER URL" names the
	 * program's newest version. "#" starts a comment.
	 */
	void loadAccounts(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+", 5);
			if (f[0].equals("user")) {
				accounts.put(f[1], new Account(f[1], f[2], f.length > 3 ? line.split("\\s+", 4)[3] : f[1]));
			} else if (f[0].equals("contact")) {
				accounts.get(f[1]).contacts.add(new Contact(f[2], f[3], f.length > 4 ? f[4] : f[2]));
			} else if (f[0].equals("address")) {
				accounts.get(f[1]).address = addressOf(line.split("\\s+", 6));
			} else if (f[0].equals("version")) {
				version = new String[] { f[1], f[2] };
			} else if (f[0].equals("event")) {
				events.computeIfAbsent(f[1], k -> new ArrayList<>()).add(line.split("\\s+", 8));
			}
		}
	}

	/**
	 * The roster's address element of fields "address NAME LATITUDE LONGITUDE ACCURACY TEXT": the
	 * text, and the position and accuracy as attributes, empty when not known.
	 */
	static El addressOf(String[] f) {
		El address = new El("address").text(f[5]);
		String[] names = { "latitude", "longitude", "accuracy" };
		for (int i = 0; i < names.length; i++) {
			address.attr(names[i], f[i + 2].equals("-") ? "" : f[i + 2]);
		}
		return address;
	}

	void start(int tcpPort, int httpPort) throws IOException {
		ServerSocket tcp = new ServerSocket(tcpPort);
		HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 50);
		http.createContext("/", this::handleHttp);
		http.createContext("/map/", this::map);
		http.createContext("/version", this::version);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		Thread reaper = new Thread(this::reapIdleBoshSessions);
		reaper.setDaemon(true);
		reaper.start();
		System.out.println("ChatServer tcp=" + tcp.getLocalPort() + " http=" + http.getAddress().getPort());
		System.out.flush();
		while (true) {
			Socket socket = tcp.accept();
			new Thread(new TcpSession(socket)).start();
		}
	}

	static void log(String s) {
		System.err.println("[ChatServer] " + s);
	}

	// ---------------------------------------------------------------- sessions

	abstract class Session {
		String user;
		String resource = "";
		String domain = "localhost";
		boolean available;

		abstract void send(String xml);

		String bareJid() {
			return user + "@" + domain;
		}

		String fullJid() {
			return bareJid() + "/" + resource;
		}

		/** Signs out: others see the user go offline when no other session of theirs is online. */
		void end() {
			if (user == null) {
				return;
			}
			boolean wasAvailable = available;
			synchronized (ChatServer.this) {
				List<Session> list = online.get(user);
				if (list != null) {
					list.remove(this);
					if (list.isEmpty()) {
						online.remove(user);
					}
				}
			}
			available = false;
			if (wasAvailable && !isAvailable(user)) {
				broadcastPresence(this, new El("presence").attr("type", "unavailable"));
			}
			log(fullJid() + " signed out");
			user = null;
		}
	}

	class TcpSession extends Session implements Runnable {
		final Socket socket;
		Writer out;

		TcpSession(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				log("send failed: " + e);
			}
		}

		public void run() {
			try {
				InputStream rawIn = socket.getInputStream();
				OutputStream rawOut = socket.getOutputStream();
				out = new OutputStreamWriter(rawOut, StandardCharsets.UTF_8);
				XmlReader in = new XmlReader(new InputStreamReader(rawIn, StandardCharsets.UTF_8));
				boolean compressed = false;
				El e;
				while ((e = in.next()) != null) {
					if (e.name.equals("stream:stream")) {
						if (e.attr("to") != null) {
							domain = e.attr("to");
						}
						El features = new El("stream:features");
						if (!compressed) {
							features.add(new El("compression").attr("xmlns", "http://jabber.org/features/compress")
									.add(new El("method").text("zlib")));
						}
						features.add(new El("auth").attr("xmlns", "http://jabber.org/features/iq-auth"));
						send("<?xml version='1.0'?><stream:stream from='" + escape(domain) + "' id='" + newId()
								+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>"
								+ features);
					} else if (e.name.equals("/stream:stream")) {
						send("</stream:stream>");
						break;
					} else if (e.name.equals("compress")) {
						El method = e.child("method");
						if (compressed || method == null || !method.text.toString().equals("zlib")) {
							send("<failure xmlns='http://jabber.org/protocol/compress'><unsupported-method/></failure>");
							continue;
						}
						synchronized (this) {
							send("<compressed xmlns='http://jabber.org/protocol/compress'/>");
							out = new OutputStreamWriter(new DeflaterOutputStream(rawOut, new Deflater(), true),
									StandardCharsets.UTF_8);
						}
						// available() is 0, so the reader returns what is inflated instead of waiting for more
						// (InflaterInputStream answers 1 until the end).
						in = new XmlReader(new InputStreamReader(new InflaterInputStream(rawIn, new Inflater()) {
							public int available() {
								return 0;
							}
						}, StandardCharsets.UTF_8));
						compressed = true;
						log("stream compressed");
					} else {
						handle(this, e);
					}
				}
			} catch (IOException e) {
				log("connection ended: " + e);
			} finally {
				end();
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	class BoshSession extends Session {
		final String sid = newId();
		final List<String> waiting = new ArrayList<>();
		volatile long lastSeen = System.currentTimeMillis();

		synchronized void send(String xml) {
			waiting.add(xml);
		}

		synchronized String drain() {
			StringBuilder sb = new StringBuilder();
			for (String s : waiting) {
				sb.append(s);
			}
			waiting.clear();
			return sb.toString();
		}
	}

	// ---------------------------------------------------------------- HTTP binding

	void handleHttp(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!exchange.getRequestMethod().equals("POST") || !path.startsWith("/http-bind")) {
				reply(exchange, 404, "text/plain", "not found");
				return;
			}
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			El body = new XmlReader(new StringReader(request)).next();
			reply(exchange, 200, "text/xml; charset=utf-8", bind(body));
		} catch (RuntimeException e) {
			log("HTTP request failed: " + e);
			reply(exchange, 400, "text/plain", "bad request");
		}
	}

	/** One HTTP-binding request body in, the response body out. */
	String bind(El body) {
		String sid = body.attr("sid");
		BoshSession session = sid != null ? boshSessions.get(sid) : null;
		if ("terminate".equals(body.attr("type"))) {
			if (session != null) {
				for (El stanza : body.children) {
					handle(session, stanza);
				}
				boshSessions.remove(session.sid);
				session.end();
			}
			return "<body type='terminate' xmlns='" + HTTPBIND + "'/>";
		}
		if (sid == null) {
			session = new BoshSession();
			if (body.attr("to") != null) {
				session.domain = body.attr("to");
			}
			boshSessions.put(session.sid, session);
			log("HTTP-binding session " + session.sid + " created");
			return "<body xmlns='" + HTTPBIND + "' sid='" + session.sid + "' authid='" + newId()
					+ "' polling='1' wait='60' inactivity='" + BOSH_INACTIVITY_MS / 1000
					+ "' requests='2' hold='1' ver='1.6' from='" + escape(session.domain) + "'/>";
		}
		if (session == null) {
			return "<body type='terminate' condition='item-not-found' xmlns='" + HTTPBIND + "'/>";
		}
		session.lastSeen = System.currentTimeMillis();
		for (El stanza : body.children) {
			handle(session, stanza);
		}
		return "<body xmlns='" + HTTPBIND + "'>" + session.drain() + "</body>";
	}

	static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	// ---------------------------------------------------------------- map service

	/**
	 * GET /map/?lt=LATITUDE&lg=LONGITUDE&a=ACCURACY&w=WIDTH&h=HEIGHT&z=ZOOM. The program asks for
	 * http://services.DOMAIN/map/ with this server as its HTTP proxy, so the request line holds
	 * the absolute URI; its path picks this context all the same. The answer is a PNG of w x h
	 * pixels: a plain background, a grid fixed to the world whose spacing grows with the zoom
	 * (1..17), the accuracy circle (metres) and a marker at the asked position in the centre. A
	 * request without a position, or without a size and zoom in range, is refused with 400.
	 */
	void map(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		double lat = 0, lon = 0, accuracy = 0;
		int w = 0, h = 0, zoom = 0;
		try {
			lat = Double.parseDouble(q.get("lt"));
			lon = Double.parseDouble(q.get("lg"));
			accuracy = q.getOrDefault("a", "").isEmpty() ? 0 : Double.parseDouble(q.get("a"));
			w = Integer.parseInt(q.get("w"));
			h = Integer.parseInt(q.get("h"));
			zoom = Integer.parseInt(q.get("z"));
		} catch (NullPointerException | NumberFormatException e) {
			// Left 0, the zoom (read last) refuses the request below.
		}
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || w < 1 || h < 1 || w > 2048 || h > 2048 || zoom < 1 || zoom > 17) {
			log("map refused: " + exchange.getRequestURI());
			reply(exchange, 400, "text/plain", "a position (lt, lg), a size (w, h) and a zoom (z, 1..17) are needed");
			return;
		}
		// The world is 256 * 2^zoom pixels wide; the grid lines keep their place in it.
		double world = 256 * Math.pow(2, zoom);
		double x = (lon + 180) / 360 * world;
		double y = (90 - lat) / 180 * world;
		int spacing = 4 * zoom;
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(0xEDE8DC));
		g.fillRect(0, 0, w, h);
		g.setColor(new java.awt.Color(0xC4BBA8));
		for (int i = Math.floorMod((long) Math.floor(w / 2.0 - x), spacing); i < w; i += spacing) {
			g.drawLine(i, 0, i, h);
		}
		for (int i = Math.floorMod((long) Math.floor(h / 2.0 - y), spacing); i < h; i += spacing) {
			g.drawLine(0, i, w, i);
		}
		double metresPerPixel = 40075016 * Math.cos(Math.toRadians(lat)) / world;
		int r = (int) Math.min(w + h, Math.round(accuracy / metresPerPixel));
		g.setColor(new java.awt.Color(0x4080FF));
		g.drawOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
		g.setColor(new java.awt.Color(0xD02020));
		g.fillOval(w / 2 - 5, h / 2 - 5, 10, 10);
		g.setColor(java.awt.Color.BLACK);
		g.drawOval(w / 2 - 5, h / 2 - 5, 10, 10);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		exchange.getResponseBody().write(png.toByteArray());
		exchange.close();
	}

	void reapIdleBoshSessions() {
		while (true) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			for (BoshSession s : boshSessions.values()) {
				if (now - s.lastSeen > BOSH_INACTIVITY_MS) {
					boshSessions.remove(s.sid);
					log("HTTP-binding session " + s.sid + " timed out");
					s.end();
				}
			}
		}
	}

	// ---------------------------------------------------------------- stanzas

	/** A stanza from a session, over either transport. */
	void handle(Session session, El stanza) {
		switch (stanza.name) {
		case "iq":
			handleIq(session, stanza);
			break;
		case "presence":
			if (session.user != null && !chatPresence(session, stanza)) {
				handlePresence(session, stanza);
			}
			break;
		case "message":
			if (session.user != null && !roomMessage(session, stanza)) {
				routeMessage(session, stanza);
			}
			break;
		default:
			log("ignored <" + stanza.name + ">");
		}
	}

	void handleIq(Session session, El iq) {
		String type = iq.attr("type");
		if (!"get".equals(type) && !"set".equals(type)) {
			return;
		}
		El query = iq.children.isEmpty() ? null : iq.children.get(0);
		String namespace = query != null ? query.attr("xmlns") : null;
		IqHandler handler = namespace != null ? iqHandlers.get(namespace) : null;
		El reply;
		if (session.user == null && !"jabber:iq:auth".equals(namespace)) {
			reply = error(iq, 401, "auth", "not-authorized");
		} else if (handler == null) {
			reply = error(iq, 501, "cancel", "feature-not-implemented");
		} else {
			reply = handler.handle(session, iq, query);
		}
		if (reply != null) {
			session.send(reply.toString());
		}
	}

	/** A reply to the iq from the server; the type is set by the caller. */
	El result(Session session, El iq) {
		El reply = new El("iq").attr("type", "result").attr("from", session.domain);
		if (iq.attr("id") != null) {
			reply.attr("id", iq.attr("id"));
		}
		if (session.user != null) {
			reply.attr("to", session.fullJid());
		}
		return reply;
	}

	El error(El iq, int code, String type, String condition) {
		El reply = new El("iq").attr("type", "error");
		if (iq.attr("id") != null) {
			reply.attr("id", iq.attr("id"));
		}
		reply.add(new El("error").attr("code", String.valueOf(code)).attr("type", type)
				.add(new El(condition).attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas")));
		return reply;
	}

	/** jabber:iq:auth: get lists the fields, set signs in with them. */
	El auth(Session session, El iq, El query) {
		if (iq.attr("type").equals("get")) {
			El reply = result(session, iq);
			reply.add(new El("query").attr("xmlns", "jabber:iq:auth").add(new El("username"))
					.add(new El("password")).add(new El("resource")));
			return reply;
		}
		String name = query.childText("username");
		String password = query.childText("password");
		Account account = name != null ? accounts.get(name) : null;
		if (account == null || !account.password.equals(password)) {
			log("sign-in refused for " + name);
			El reply = error(iq, 401, "auth", "not-authorized");
			reply.children.get(0).add(new El("text").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas")
					.text("Wrong user name or password"));
			return reply;
		}
		session.user = name;
		String resource = query.childText("resource");
		session.resource = resource != null && !resource.isEmpty() ? resource : "res" + newId().substring(0, 4);
		synchronized (this) {
			online.computeIfAbsent(name, k -> new ArrayList<>()).add(session);
		}
		log(session.fullJid() + " signed in");
		return result(session, iq);
	}

	/** jabber:iq:roster get: the user's contacts, each with its network. */
	El roster(Session session, El iq, El query) {
		if (iq.attr("type").equals("set")) {
			return addToRoster(session, iq, query);
		}
		El reply = result(session, iq);
		El list = new El("query").attr("xmlns", "jabber:iq:roster");
		for (Contact c : accounts.get(session.user).contacts) {
			El item = new El("item").attr("jid", jidOf(c, session.domain)).attr("name", c.name)
					.attr("network", c.network).attr("subscription", "both");
			Account user = c.isLocal() ? accounts.get(c.address) : null;
			if (user != null && user.address != null) {
				item.add(user.address);
			}
			if (user != null) {
				item.attr("avatar", avatarName(avatarOf(user.name)));
			}
			list.add(item);
		}
		reply.add(list);
		return reply;
	}

	String jidOf(Contact c, String domain) {
		return c.isLocal() ? c.address + "@" + domain : c.address;
	}

	/**
	 * Available (no type) or unavailable presence goes to the signed-in users who have the sender
	 * among their contacts; the first available presence also brings the sender the presence of
	 * its signed-in contacts.
	 */
	void handlePresence(Session session, El presence) {
		String type = presence.attr("type");
		if (type == null) {
			boolean first = !session.available;
			session.available = true;
			El out = new El("presence");
			if (presence.child("show") != null) {
				out.add(new El("show").text(presence.childText("show")));
			}
			if (presence.child("status") != null) {
				out.add(new El("status").text(presence.childText("status")));
			}
			broadcastPresence(session, out);
			if (first) {
				for (Contact c : accounts.get(session.user).contacts) {
					if (c.isLocal()) {
						for (Session other : sessionsOf(c.address)) {
							if (other.available) {
								session.send(new El("presence").attr("from", other.fullJid())
										.attr("to", session.bareJid()).toString());
							}
						}
					}
				}
			}
		} else if (type.equals("unavailable")) {
			session.available = false;
			if (!isAvailable(session.user)) {
				broadcastPresence(session, new El("presence").attr("type", "unavailable"));
			}
		}
	}

	void broadcastPresence(Session from, El presence) {
		presence.attr("from", from.fullJid());
		for (Account a : accounts.values()) {
			for (Contact c : a.contacts) {
				if (c.isLocal() && c.address.equals(from.user)) {
					for (Session s : sessionsOf(a.name)) {
						s.send(presence.attr("to", s.bareJid()).toString());
					}
				}
			}
		}
	}

	/** A message to a user of this server goes to each of the user's sessions. */
	void routeMessage(Session session, El message) {
		String to = message.attr("to");
		String name = to != null && to.indexOf('@') > 0 ? to.substring(0, to.indexOf('@')) : null;
		List<Session> targets = name != null ? sessionsOf(name) : Collections.emptyList();
		if (targets.isEmpty()) {
			log("message to " + to + " dropped: not signed in here");
			return;
		}
		message.attr("from", session.fullJid());
		for (Session s : targets) {
			s.send(message.toString());
		}
	}

	synchronized List<Session> sessionsOf(String user) {
		List<Session> list = online.get(user);
		return list != null ? new ArrayList<>(list) : Collections.emptyList();
	}

	boolean isAvailable(String user) {
		for (Session s : sessionsOf(user)) {
			if (s.available) {
				return true;
			}
		}
		return false;
	}

	String newId() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	// ---------------------------------------------------------------- text notifications and phone verification

	static final String NOTIFY = "jabber:iq:notify";
	/** Seconds a texted code stays valid, and seconds to wait once no try is left (-Dnotify.codeTtl, -Dnotify.wait). */
	static final long CODE_TTL = Long.getLong("notify.codeTtl", 300);
	static final long CODE_WAIT = Long.getLong("notify.wait", 60);
	/** Wrong codes allowed for one code. */
	static final int CODE_TRIES = 3;

	/** What the server holds per account for text notifications. */
	static class NotifyState {
		final Set<String> tags = new TreeSet<>();
		int badge;
		String phone;
		boolean registered;
		boolean notifiable;
		/** The code texted last, null when none is valid; valid from codeFrom to codeUntil (ms). */
		String code;
		long codeFrom, codeUntil;
		int triesLeft;
	}

	final Map<String, NotifyState> notifyStates = new HashMap<>();

	/**
	 * jabber:iq:notify set, one request in the query:
	 * <phone>NUMBER</phone> texts a code to the number (here: writes it to the log) and answers a
	 * result with <request/>; <code>DIGITS</code> checks it: right, the number is verified and the
	 * answer is a result with <confirm/>; wrong, error 400 with <count> (the tries left) in the error,
	 * or, when no try is left, error 403 with <retry> (the seconds until the next code, which the
	 * server texts at once and which is valid after the wait); while waiting, both requests get 403
	 * with the seconds left; an expired code (or none) gets 410.
	 * <notifiable>true|false</notifiable> (a verified number needed, else 405) answers <confirm/>;
	 * <tag action='add|remove'>TAG</tag> and <badge>N</badge> change the account's tags and badge
	 * (empty result).
	 */
	synchronized El notify(Session session, El iq, El query) {
		NotifyState s = notifyStates.computeIfAbsent(session.user, k -> new NotifyState());
		El request = query.children.isEmpty() ? new El("") : query.children.get(0);
		String text = request.text.toString().trim();
		long now = System.currentTimeMillis();
		switch (request.name) {
		case "phone":
			if (s.code != null && now < s.codeFrom) {
				return waitError(iq, s, now);
			}
			if (text.isEmpty()) {
				return error(iq, 400, "modify", "bad-request");
			}
			s.phone = text;
			textCode(session, s, now);
			return notifyResult(session, iq, "request");
		case "code":
			if (s.code != null && now < s.codeFrom) {
				return waitError(iq, s, now);
			}
			if (s.code == null || now >= s.codeUntil) {
				s.code = null;
				return error(iq, 410, "cancel", "gone");
			}
			if (text.equals(s.code)) {
				s.code = null;
				s.registered = true;
				log(session.user + " verified " + s.phone);
				return notifyResult(session, iq, "confirm");
			}
			if (--s.triesLeft > 0) {
				El reply = error(iq, 400, "modify", "bad-request");
				reply.children.get(0).add(new El("count").text(String.valueOf(s.triesLeft)));
				return reply;
			}
			textCode(session, s, now + CODE_WAIT * 1000);
			return waitError(iq, s, now);
		case "notifiable":
			if (!s.registered) {
				return error(iq, 405, "cancel", "not-allowed");
			}
			s.notifiable = Boolean.parseBoolean(text);
			log(session.user + " notifiable " + s.notifiable);
			return notifyResult(session, iq, "confirm");
		case "tag":
			if ("add".equals(request.attr("action"))) {
				s.tags.add(text);
			} else {
				s.tags.remove(text);
			}
			log(session.user + " tags " + s.tags);
			return result(session, iq);
		case "badge":
			s.badge = Integer.parseInt(text);
			log(session.user + " badge " + s.badge);
			return result(session, iq);
		default:
			return error(iq, 400, "modify", "bad-request");
		}
	}

	/** A new code for the account's number, valid from the time given; the text it would send is logged. */
	void textCode(Session session, NotifyState s, long from) {
		s.code = String.format("%04d", random.nextInt(10000));
		s.codeFrom = from;
		s.codeUntil = from + CODE_TTL * 1000;
		s.triesLeft = CODE_TRIES;
		long in = (from - System.currentTimeMillis() + 999) / 1000;
		log("text to " + s.phone + " for " + session.user + (in > 0 ? " in " + in + " s" : "") + ": code " + s.code);
	}

	El waitError(El iq, NotifyState s, long now) {
		El reply = error(iq, 403, "wait", "policy-violation");
		reply.children.get(0).add(new El("retry").text(String.valueOf((s.codeFrom - now + 999) / 1000)));
		return reply;
	}

	El notifyResult(Session session, El iq, String answer) {
		return result(session, iq).add(new El("query").attr("xmlns", NOTIFY).add(new El(answer)));
	}

	// ---------------------------------------------------------------- contact events, subscriptions, group chats

	static final String EVENTS = "urn:chat:events";

	/** Each user's contact events: the fields of "event OWNER KEY MODE ADDRESS FIRST LAST TEXT". */
	final Map<String, List<String[]>> events = new ConcurrentHashMap<>();

	/** A group chat: its members' user names and its occupants' nicknames. */
	static class Room {
		final Set<String> members = ConcurrentHashMap.newKeySet();
		final Map<Session, String> occupants = new ConcurrentHashMap<>();
	}

	final Map<String, Room> rooms = new ConcurrentHashMap<>();

	/**
	 * The presence the chats take; false leaves it to handlePresence. The first available presence
	 * also brings the user's contact events; a subscription request goes to the user it names
	 * with its message; presence to ROOM/NICK enters the room, unavailable leaves it.
	 */
	boolean chatPresence(Session session, El presence) {
		String to = presence.attr("to");
		String type = presence.attr("type");
		if (to == null) {
			if (type == null && !session.available) {
				sendEvents(session);
			}
			return false;
		}
		if ("subscribe".equals(type)) {
			El out = new El("presence").attr("type", "subscribe").attr("from", session.bareJid()).attr("to", to);
			if (presence.child("status") != null) {
				out.add(new El("status").text(presence.childText("status")));
			}
			for (Session s : sessionsOf(userOf(to))) {
				s.send(out.toString());
			}
			log(session.user + " invites " + to);
			return true;
		}
		int slash = to.indexOf('/');
		if (slash < 0) {
			return false;
		}
		Room room = rooms.computeIfAbsent(to.substring(0, slash), k -> new Room());
		if ("unavailable".equals(type)) {
			room.occupants.remove(session);
		} else {
			room.occupants.put(session, to.substring(slash + 1));
			room.members.add(session.user);
			log(session.user + " entered " + to.substring(0, slash));
		}
		return true;
	}

	/** The user name of a jid of this server (the part before "@"). */
	static String userOf(String jid) {
		int at = jid.indexOf('@');
		return at > 0 ? jid.substring(0, at) : jid;
	}

	void sendEvents(Session session) {
		for (String[] e : events.getOrDefault(session.user, Collections.emptyList())) {
			String jid = e[4].indexOf('@') < 0 ? e[4] + "@" + session.domain : e[4];
			session.send(new El("message").attr("type", "headline").attr("from", session.domain)
					.attr("to", session.bareJid()).add(new El("event").attr("xmlns", EVENTS).attr("key", e[2])
							.attr("mode", e[3]).attr("jid", jid).attr("name", e[5] + " " + e[6]).text(e[7]))
					.toString());
		}
	}

	/** urn:chat:events set with <done key/>: the user is done with that event; it is not sent again. */
	El eventDone(Session session, El iq, El query) {
		El done = query.child("done");
		List<String[]> list = events.get(session.user);
		if (done != null && list != null) {
			list.removeIf(e -> e[2].equals(done.attr("key")));
		}
		return null;
	}

	/** muc#owner set to ROOM: the group chat is made, with the user as a member. */
	El createRoom(Session session, El iq, El query) {
		String to = iq.attr("to");
		if (to == null) {
			return error(iq, 400, "modify", "bad-request");
		}
		rooms.computeIfAbsent(to, k -> new Room()).members.add(session.user);
		log(session.user + " created " + to);
		return result(session, iq);
	}

	/**
	 * A message to a group chat; false for one to a user. Invitations make the invited users
	 * members and reach them from the room; a group message goes to the other occupants from
	 * ROOM/NICK.
	 */
	boolean roomMessage(Session session, El message) {
		String to = message.attr("to");
		Room room = to != null ? rooms.get(to) : null;
		if (room == null) {
			return false;
		}
		El x = message.child("x");
		if (x != null) {
			for (El invite : x.children) {
				El out = new El("invite").attr("from", session.bareJid());
				if (invite.child("reason") != null) {
					out.add(new El("reason").text(invite.childText("reason")));
				}
				String user = userOf(invite.attr("to"));
				room.members.add(user);
				for (Session s : sessionsOf(user)) {
					s.send(new El("message").attr("from", to).attr("to", invite.attr("to"))
							.add(new El("x").attr("xmlns", "http://jabber.org/protocol/muc#user").add(out)).toString());
				}
				log(session.user + " invites " + user + " to " + to);
			}
			return true;
		}
		String nick = room.occupants.get(session);
		if (nick == null) {
			log("group message to " + to + " dropped: " + session.user + " has not entered it");
			return true;
		}
		message.attr("from", to + "/" + nick);
		for (Session s : room.occupants.keySet()) {
			if (s != session && s.user != null) {
				s.send(message.toString());
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- files and avatars

	/**
	 * The file service, namespace urn:files; the query's action says what is asked. list (type:
	 * all, voicemessage, audio, video or image; mode) answers <files mode> holding <file name type
	 * size from to duration><caption/></file> for each of the user's files of that type. get and
	 * save (id: the file's name; mode) send <files mode><file name type size>BASE64</file></files>,
	 * save then its save command. upload (transfer, name, size, voice, duration, caption, <to
	 * jid/>...) and avatar (transfer, name, size) announce a transfer, answered with the transfer
	 * command, or cancel when no recipient is a user here. data (transfer) brings the transfer's
	 * content in base64: an avatar becomes the user's avatar; a file is stored for the sender and
	 * for each recipient, and a signed-in recipient hears the share command; the answer is back,
	 * or an error with the confirm command for an unknown transfer or a wrong size. forward (id,
	 * <to jid/>...) stores a copy for each recipient (dismiss; an error with code 10 when none is a
	 * user here), delete (id) removes the file (delete). An unknown file is an error with code 1.
	 * avatar with type get (user) answers that user's avatar as get does a file. The commands are
	 * <command xmlns action id>text</command>; names are unique in a user's files.
	 */
	static final String FILES = "urn:files";

	/** A file held for a user: sender's and recipients' display names, length in seconds. */
	static class StoredFile {
		String name, type, caption, from, to;
		int duration;
		byte[] data;
	}

	/** Each user's files, in the order they came. */
	final Map<String, List<StoredFile>> files = new HashMap<>();
	/** Transfers announced and waiting for their content, by "user/transfer id". */
	final Map<String, El> transfers = new HashMap<>();
	/** The users' avatars as they uploaded them. */
	final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

	El files(Session session, El iq, El query) {
		synchronized (files) {
			return fileRequest(session, iq, query, String.valueOf(query.attr("action")));
		}
	}

	El fileRequest(Session session, El iq, El query, String action) {
		String user = session.user;
		List<StoredFile> mine = files.computeIfAbsent(user, k -> new ArrayList<>());
		String id = query.attr("id");
		StoredFile file = null;
		for (StoredFile f : mine) {
			if (f.name.equals(id)) {
				file = f;
			}
		}
		String transfer = query.attr("transfer");
		switch (action) {
		case "list": {
			El list = new El("files").attr("xmlns", FILES).attr("mode", query.attr("mode"));
			for (StoredFile f : mine) {
				if ("all".equals(query.attr("type")) || f.type.equals(query.attr("type"))) {
					El e = new El("file").attr("name", f.name).attr("type", f.type).attr("size", "" + f.data.length)
							.attr("from", f.from).attr("to", f.to).attr("duration", "" + f.duration);
					list.add(f.caption != null ? e.add(new El("caption").text(f.caption)) : e);
				}
			}
			return result(session, iq).add(list);
		}
		case "avatar":
			if ("get".equals(iq.attr("type"))) {
				byte[] avatar = avatars.get(query.attr("user"));
				return avatar == null ? fileError(iq, action, null, 1)
						: result(session, iq).add(content(query, "avatar", "image", avatar));
			}
			// An announced avatar is kept like an upload.
		case "upload":
			if (action.equals("upload") && recipientsHere(query).isEmpty()) {
				return command(session, iq, "cancel", transfer);
			}
			transfers.put(user + "/" + transfer, query);
			return command(session, iq, "transfer", transfer);
		case "data": {
			El upload = transfers.remove(user + "/" + transfer);
			byte[] data = Base64.getMimeDecoder().decode(query.text.toString().trim());
			if (upload == null || data.length != Long.parseLong(upload.attr("size"))) {
				return error(iq, 400, "modify", "bad-request").add(new El("command").attr("xmlns", FILES)
						.attr("action", "confirm").attr("id", transfer));
			}
			if (upload.attr("action").equals("avatar")) {
				avatars.put(user, data);
				log(user + " set an avatar of " + data.length + " bytes");
				announceAvatar(session);
				announceAvatar(session);
				return command(session, iq, "back", transfer);
			}
			StoredFile f = new StoredFile();
			f.name = upload.attr("name");
			f.data = data;
			f.caption = upload.childText("caption");
			String ext = f.name.substring(f.name.lastIndexOf('.') + 1).toLowerCase();
			f.type = "true".equals(upload.attr("voice")) || ext.equals("amr") ? "voicemessage"
					: ext.matches("png|jpe?g|gif|bmp") ? "image" : ext.matches("wav|mp3|midi?|aac") ? "audio"
					: ext.matches("3gp|mp4|mpe?g|avi") ? "video" : "file";
			// An AMR voice message (12.2 kbit/s) takes 1600 bytes a second after its 6-byte header.
			f.duration = Integer.parseInt(upload.attr("duration"));
			if (f.duration == 0 && f.type.equals("voicemessage")) {
				f.duration = Math.max(1, (data.length - 6) / 1600);
			}
			f.from = accounts.get(user).displayName;
			List<String> to = recipientsHere(upload);
			f.to = String.join(", ", to.stream().map(r -> accounts.get(r).displayName).toArray(String[]::new));
			store(user, f);
			for (String r : to) {
				deliver(f, r);
			}
			log(user + " sent " + f.name + " (" + f.type + ", " + data.length + " bytes) to " + to);
			return command(session, iq, "back", transfer);
		}
		case "get":
		case "save":
			if (file == null) {
				return fileError(iq, action, id, 1);
			}
			if (action.equals("get")) {
				return result(session, iq).add(content(query, file.name, file.type, file.data));
			}
			session.send(result(session, new El("iq")).add(content(query, file.name, file.type, file.data)).toString());
			return command(session, iq, "save", id);
		case "forward": {
			if (file == null) {
				return fileError(iq, action, id, 1);
			}
			List<String> to = recipientsHere(query);
			if (to.isEmpty()) {
				return fileError(iq, action, id, 10);
			}
			for (String r : to) {
				deliver(file, r);
			}
			return command(session, iq, "dismiss", id);
		}
		case "delete":
			if (file == null) {
				return fileError(iq, action, id, 1);
			}
			mine.remove(file);
			return command(session, iq, "delete", id);
		default:
			return error(iq, 400, "modify", "bad-request");
		}
	}

	/** The users of this server among the query's <to jid/> recipients. */
	List<String> recipientsHere(El query) {
		List<String> users = new ArrayList<>();
		for (El to : query.children) {
			String jid = to.name.equals("to") ? to.attr("jid") : null;
			String name = jid != null && jid.indexOf('@') > 0 ? jid.substring(0, jid.indexOf('@')) : null;
			if (name != null && accounts.containsKey(name) && !users.contains(name)) {
				users.add(name);
			}
		}
		return users;
	}

	/** Adds the file to the user's files, renamed "name(2).ext" and so on when the name is taken. */
	void store(String user, StoredFile f) {
		List<StoredFile> list = files.computeIfAbsent(user, k -> new ArrayList<>());
		String name = f.name;
		int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
		for (int n = 2; list.stream().anyMatch(x -> x.name.equals(f.name)); n++) {
			f.name = name.substring(0, dot) + "(" + n + ")" + name.substring(dot);
		}
		list.add(f);
	}

	/** A copy of the file for the recipient, who hears the share command when signed in. */
	void deliver(StoredFile f, String recipient) {
		StoredFile copy = new StoredFile();
		copy.name = f.name;
		copy.type = f.type;
		copy.caption = f.caption;
		copy.from = f.from;
		copy.to = accounts.get(recipient).displayName;
		copy.duration = f.duration;
		copy.data = f.data;
		store(recipient, copy);
		for (Session s : sessionsOf(recipient)) {
			s.send(new El("iq").attr("type", "result").attr("from", s.domain).attr("to", s.fullJid())
					.add(new El("command").attr("xmlns", FILES).attr("action", "share").text(f.from + ": " + copy.name))
					.toString());
		}
	}

	El content(El query, String name, String type, byte[] data) {
		return new El("files").attr("xmlns", FILES).attr("mode", Objects.toString(query.attr("mode"), "0")).add(new El("file").attr("name", name)
				.attr("type", type).attr("size", "" + data.length).text(Base64.getEncoder().encodeToString(data)));
	}

	El command(Session session, El iq, String action, String id) {
		return result(session, iq).add(new El("command").attr("xmlns", FILES).attr("action", action).attr("id", id));
	}

	El fileError(El iq, String action, String id, int code) {
		El command = new El("command").attr("xmlns", FILES).attr("action", action);
		return error(iq, code, "cancel", "item-not-found").add(id != null ? command.attr("id", id) : command);
	}

	// ---------------------------------------------------------------- avatars, phone contacts, version

	static final String AVATAR = "jabber:iq:avatar";
	/** An avatar's base64 text goes out in chunks of this many characters (a multiple of 4). */
	static final int AVATAR_CHUNK = 64;
	/** The avatars of users who have not set one (avatars): squares of a colour of their own. */
	final Map<String, byte[]> defaultAvatars = new ConcurrentHashMap<>();
	/** The data file's "version NUMBER URL" line: the program's newest version, or null. */
	String[] version;

	/** The user's avatar, a PNG: the one the user set, else a default one. */
	byte[] avatarOf(String user) {
		byte[] set = avatars.get(user);
		return set != null ? set : defaultAvatars.computeIfAbsent(user, u -> {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = image.createGraphics();
			g.setColor(new java.awt.Color(u.hashCode() & 0x7F7F7F));
			g.fillRect(0, 0, 16, 16);
			g.setColor(java.awt.Color.WHITE);
			g.fillOval(4, 2, 8, 8);
			g.fillRect(3, 11, 10, 5);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				javax.imageio.ImageIO.write(image, "png", png);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return png.toByteArray();
		});
	}

	/** An avatar's name: a digest of its bytes, so that a new picture has a new name. */
	static String avatarName(byte[] png) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(png);
			return String.format("%016x", new java.math.BigInteger(1, digest).shiftRight(96));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A user who has set a new avatar (urn:files) is announced to the signed-in users who have
	 * the user among their contacts: presence with the avatar's new name.
	 */
	void announceAvatar(Session session) {
		if (session.available) {
			broadcastPresence(session, new El("presence").add(new El("x").attr("xmlns", "vcard-temp:x:update")
					.add(new El("photo").text(avatarName(avatarOf(session.user))))));
		}
	}

	/**
	 * jabber:iq:avatar get, with the contact's jid and optionally the name of the avatar the
	 * program holds: the answer announces the avatar (sid, jid, name, size of its base64 text and
	 * the chunk length), and the chunks follow, each in an iq set of its own with the sid; a jid
	 * that is not a user here, or whose avatar still has the name given, is answered with no sid.
	 */
	El avatar(Session session, El iq, El query) {
		String jid = query.attr("jid");
		String user = jid != null && jid.endsWith("@" + session.domain) ? jid.substring(0, jid.indexOf('@')) : null;
		El answer = new El("query").attr("xmlns", AVATAR).attr("jid", jid);
		if (user == null || !accounts.containsKey(user)) {
			return result(session, iq).add(answer);
		}
		byte[] png = avatarOf(user);
		String name = avatarName(png);
		answer.attr("name", name);
		if (name.equals(query.attr("name"))) {
			return result(session, iq).add(answer);
		}
		String text = Base64.getEncoder().encodeToString(png);
		String sid = newId();
		session.send(result(session, iq).add(answer.attr("sid", sid).attr("size", String.valueOf(text.length()))
				.attr("chunk", String.valueOf(AVATAR_CHUNK))).toString());
		for (int i = 0; i < text.length(); i += AVATAR_CHUNK) {
			session.send(new El("iq").attr("type", "set").attr("id", newId()).attr("from", session.domain)
					.attr("to", session.fullJid()).add(new El("query").attr("xmlns", AVATAR).attr("sid", sid)
							.text(text.substring(i, Math.min(text.length(), i + AVATAR_CHUNK)))).toString());
		}
		return null;
	}

	/**
	 * jabber:iq:roster set, with imported phone contacts: each item (name, phone, phone-type,
	 * group) becomes a contact on the phone network, NUMBER@phone.DOMAIN with the number's
	 * digits, unless the user has it already. The answer lists the items as the roster has them.
	 */
	El addToRoster(Session session, El iq, El query) {
		Account account = accounts.get(session.user);
		El list = new El("query").attr("xmlns", "jabber:iq:roster");
		for (El item : query.children) {
			String phone = item.attr("phone");
			if (phone == null) {
				continue;
			}
			String address = phone.replaceAll("[^0-9]", "") + "@phone." + session.domain;
			Contact contact = null;
			synchronized (account) {
				for (Contact c : account.contacts) {
					if (c.address.equals(address)) {
						contact = c;
					}
				}
				if (contact == null) {
					contact = new Contact(address, "phone", item.attr("name") != null ? item.attr("name") : phone);
					account.contacts.add(contact);
					log(session.user + " added " + address + " (" + contact.name + ")");
				}
			}
			list.add(new El("item").attr("jid", address).attr("name", contact.name).attr("network", contact.network)
					.attr("subscription", "both"));
		}
		return result(session, iq).add(list);
	}

	/**
	 * GET /version: the version document of the data file's "version MAJOR.MINOR.BUILD URL" line,
	 * <version><major/><minor/><build/><descriptive_url/></version>; without that line, 404.
	 */
	void version(HttpExchange exchange) throws IOException {
		if (version == null) {
			reply(exchange, 404, "text/plain", "no version");
			return;
		}
		String[] parts = version[0].split("\\.");
		String[] names = { "major", "minor", "build" };
		El document = new El("version");
		for (int i = 0; i < names.length; i++) {
			document.add(new El(names[i]).text(i < parts.length ? parts[i] : "0"));
		}
		document.add(new El("descriptive_url").text(version[1]));
		reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version='1.0'?>" + document);
	}

	// ---------------------------------------------------------------- XML

	/** An element: name, attributes in order, text and children. */
	static class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> children = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		El(String name) {
			this.name = name;
		}

		El attr(String key, String value) {
			attrs.put(key, value);
			return this;
		}

		String attr(String key) {
			return attrs.get(key);
		}

		El add(El child) {
			children.add(child);
			return this;
		}

		El text(String s) {
			text.append(s);
			return this;
		}

		El child(String childName) {
			for (El c : children) {
				if (c.name.equals(childName)) {
					return c;
				}
			}
			return null;
		}

		String childText(String childName) {
			El c = child(childName);
			return c != null ? c.text.toString() : null;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				sb.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
			}
			if (children.isEmpty() && text.length() == 0) {
				return sb.append("/>").toString();
			}
			sb.append('>').append(escape(text.toString()));
			for (El c : children) {
				sb.append(c);
			}
			return sb.append("</").append(name).append('>').toString();
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			int semi = s.indexOf(';', i);
			if (s.charAt(i) != '&' || semi < 0) {
				sb.append(s.charAt(i++));
				continue;
			}
			String e = s.substring(i + 1, semi);
			switch (e) {
			case "lt": sb.append('<'); break;
			case "gt": sb.append('>'); break;
			case "amp": sb.append('&'); break;
			case "apos": sb.append('\''); break;
			case "quot": sb.append('"'); break;
			default:
				if (e.startsWith("#x")) {
					sb.appendCodePoint(Integer.parseInt(e.substring(2), 16));
				} else if (e.startsWith("#")) {
					sb.appendCodePoint(Integer.parseInt(e.substring(1)));
				} else {
					sb.append('&').append(e).append(';');
				}
			}
			i = semi + 1;
		}
		return sb.toString();
	}

	/**
	 * Reads XML incrementally: next() returns each complete top-level element; a stream opener
	 * comes back at once as an element named "stream:stream" and its closing tag as one named
	 * "/stream:stream"; null at the end of the input.
	 */
	static class XmlReader {
		final Reader in;
		final char[] buffer = new char[4096];
		int pos, len;
		final Deque<El> open = new ArrayDeque<>();

		XmlReader(Reader in) {
			this.in = in;
		}

		int read() throws IOException {
			if (pos == len) {
				len = in.read(buffer, 0, buffer.length);
				pos = 0;
				if (len <= 0) {
					len = 0;
					return -1;
				}
			}
			return buffer[pos++];
		}

		El next() throws IOException {
			StringBuilder text = new StringBuilder();
			while (true) {
				int c = read();
				if (c < 0) {
					return null;
				}
				if (c != '<') {
					text.append((char) c);
					continue;
				}
				if (!open.isEmpty() && text.length() > 0) {
					open.peek().text.append(unescape(text.toString()));
				}
				text.setLength(0);
				StringBuilder tag = new StringBuilder();
				char quote = 0;
				while ((c = read()) != '>' || quote != 0) {
					if (c < 0) {
						return null;
					}
					if (quote != 0 && c == quote) {
						quote = 0;
					} else if (quote == 0 && (c == '\'' || c == '"')) {
						quote = (char) c;
					}
					tag.append((char) c);
				}
				String t = tag.toString();
				if (t.startsWith("?") || t.startsWith("!")) {
					continue;
				}
				if (t.startsWith("/")) {
					if (open.isEmpty()) {
						return new El("/" + t.substring(1).trim());
					}
					El done = open.pop();
					if (open.isEmpty()) {
						return done;
					}
					continue;
				}
				boolean empty = t.endsWith("/");
				if (empty) {
					t = t.substring(0, t.length() - 1);
				}
				int i = 0;
				while (i < t.length() && !Character.isWhitespace(t.charAt(i))) {
					i++;
				}
				El e = new El(t.substring(0, i));
				int eq;
				while ((eq = t.indexOf('=', i)) >= 0) {
					int start = eq + 1;
					while (Character.isWhitespace(t.charAt(start))) {
						start++;
					}
					int end = t.indexOf(t.charAt(start), start + 1);
					e.attr(t.substring(i, eq).trim(), unescape(t.substring(start + 1, end)));
					i = end + 1;
				}
				if (e.name.equals("stream:stream")) {
					return e;
				}
				if (!open.isEmpty()) {
					open.peek().children.add(e);
				}
				if (!empty) {
					open.push(e);
				} else if (open.isEmpty()) {
					return e;
				}
			}
		}
	}
}
