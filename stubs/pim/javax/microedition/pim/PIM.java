/*
 * Stands in for JSR-75's javax.microedition.pim.PIM, which the emulator does not have: only the
 * members the program calls. The contact list is read from the file that the system property
 * "pim.contacts" names (the run command and the tests give stubs/phonebook.txt); without it the
 * phone has no contacts.
 */
package javax.microedition.pim;

public abstract class PIM {
	public static final int CONTACT_LIST = 1;

	public static final int READ_ONLY = 1;

	private static final PIM INSTANCE = new PIM() {
	};

	public static PIM getInstance() {
		return INSTANCE;
	}

	protected PIM() {
	}

	/**
	 * The contact list of the file; any other list type is refused, as on a phone that has none.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		if (pimListType != CONTACT_LIST) {
			throw new PIMException("list type not supported: " + pimListType);
		}
		return new FileContactList(System.getProperty("pim.contacts"));
	}
}
