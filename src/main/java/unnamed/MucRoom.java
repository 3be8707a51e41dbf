package unnamed;

import java.util.Vector;

/**
 * A group chat. jid (RoomInfo) is what the room is known by: the chat it is made from until
 * setName names it, then its address; roomJid is its address at the server's conference service,
 * where its messages and presence go. The occupants are its members (RosterItems).
 */
public class MucRoom extends RoomInfo {
	private Vector occupants = new Vector();

	/** Set by AppController.joinRoom. */
	boolean joined;

	public String roomJid;

	/**
	 * A room known by jid, which is its address too until setName names it.
	 */
	public MucRoom(String jid) {
		this.jid = jid;
		roomJid = jid;
		int at = jid.indexOf('@');
		roomName = at > 0 ? jid.substring(0, at) : jid;
	}

	public Vector getOccupants() {
		return occupants;
	}

	public boolean isJoined() {
		return joined;
	}

	/**
	 * The room's address becomes the name at the conference service of the domain.
	 */
	public void setName(String name) {
		roomName = name;
		jid = roomJid = name + "@conference." + AppController.getDomain();
	}
}
