package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ConnectionOwner {
	public void closeConnection() {
	}

	public void deliver(XmlElement p0) {
	}

	public AppController getCallback() { return null;
	}

	public String getDomain() { return null;
	}

	public int getInitialRetryState() { return 0;
	}

	public int getLinkState() { return 0;
	}

	public ConnectionListener getListener() { return null;
	}

	public boolean isConnected() { return false;
	}

	public boolean isStopped() { return false;
	}

	public void onReconnected() {
	}

	public void onSecurityError() {
	}

	public void prepareReconnect(int p0) {
	}

	public void refreshState() {
	}

	public void resetConnectionState() {
	}

	public void setListener(ConnectionListener p0) {
	}
}
