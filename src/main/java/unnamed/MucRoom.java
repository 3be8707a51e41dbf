package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class MucRoom extends RoomInfo {
	public MucRoom(String p0) {
	}

	public String roomJid;

	public Vector getOccupants() { return null;
	}

	public boolean isJoined() { return false;
	}

	public void setName(String p0) {
	}
}
