package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class PhoneListImporter {
	public static void addContact(PhoneListImporter p0, PhoneContact p1) {
	}

	public static PhoneContact[] getEntries(PhoneListImporter p0) { return null;
	}

	public static AppController getListener(PhoneListImporter p0) { return null;
	}

	public static AppController getSelection(PhoneListImporter p0) { return null;
	}

	public static Object getSource() { return null;
	}

	public static boolean isFullImport(PhoneListImporter p0) { return false;
	}

	public static void setRunning(PhoneListImporter p0, boolean p1) {
	}
}
