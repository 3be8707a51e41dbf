package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

/**
 * The home screen: the user's contacts with their presence, and the menu that reaches the
 * program's other screens.
 */
public class RosterIndex extends BaseScreen implements MessageSender {

	private static final int CMD_CHAT = 911;
	private static final int CMD_LOCATION = 914;
	private static final int CMD_EVENTS = 915;
	private static final int CMD_SETTINGS = 906;
	private static final int CMD_FILES = 907;
	private static final int CMD_IMPORT = 910;
	private static final int CMD_EXIT = 908;

	private SelectionList list;

	private Vector shown;

	public static MessageSender getCurrentRosterIndex() {
		return AppController.getDisplayController().getRosterIndex();
	}

	public void buildMenu() {
		setTitle(AppController.getText((short) 905));
		shown = AppController.getRosterItems(false);
		String[] names = new String[shown.size()];
		String[] details = new String[shown.size()];
		for (int i = 0; i < names.length; i++) {
			RosterItem item = (RosterItem) shown.elementAt(i);
			names[i] = item.getDisplayName();
			details[i] = item.presence;
		}
		list = new SelectionList(screenWidth, 0, 2, this, 0, listFont);
		list.setItems(names);
		list.setDetails(details);
		addItem(list);
		setCommands(new Command[] {
			new Command(CMD_CHAT, AppController.getText((short) 911)),
			new Command(CMD_EVENTS, AppController.getText((short) 915)),
			new Command(CMD_LOCATION, AppController.getText((short) 914)),
			new Command(CMD_SETTINGS, AppController.getText((short) 906)),
			new Command(CMD_FILES, AppController.getText((short) 907)),
			new Command(CMD_IMPORT, AppController.getText((short) 910)),
			new Command(CMD_EXIT, AppController.getText((short) 908))
		});
	}

	public void onCommand(Command command) {
		switch (command.code) {
			case CMD_CHAT:
				break;
			case CMD_EVENTS:
				break;
			case CMD_LOCATION:
				break;
			case CMD_FILES:
				break;
			case CMD_IMPORT:
				break;
			case CMD_SETTINGS:
				AppController.getDisplayController().showScreenById(7);
				break;
			case CMD_EXIT:
				com.nimbuzz.Nimbuzz.exitApp();
				break;
		}
	}

	public void addGroup(String name) {
	}

	public boolean containsItem(RosterItem item) {
		return AppController.findRosterItem(item.jid) != null;
	}

	public Object find(String jid) {
		return null;
	}

	/**
	 * The jid of the focused contact, or null when there is none.
	 */
	public String getJid() {
		int i = list != null ? list.getSelectedIndex() : -1;
		return i >= 0 && i < shown.size() ? ((RosterItem) shown.elementAt(i)).jid : null;
	}

	public void sendMessage(String jid, String text) {
	}
}
