package unnamed;

/**
 * An entry of a screen's command menu. BaseScreen.onCommand gets the chosen one; code and type
 * both hold the number it was built with.
 */
public class Command {
	public int code;

	public int type;

	public String label;

	/**
	 * A disabled command is shown dimmed and cannot be chosen.
	 */
	public boolean enabled;

	/**
	 * A separator is a line between commands, never chosen.
	 */
	public boolean separator;

	/**
	 * Choosing it opens a submenu (showMenu); it is drawn with a mark.
	 */
	boolean submenu;

	/**
	 * A separator line.
	 */
	public Command(boolean enabled) {
		this.enabled = enabled;
		separator = true;
		code = type = -1;
	}

	public Command(int code, String label) {
		this(code, label, null, true, false);
	}

	/**
	 * icon is not drawn (every caller passes null).
	 */
	public Command(int code, String label, Object icon, boolean enabled, boolean submenu) {
		this.code = type = code;
		this.label = label;
		this.enabled = enabled;
		this.submenu = submenu;
	}
}
