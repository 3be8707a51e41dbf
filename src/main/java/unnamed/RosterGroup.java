package unnamed;

/**
 * A named group among the open chats; the pager shows it as "[name]".
 */
public class RosterGroup {
	public String name;

	public RosterGroup(String name) {
		this.name = name;
	}

	/**
	 * Groups show collapsed.
	 */
	public boolean isExpanded() {
		return false;
	}
}
