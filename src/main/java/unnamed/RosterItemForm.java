package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Holds a roster entry's texts and bounds. While running, it polls the input box caret and reports
 * typing changes as roster events 14 and 12.
 */
public class RosterItemForm implements StreamHandler, Runnable {
	private short x;
	private short y;
	private short width;
	private short height;
	private boolean active;
	public int selectedIndex;
	private boolean caretMoved;
	private boolean caretIdle;
	public int lastCaret;
	private boolean running;
	private TextBox inputBox;
	private RosterItem item;
	private RosterItemForm parent;
	public Image largeIcon;
	public Image icon;
	public int scrollOffset;
	public int rowCount;
	public int pageCount;
	public int columnCount;
	private static int idleDelayMs = 10000;
	private static int activeDelayMs = 2000;

	private byte buildVersion, majorVersion, minorVersion;
	
	

	public void setEnabled(boolean active) {
		this.active = active;
	}

	/**
	 * Writes the same flag as setEnabled.
	 */
	public void setVisible(boolean active) {
		this.active = active;
	}

	public void setCaretMoved(boolean caretMoved) {
		this.caretMoved = caretMoved;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setInputBox(TextBox inputBox) {
		this.inputBox = inputBox;
	}

	public void setItem(RosterItem item) {
		this.item = item;
	}

	public void setParent(RosterItemForm parent) {
		this.parent = parent;
	}

	/**
	 * Only the key is stored; appendText uses it to choose which part a value sets.
	 */
	public void startElement(String key, Hashtable attributes) {
		versionKey = key;
	}

	
	RosterItemForm(AppController controller) {
		versionKey = "";
		majorVersion = -1;
		minorVersion = -1;
		buildVersion = -1;
	}

	public String displayName;
	public Image badgeIcon;
	public String statusText;
	public String subtitle;
	public String avatarUrl;
	public String presence;
	public String versionKey;

	public RosterItemForm(RosterItem item) {
		displayName = "";
		statusText = "";
		subtitle = "";
		avatarUrl = "";
		presence = "";
		versionKey = "";
	}

	public RosterItemForm() {
		x = -1;
		y = -1;
		width = 1;
		height = -1;
		active = true;
		selectedIndex = -1;
	}

	/**
	 * Values are cast to short, so anything outside -32768..32767 wraps.
	 */
	public void setX(int left) {
		this.x = (short) left;
	}

	public void setY(int top) {
		this.y = (short) top;
	}

	public void setWidth(int width) {
		this.width = (short) width;
	}

	public void setHeight(int height) {
		this.height = (short) height;
	}

	public void onShow() {
	}

	public void reset() {
		x = -1;
		y = -1;
		width = 1;
		height = -1;
		active = true;
		selectedIndex = -1;
		parent = null;
	}

	/**
	 * Waits in 100 ms steps until both the input box and the item are set. The wait ends at once
	 * if the form is active, and when stop is called.
	 */
	public void run() {

		// Wait for the input box and the item unless the form is active or stopped
		while (running) {
			if ((inputBox == null || item == null)) {
				if (active) {
					break;
				} else {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}

				}
			} else {
				break;
			}
		}

		// Report typing state from caret movement
		while (running) {
			caretMoved = false;
			try {

				// Sleeps 10000 ms until idle is reported, then 2000 ms.
				if (!caretIdle) {
					Thread.sleep(idleDelayMs);
				} else {
					Thread.sleep(activeDelayMs);
				}
			} catch (Exception e) {
			}

			// If setCaretMoved(true) was called during the sleep, the caret is not read this
			// round.
			if (inputBox != null && !caretMoved) {
				int caret = inputBox.getCaretPosition();
				if (lastCaret != caret) {
					caretMoved = true;
				} else {
					caretMoved = false;
				}
				lastCaret = caret;
			}

			if (!running) {
				break;
			}

			// Events fire only on transitions: 14 once when the caret stops moving, and 12 once
			// when it moves again.
			if (!caretMoved && !caretIdle) {
				fireCommand((short) 14);
				caretIdle = true;
				continue;
			}

			if (caretMoved && caretIdle) {
				caretIdle = false;
				fireCommand((short) 12);
				continue;
			}
		}
	}

