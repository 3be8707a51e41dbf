/*
 * Part of the PIM stand-in (see PIM.java): the phone's contact list, read from a file. Each line
 * is one contact, "NAME;NUMBER;TYPE;GROUP" (TYPE mobile, home, work or empty; GROUP may be
 * empty); "#" starts a comment.
 */
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Vector;

class FileContactList implements ContactList {
	private final Vector<Contact> contacts = new Vector<>();

	FileContactList(String file) throws PIMException {
		if (file == null) {
			return;
		}
		try {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					contacts.add(new FileContact(line.split(";", -1)));
				}
			}
		} catch (IOException e) {
			throw new PIMException("cannot read " + file + ": " + e);
		}
	}

	public Enumeration items() {
		return contacts.elements();
	}

	public void close() {
	}

	/** One line of the file. */
	private static class FileContact implements Contact {
		private final String[] fields;

		FileContact(String[] fields) {
			this.fields = fields;
		}

		private String field(int i) {
			return i < fields.length ? fields[i].trim() : "";
		}

		public int countValues(int field) {
			return field == FORMATTED_NAME || field == TEL && !field(1).isEmpty() ? 1 : 0;
		}

		public String getString(int field, int index) {
			if (index != 0 || countValues(field) == 0) {
				throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
			}
			return field == FORMATTED_NAME ? field(0) : field(1);
		}

		public int getAttributes(int field, int index) {
			String type = field == TEL ? field(2) : "";
			return type.equals("mobile") ? ATTR_MOBILE : type.equals("home") ? ATTR_HOME
					: type.equals("work") ? ATTR_WORK : ATTR_NONE;
		}

		public String[] getCategories() {
			return field(3).isEmpty() ? new String[0] : new String[] { field(3) };
		}
	}
}
