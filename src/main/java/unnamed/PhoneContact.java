package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class PhoneContact {
	public PhoneContact(String p0, String p1, Object p2, Object p3) {
	}

	public Object getGroup() { return null;
	}

	public String getName() { return null;
	}

	public String getNumber() { return null;
	}

	public Object getType() { return null;
	}
}
