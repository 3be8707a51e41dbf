package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public interface ConnectionListener {
	void onStateChanged(boolean p0);

	void onServerEvent();

	void onConnected();

	void onLinkStatus();
}
