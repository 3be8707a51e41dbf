package unnamed;

/**
 * Carries one stream's events to the connection owner: the stanzas it receives and the loss of the
 * link. Each JabberStream and each HTTP-binding session has its own; once that stream is closed
 * on purpose (onClosed, flushErrors), it reports nothing more, so a late failure of an old stream
 * does not touch the current link.
 */
public class ErrorReporter {

	private ConnectionOwner owner;
	private boolean done;

	public ErrorReporter(ConnectionOwner owner) {
		this.owner = owner;
	}

	/**
	 * The HTTP-binding session is being shut down: its later errors are dropped.
	 */
	public void flushErrors() {
		done = true;
	}

	/**
	 * An HTTP-binding request failed, or the server ended the session.
	 */
	public void handleError() {
		if (!done) {
			done = true;
			owner.onConnectionLost();
		}
	}

	/**
	 * A stanza of the HTTP binding, complete once its top-level tag closed.
	 */
	public void handleUnfinished(XmlElement stanza) {
		if (!done) {
			owner.dispatch(stanza);
		}
	}

	/**
	 * The TCP stream was closed by the program (JabberStream.close).
	 */
	public void onClosed() {
		done = true;
	}

	/**
	 * A stanza of the TCP stream.
	 */
	public void onElement(XmlElement stanza) {
		if (!done) {
			owner.dispatch(stanza);
		}
	}

	/**
	 * The TCP stream failed or the server closed it.
	 */
	public void onStreamError() {
		if (!done) {
			done = true;
			owner.onConnectionLost();
		}
	}

	/**
	 * The server's stream header: the sign-in waits for the stream features that follow it.
	 */
	public void onStreamOpened(XmlElement header) {
	}
}