	/**
	 * Byte.parseByte throws on non-numeric values or values outside -128..127. Since -1 marks an
	 * unset part, versionString is built only once all three are set, e.g. 1, 2 and 3 give
	 * "1.2.3".
	 */
	public void appendText(String value) {
		if (versionKey.equals("major")) {
			majorVersion = Byte.parseByte(value);
		}

		if (versionKey.equals("minor")) {
			minorVersion = Byte.parseByte(value);
		}

		if (versionKey.equals("build")) {
			buildVersion = Byte.parseByte(value);
		}

		if (versionKey.equals("descriptive_url")) {
			AppController.descriptiveUrl = value;
		}

		if (majorVersion != -1 && minorVersion != -1 && buildVersion != -1) {
			AppController.versionString = ""+majorVersion + "." + minorVersion + "." + buildVersion;
		}
	}

	/**
	 * The version check, after sign-in: on a thread of its own, the server's version document
	 * (http://Chat-Host:Chat-Http-Port/version) is parsed through a RosterItemForm into
	 * AppController.versionString and descriptiveUrl, and when that version is newer than the
	 * program's own (MIDlet-Version) the user is told, with the address. A document that cannot be
	 * read or parsed (a part that is not a number) offers nothing.
	 */
	static void checkVersion() {
		new Thread() {
			public void run() {
				HttpConnection connection = null;
				try {
					connection = (HttpConnection) Connector.open("http://" + ConnectionOwner.property("Chat-Host") + ":"
							+ ConnectionOwner.property("Chat-Http-Port") + "/version");
					InputStreamReader reader = new InputStreamReader(connection.openInputStream(), "UTF-8");
					new AppController(new RosterItemForm(AppController.getDisplayController())).parseStream(reader);
					reader.close();
					if (AppController.versionString != null
							&& isNewer(AppController.versionString, Nimbuzz.getInstance().getAppProperty("MIDlet-Version"))) {
						AppController.getDisplayController().showAlert(AppController.getText((short) 1006,
								new String[] { AppController.versionString, AppController.descriptiveUrl }), false, false);
					}
				} catch (Exception e) {
					BoshStream.logError(e, "RosterItemForm.checkVersion()");
				} finally {
					try {
						if (connection != null) {
							connection.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Whether version ("1.2.3") is newer than other: the first of the three parts that differs
	 * decides, a missing part counting as 0.
	 */
	static boolean isNewer(String version, String other) {
		for (int i = 0; i < 3; i++) {
			int difference = versionPart(version, i) - versionPart(other, i);
			if (difference != 0) {
				return difference > 0;
			}
		}
		return false;
	}

	private static int versionPart(String version, int index) {
		int start = 0;
		for (int i = 0; i < index; i++) {
			start = version.indexOf('.', start) + 1;
			if (start == 0) {
				return 0;
			}
		}
		int end = version.indexOf('.', start);
		return Integer.parseInt(version.substring(start, end != -1 ? end : version.length()).trim());
	}

	/**
	 * The input box is cleared here, so run waits for setInputBox unless the form is active.
	 */
	public void start() {
		running = true;
		caretMoved = false;
		caretIdle = false;
		lastCaret = 0;
		inputBox = null;
		new Thread(this).start();
	}

	public void endElement(String name) {
	}

	/**
	 * Event 14 is sent before item is cleared, because fireCommand does nothing without an item.
	 * The loop ends after its current sleep.
	 */
	public void stop(boolean send) {
		running = false;
		active = false;
		caretIdle = false;
		caretMoved = false;
		inputBox = null;
		if (send) {
			fireCommand((short) 14);
		}
		item = null;
	}

	public String getText(boolean subline) {
		if (!subline) {
			return displayName;
		}
		return statusText;
	}

	private void fireCommand(short type) {
		if (item != null) {
			AppController.dispatchRosterEvent(item, null, type, false);
		}
	}

	public boolean containsPoint(int x, int y) {
		// Both edges are inclusive, so a width of w covers w + 1 pixels. An inactive form contains
		// no point.
		if (active && x >= this.x && x <= this.x + this.width && y >= this.y && y <= this.y + this.height) {
			return true;
		}
		return false;
	}

	public int getBottom() {
		return y + height;
	}

	public int getRight() {
		return x + width;
	}

	public int getLeft() {
		return x;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getTop() {
		return y;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public RosterItemForm getParent() {
		return parent;
	}

	public RosterItemForm(boolean empty) {
	}
}
