package unnamed;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A second user for the tests: a plain TCP client of the chat server stand-in, with no
 * compression, that signs in, sends presence and collects what it receives.
 */
final class ChatClient {

	private final Socket socket;
	private final Writer out;
	private final StringBuffer received = new StringBuffer();

	private ChatClient(int port) throws Exception {
		socket = new Socket("127.0.0.1", port);
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> {
			char[] buffer = new char[4096];
			try {
				for (int n; (n = in.read(buffer)) != -1;) {
					received.append(buffer, 0, n);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	static ChatClient signIn(int port, String user, String password) throws Exception {
		ChatClient client = new ChatClient(port);
		client.send("<stream:stream to='localhost' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
		client.send("<iq type='set' id='c1'><query xmlns='jabber:iq:auth'><username>" + user + "</username><password>"
				+ password + "</password><resource>test</resource></query></iq>");
		client.waitFor("id='c1'");
		client.send("<presence/>");
		return client;
	}

	void send(String xml) throws Exception {
		out.write(xml);
		out.flush();
	}

	/**
	 * Waits until the text has been received, and returns all that was received.
	 */
	String waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 300 && received.indexOf(text) == -1; i++) {
			Thread.sleep(100);
		}
		if (received.indexOf(text) == -1) {
			throw new AssertionError("not received: " + text + " in " + received);
		}
		return received.toString();
	}

	void close() throws Exception {
		send("</stream:stream>");
		socket.close();
	}
}
