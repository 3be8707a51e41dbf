package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.nimbuzz.controller.datatypes.RosterItem;

/**
 * The phone's contacts (the PIM stand-in reads stubs/phonebook.txt) are listed with check
 * boxes; the checked ones go to the server, and once it has confirmed them the wait screen ends
 * with text 395 (396 when all were checked) and they are on the home screen.
 */
class PhoneImportTest {

	@Test
	void importsTheCheckedContacts() throws Exception {
		System.setProperty("pim.contacts", "stubs/phonebook.txt");
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", false);
		Emulator.waitForHome();
		int before = AppController.getContacts().size();

		PhoneListImporter first = openImport(null);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		choose(1001);
		assertEquals(AppController.getText((short) 395), finished());
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor(RosterIndex.class);
		assertEquals(before + 2, AppController.getContacts().size());
		RosterItem frank = AppController.findRosterItem("15550106@phone.localhost");
		assertEquals("Frank Lee", frank.getDisplayName());
		assertEquals("phone", frank.network);

		// Nothing checked is refused; all checked gives 396, and no contact is added twice.
		PhoneListImporter second = openImport(first);
		choose(1001);
		assertEquals(AppController.getText((short) 1004), AppController.getDisplayController().dialogText);
		Emulator.press(Emulator.FIRE);
		choose(1002);
		choose(1001);
		assertEquals(AppController.getText((short) 396), finished());
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(before + 3, AppController.getContacts().size());

		// Selection modes: single (1) keeps one check, and firing on it clears it; multiple (0) toggles.
		CheckableList list = (CheckableList) openImport(second).getFocusedItem();
		list.setSelectionMode((short) 1);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertArrayEquals(new boolean[] { false, true, false }, CheckableList.checked);
		assertEquals(list.getItems()[1], list.getSelectedItem());
		assertNull(list.getSelectedItems());
		Emulator.press(Emulator.FIRE);
		assertArrayEquals(new boolean[3], CheckableList.checked);
		list.setSelectionMode((short) 0);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertArrayEquals(new boolean[] { true, true, false }, CheckableList.checked);
		assertEquals(2, list.getSelectedItems().length);
		assertNull(list.getSelectedItem());
	}

	/**
	 * The import, from the home screen's menu: a new list, not the one before.
	 */
	static PhoneListImporter openImport(PhoneListImporter before) throws Exception {
		Emulator.waitFor(RosterIndex.class);
		choose(910);
		return Emulator.waitFor(PhoneListImporter.class, s -> s != before);
	}

	/**
	 * Chooses the command of that code from the current screen's menu with the keys.
	 */
	static void choose(int code) throws Exception {
		java.lang.reflect.Field f = BaseScreen.class.getDeclaredField("commands");
		f.setAccessible(true);
		Command[] commands = (Command[]) f.get(Emulator.current());
		Emulator.press(Emulator.LEFT_SOFT);
		for (int i = 0; commands[i].code != code; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
	}

	/**
	 * Waits for the wait screen to finish and returns its message.
	 */
	static String finished() throws Exception {
		InfoScreen wait = Emulator.waitFor(InfoScreen.class, s -> InfoScreen.getState(s) == 3);
		java.lang.reflect.Field f = InfoScreen.class.getDeclaredField("message");
		f.setAccessible(true);
		return (String) f.get(wait);
	}
}
