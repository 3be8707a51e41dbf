package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import com.nimbuzz.controller.datatypes.RosterItem;

/**
 * Helpers for lists of contacts and the file screens' titles.
 */
public class RosterFilter {

	/**
	 * A title fitted to width, as UiUtils.wrap does.
	 */
	public static String createTitle(Font font, int width, String text) {
		return UiUtils.wrap(font, width, text);
	}

	/**
	 * The contacts of items (RosterItems) that are kept: with withIdOnly, only those that have a
	 * contact id; never the one whose jid is exclude (null excludes none); with distinct, each jid
	 * only once.
	 */
	public static Vector filter(Vector items, boolean withIdOnly, Object exclude, boolean distinct) {
		Vector kept = new Vector();
		Vector jids = new Vector();
		for (int i = 0; i < items.size(); i++) {
			RosterItem item = (RosterItem) items.elementAt(i);
			if (withIdOnly && (item.contactId == null || item.contactId.length() == 0)
					|| exclude != null && item.matchesJid((String) exclude)
					|| distinct && jids.contains(item.jid)) {
				continue;
			}
			kept.addElement(item);
			jids.addElement(item.jid);
		}
		return kept;
	}

	public static int getFontSize(Font font) {
		return UiUtils.getFontSize(font);
	}

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
