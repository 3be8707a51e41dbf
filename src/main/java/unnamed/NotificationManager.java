package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

/**
 * The notifications the program holds for the user: each has its fields, a type (1 held quietly,
 * 2 also told to the user at once) and a kind (8: the server cancelled a transfer, with the
 * transfer id and its recipients; 9: a file is being sent, with the screen that sends it).
 */
public class NotificationManager {
	private static NotificationManager instance;

	/** The notifications held, each an Object[] { fields, Integer type, Integer kind }. */
	private final Vector held = new Vector();

	public static NotificationManager getInstance() {
		if (instance == null) {
			instance = new NotificationManager();
		}
		return instance;
	}

	/**
	 * Drops the notifications of kind.
	 */
	public void cancel(int kind) {
		for (int i = held.size() - 1; i >= 0; i--) {
			if (((Integer) ((Object[]) held.elementAt(i))[2]).intValue() == kind) {
				held.removeElementAt(i);
			}
		}
	}

	/**
	 * Drops every notification held.
	 */
	public void cancelPending() {
		held.removeAllElements();
	}

	/**
	 * Drops the notifications told to the user (type 2): the user has seen them.
	 */
	public void dismissAll() {
		for (int i = held.size() - 1; i >= 0; i--) {
			if (((Integer) ((Object[]) held.elementAt(i))[1]).intValue() == 2) {
				held.removeElementAt(i);
			}
		}
	}

	/**
	 * Whether a notification of kind is held.
	 */
	public boolean isPending(int kind) {
		for (int i = 0; i < held.size(); i++) {
			if (((Integer) ((Object[]) held.elementAt(i))[2]).intValue() == kind) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the notifications of kind ("" and -1: whatever their text and id). A file being sent
	 * (9) is then sent: its screen confirms it to the user and the recipients.
	 */
	public void remove(String text, int id, int kind) {
		for (int i = held.size() - 1; i >= 0; i--) {
			Object[] notification = (Object[]) held.elementAt(i);
			if (((Integer) notification[2]).intValue() != kind) {
				continue;
			}
			held.removeElementAt(i);
			Object sender = ((Object[]) notification[0])[0];
			if (kind == 9 && sender instanceof FileShareScreen) {
				((FileShareScreen) sender).confirmSend();
			}
		}
	}

	/**
	 * Holds a notification of kind for later, with its data (the offer page, put off while no phone
	 * number is stored, schedules kind 7, the settings menu, as type 3: later).
	 */
	public void schedule(Object data, int type, int kind) {
		show(new Object[] { data }, type, kind);
	}

	/**
	 * Holds a notification of kind with its fields; type 2 also tells the user (kind 8: which
	 * recipients cannot get the file).
	 */
	public void show(Object[] fields, int type, int kind) {
		held.addElement(new Object[] { fields, new Integer(type), new Integer(kind) });
		if (type == 2 && kind == 8) {
			RosterItem[] recipients = (RosterItem[]) fields[1];
			StringBuffer names = new StringBuffer();
			for (int i = 0; recipients != null && i < recipients.length; i++) {
				names.append(i > 0 ? ", " : "").append(recipients[i].getDisplayName());
			}
			AppController.getDisplayController().showAlert(AppController.getText((short) 950, names.toString()), true,
					false);
		}
	}
}
