/*
 * Stands in for the program's chat server, which cannot be had. It speaks the stanzas the program
 * sends, over TCP (with zlib stream compression) and over the HTTP binding, and does the work from
 * what it holds: the accounts, passwords and contacts of stubs/accounts.txt; sign-in; rosters;
 * presence of signed-in users to the users whose contacts they are; messages between signed-in
 * users.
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
	}

	/**
	 * Lines "user NAME PASSWORD DISPLAY NAME" and "contact OWNER ADDRESS NETWORK DISPLAY NAME";
	 * an address without "@" is a user of this server. "#" starts a comment.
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
			}
		}
	}

	void start(int tcpPort, int httpPort) throws IOException {
		ServerSocket tcp = new ServerSocket(tcpPort);
		HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 50);
		http.createContext("/", this::handleHttp);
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
			if (session.user != null) {
				handlePresence(session, stanza);
			}
			break;
		case "message":
			if (session.user != null) {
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
		El reply = result(session, iq);
		El list = new El("query").attr("xmlns", "jabber:iq:roster");
		for (Contact c : accounts.get(session.user).contacts) {
			list.add(new El("item").attr("jid", jidOf(c, session.domain)).attr("name", c.name)
					.attr("network", c.network).attr("subscription", "both"));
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
