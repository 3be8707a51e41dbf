package unnamed;

/**
 * What a group chat is known by: its address and its name.
 */
public class RoomInfo {
	public String jid;

	public String roomName;
}
