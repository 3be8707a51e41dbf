package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * The import of phone contacts: lists every number of the phone's address book (JSR-75 PIM) with
 * a check box, and adds the checked ones to the user's contacts. Import runs PhoneListImportThread,
 * which sends each as a roster addition (addContact) and reports the end (event 3) to this
 * screen; a wait screen (InfoScreen, state 79) shows until the server has confirmed every
 * addition, and the confirmed contacts join the home screen.
 */
public class PhoneListImporter extends BaseScreen implements IqResultHandler {
	private static final int CMD_IMPORT = 1001;

	private static final int CMD_ALL = 1002;

	/** How long the server has to confirm the additions. */
	private static final int TIMEOUT = 20000;

	private static final String ID_PREFIX = "import";

	/** The import in progress (the event's source). */
	private static PhoneListImporter current;

	private static int requestCount;

	private final PhoneContact[] entries;

	private CheckableList list;

	private boolean running;

	private boolean fullImport;

	private InfoScreen wait;

	/** Additions sent and not yet answered. */
	private int pending;

	/** Set when the import thread has reported the end. */
	private boolean ended;

	private String message;

	public PhoneListImporter() {
		entries = readPhoneBook();
	}

	/**
	 * Every number of every contact of the phone that has a name; none when the address book
	 * cannot be read.
	 */
	private static PhoneContact[] readPhoneBook() {
		Vector found = new Vector();
		try {
			ContactList book = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			for (Enumeration e = book.items(); e.hasMoreElements();) {
				Contact contact = (Contact) e.nextElement();
				if (contact.countValues(Contact.FORMATTED_NAME) == 0) {
					continue;
				}
				String name = contact.getString(Contact.FORMATTED_NAME, 0);
				String[] categories = contact.getCategories();
				String group = categories.length > 0 ? categories[0] : null;
				for (int i = 0; i < contact.countValues(Contact.TEL); i++) {
					int attributes = contact.getAttributes(Contact.TEL, i);
					String type = (attributes & Contact.ATTR_MOBILE) != 0 ? "mobile"
							: (attributes & Contact.ATTR_HOME) != 0 ? "home"
									: (attributes & Contact.ATTR_WORK) != 0 ? "work" : "other";
					found.addElement(new PhoneContact(name, contact.getString(Contact.TEL, i), type, group));
				}
			}
			book.close();
		} catch (Exception e) {
			// No address book, or the user refused access to it.
			BoshStream.logError(e, "PhoneListImporter.readPhoneBook()");
		}
		PhoneContact[] result = new PhoneContact[found.size()];
		found.copyInto(result);
		return result;
	}

	public void buildMenu() {
		setTitle(AppController.getText((short) 910));
		setRightLabel(AppController.getText((short) 6));
		if (entries.length == 0) {
			addItem(new MapPrompt(0, Graphics.HCENTER, 10, 4, 4, 0, this, AppController.getText((short) 1005), bodyFont));
			return;
		}
		list = new CheckableList(0, 0, screenWidth, this, listFont);
		list.setSelectionMode((short) 0);
		list.setTitle(AppController.getText((short) 1000), listFont);
		list.setItems(entries, (short) -1);
		addItem(list);
		setCommands(new Command[] {
			new Command(CMD_IMPORT, AppController.getText((short) 1001)),
			new Command(CMD_ALL, AppController.getText((short) 1002))
		});
	}

	public void onCommand(Command command) {
		if (command.code == CMD_ALL) {
			list.checkAll();
		} else if (command.code == CMD_IMPORT && !running) {
			if (list.getSelectedItems().length == 0) {
				controller.showAlert(AppController.getText((short) 1004), false, false);
				return;
			}
			fullImport = list.isAllChecked();
			pending = 0;
			ended = false;
			current = this;
			AppController.getConnectionManager().setListener(this);
			wait = new InfoScreen(79, AppController.getText((short) 910), AppController.getText((short) 1003), TIMEOUT, this);
			controller.openScreen((short) 26, wait);
			new Thread(new PhoneListImportThread(this, null)).start();
		}
	}

	public void onBack() {
		controller.goBack();
	}

	/**
	 * Sends the contact to the server as a roster addition: its name and number, the number's
	 * type and the contact's group.
	 */
	public static void addContact(PhoneListImporter importer, PhoneContact contact) {
		XmlElement iq = new XmlElement("iq", null, null);
		iq.setAttribute("type", "set");
		iq.setAttribute("id", ID_PREFIX + ++requestCount);
		XmlElement item = iq.add("query", "xmlns", "jabber:iq:roster").add("item", "name", contact.getName());
		item.setAttribute("phone", contact.getNumber());
		item.setAttribute("phone-type", contact.getType());
		if (contact.getGroup() != null) {
			item.add("group", null, null).appendText(contact.getGroup());
		}
		synchronized (importer) {
			importer.pending++;
		}
		AppController.getConnectionOwner().send(iq);
	}

	/**
	 * The import thread has ended (event 3) with the message for the user.
	 */
	public void onImportEvent(int event, Object item, Object group, String text, Object source) {
		if (event == 3) {
			synchronized (this) {
				ended = true;
				message = text;
			}
			finishIfConfirmed();
		}
	}

	/**
	 * The server's answer to an addition: the contacts it added join the home screen.
	 */
	public void onIqResult(IqStanza iq, int type) {
		if (iq.getId() == null || !iq.getId().startsWith(ID_PREFIX)) {
			return;
		}
		XmlElement query = iq.getQuery();
		Vector items = type == 3 && query != null ? query.getChildren() : new Vector();
		for (int i = 0; i < items.size(); i++) {
			XmlElement item = (XmlElement) items.elementAt(i);
			if (AppController.findRosterItem(item.getAttribute("jid")) == null) {
				RosterItem contact = new RosterItem(item.getAttribute("jid"), item.getAttribute("name"), null, null, 0, null);
				contact.network = contact.protocol = contact.protocolName = item.getAttribute("network");
				AppController.getContacts().addElement(contact);
			}
		}
		AppController.getDisplayController().refreshRoster();
		synchronized (this) {
			pending--;
		}
		finishIfConfirmed();
	}

	/**
	 * Once the thread has ended and the server has answered every addition, the wait screen
	 * finishes with the thread's message.
	 */
	private void finishIfConfirmed() {
		InfoScreen done;
		synchronized (this) {
			if (!ended || pending > 0) {
				return;
			}
			done = wait;
			wait = null;
		}
		if (done != null) {
			done.setMessage(message);
			done.finish();
		}
	}

	// Accessors for PhoneListImportThread.

	public static PhoneContact[] getEntries(PhoneListImporter importer) {
		return importer.entries;
	}

	/**
	 * The import hears its own end.
	 */
	public static PhoneListImporter getListener(PhoneListImporter importer) {
		return importer;
	}

	/**
	 * The controller, whose getSelectedFlags are the list's check marks.
	 */
	public static AppController getSelection(PhoneListImporter importer) {
		return importer.controller;
	}

	public static Object getSource() {
		return current;
	}

	/**
	 * Whether every contact was checked.
	 */
	public static boolean isFullImport(PhoneListImporter importer) {
		return importer.fullImport;
	}

	public static void setRunning(PhoneListImporter importer, boolean running) {
		importer.running = running;
	}
}
