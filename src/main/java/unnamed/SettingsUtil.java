package unnamed;

/**
 * What follows a change of the settings in memory.
 */
public class SettingsUtil {
	/**
	 * The settings changed: they are written to the settings record, and with reload the contacts
	 * are asked for again (the images page reloads them itself).
	 */
	public static void invalidate(boolean reload) {
		AppController.commitSettings();
		if (reload) {
			AppController.reloadContacts();
		}
	}
}
