package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

import com.nimbuzz.controller.datatypes.RosterItem;

/**
 * Alice opens her contact events (bob's of mode 2, carol's of mode 1), recommends bob's to
 * the other home-network contacts (carol only; nothing checked is refused), deletes it, and from
 * carol's event invites carol with a message.
 */
class ContactEventTest {

	@Test
	void eventsAreRecommendedDeletedAndTheirContactInvited() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		ChatClient carol = ChatClient.signIn(Emulator.tcpPort, "carol", "carol123");
		Emulator.signIn("alice", "alice123", false);
		home("carol@localhost");
		until(() -> RosterIndex.events.size() == 2);
		AppController c = AppController.getDisplayController();

		openEvent(1);
		RosterItemScreen screen = Emulator.waitFor(RosterItemScreen.class);
		assertEquals("Event from Bob Smith", screen.getTitle());
		// mode 2: Recommend, a line, Delete
		assertEquals(3, ((Command[]) field(screen, "commands")).length);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		// The checklist holds the other contacts of the home network: not bob, not dave (msn).
		Vector others = (Vector) field(screen, "rosterItems");
		assertEquals(1, others.size());
		assertEquals("Carol", ((RosterItem) others.elementAt(0)).getDisplayName());
		Emulator.press(Emulator.FIRE);
		assertEquals("Choose at least one contact.", c.dialogText);
		Emulator.press(Emulator.FIRE);
		screen = Emulator.waitFor(RosterItemScreen.class, s -> !s.isEditing());
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		Emulator.press(LimitsPageTest.RIGHT);
		Emulator.press(Emulator.FIRE);
		carol.waitFor("<body>Bob Smith has his birthday today.</body>");
		assertEquals("Your message was sent.", c.dialogText);
		Emulator.press(Emulator.FIRE);
		screen = Emulator.waitFor(RosterItemScreen.class, s -> !s.isEditing());
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals("Delete this event?", c.dialogText);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForHome();
		assertEquals(1, RosterIndex.events.size());

		openEvent(0);
		screen = Emulator.waitFor(RosterItemScreen.class);
		assertEquals("Event from Carol Jones", screen.getTitle());
		// mode 1: the Contact submenu (carol is a contact), Recommend, a line, Delete
		Command[] commands = (Command[]) field(screen, "commands");
		assertEquals(4, commands.length);
		assertTrue(commands[0].enabled);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		TextBox box = Emulator.waitFor(TextBox.class);
		assertEquals("Invite Carol. Your message:", box.getTitle());
		box.setString("Meet me");
		Emulator.press(Emulator.RIGHT_SOFT);
		carol.waitFor("<status>Meet me</status>");
		assertFalse(Emulator.current() instanceof TextBox);
	}

	/**
	 * The home screen, once the contacts of online show as available: a roster or presence
	 * update rebuilds it, which closes its menu.
	 */
	static RosterIndex home(String... online) throws Exception {
		RosterIndex home = Emulator.waitForHome();
		for (String jid : online) {
			until(() -> "available".equals(AppController.findRosterItem(jid).presence));
		}
		Thread.sleep(500);
		return home;
	}

	/**
	 * Home menu, Events, the event of index.
	 */
	static void openEvent(int index) throws Exception {
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		for (int i = 0; i < index; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
	}

	/**
	 * The field of o, or the static field of o when o is a class.
	 */
	static Object field(Object o, String name) throws Exception {
		boolean isStatic = o instanceof Class;
		for (Class<?> type = isStatic ? (Class<?>) o : o.getClass();; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(isStatic ? null : o);
			} catch (NoSuchFieldException e) {
			}
		}
	}

	static void until(BooleanSupplier test) throws InterruptedException {
		until(test, 300);
	}

	/**
	 * Polls test every 0.1 s, at most tenths times.
	 */
	static void until(BooleanSupplier test, int tenths) throws InterruptedException {
		for (int i = 0; i < tenths && !test.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(test.getAsBoolean());
	}
}
