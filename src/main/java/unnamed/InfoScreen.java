package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class InfoScreen {
	public static AppController getDisplay(InfoScreen p0) { return null;
	}

	public static AppController getHost(InfoScreen p0) { return null;
	}

	public static AppController getListener(InfoScreen p0) { return null;
	}

	public static AppController getPrompt(InfoScreen p0) { return null;
	}

	public static int getState(InfoScreen p0) { return 0;
	}

	public static void setState(InfoScreen p0, int p1) {
	}

	public Timer timer;

	public void finish() {
	}

	public void setMessage(String p0) {
	}
}
