package com.nimbuzz.controller.datatypes;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;
import unnamed.*;

public class RosterItem {
	public RosterItem(String p0, String p1, Object p2, Object p3, int p4, Object p5) {
	}

	public String contactId;

	public String jid;

	public String network;

	public String protocol;

	public String protocolName;

	public boolean canBlock() { return false;
	}

	public boolean canToggleRoster(boolean p0) { return false;
	}

	public String getDisplayName() { return null;
	}

	public String getJid() { return null;
	}

	public String getName() { return null;
	}

	public int getType() { return 0;
	}

	public boolean hasFeature(String p0) { return false;
	}

	public boolean isHighlighted() { return false;
	}

	public boolean matchesJid(String p0) { return false;
	}

	public void setTag(Object p0) {
	}
}
