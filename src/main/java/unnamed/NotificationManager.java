package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class NotificationManager {
	public static NotificationManager getInstance() { return null;
	}

	public void cancel(int p0) {
	}

	public void cancelPending() {
	}

	public void dismissAll() {
	}

	public boolean isPending(int p0) { return false;
	}

	public void remove(String p0, int p1, int p2) {
	}

	public void schedule(Object p0, int p1, int p2) {
	}

	public void show(Object[] p0, int p1, int p2) {
	}
}
