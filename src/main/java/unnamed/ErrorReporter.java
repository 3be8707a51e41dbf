package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ErrorReporter {
	public ErrorReporter(ConnectionOwner p0) {
	}

	public void flushErrors() {
	}

	public void handleError() {
	}

	public void handleUnfinished(XmlElement p0) {
	}

	public void onClosed() {
	}

	public void onElement(XmlElement p0) {
	}

	public void onStreamError() {
	}

	public void onStreamOpened(XmlElement p0) {
	}
}
