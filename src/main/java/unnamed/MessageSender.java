package unnamed;

/**
 * Sends a chat message to a jid.
 */
public interface MessageSender {

	void sendMessage(String jid, String text);
}
