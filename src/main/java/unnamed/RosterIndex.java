package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class RosterIndex extends BaseScreen {
	public static MessageSender getCurrentRosterIndex() { return null;
	}

	public void addGroup(String p0) {
	}

	public boolean containsItem(RosterItem p0) { return false;
	}

	public Object find(String p0) { return null;
	}

	public String getJid() { return null;
	}
}
