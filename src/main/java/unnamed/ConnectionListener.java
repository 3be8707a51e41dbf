package unnamed;

/**
 * Hears how a connection attempt went: the state changed, the server sent an event, the link is
 * up, or the link status is known.
 */
public interface ConnectionListener {

	void onStateChanged(boolean connected);

	void onServerEvent();

	void onConnected();

	void onLinkStatus();
}
