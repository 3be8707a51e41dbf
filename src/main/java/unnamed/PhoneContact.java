package unnamed;

/**
 * One number of a contact of the phone's address book: the contact's name, the number, the
 * number's type (mobile, home, work or other) and the contact's group (its first category, or
 * null).
 */
public class PhoneContact {
	private final String name;

	private final String number;

	private final String type;

	private final String group;

	public PhoneContact(String name, String number, String type, String group) {
		this.name = name;
		this.number = number;
		this.type = type;
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	/**
	 * The row of the import list.
	 */
	public String toString() {
		return name + " " + number;
	}
}
