package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.ContactEventTest.field;
import static unnamed.ContactEventTest.until;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import com.nimbuzz.controller.datatypes.RosterItem;

/**
 * With chats open with bob and carol, the arrow keys, a tap on a cell and a tap on an
 * arrow of the pager switch chats; the pager shows a window of at most three chats around the
 * selected one.
 */
class ChatPagerTest {

	@Test
	void arrowsAndTapsSwitchChatsInAWindowOfThree() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", false);
		RosterIndex home = ContactEventTest.home();
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(RosterIndex.class, r -> r == home);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		RosterIndex chat = Emulator.waitFor(RosterIndex.class, r -> r != home);
		assertEquals("Carol", chat.getTitle());

		Emulator.press(LimitsPageTest.LEFT);
		until(() -> chat.getTitle().equals("Bob"));
		Emulator.press(LimitsPageTest.RIGHT);
		until(() -> chat.getTitle().equals("Carol"));
		ItemPager pager = (ItemPager) field(chat, "pager");
		int y = chat.titleHeight + pager.getHeight() / 2;
		// The first of two cells, after the left arrow (as wide as the pager is high)
		tap(chat, pager.getHeight() + (chat.getWidth() - 2 * pager.getHeight()) / 4, y);
		until(() -> chat.getTitle().equals("Bob"));
		tap(chat, chat.getWidth() - pager.getHeight() / 2, y);
		until(() -> chat.getTitle().equals("Carol"));

		Vector chats = new Vector();
		for (int i = 0; i < 5; i++) {
			chats.addElement(new RosterItem("u" + i + "@localhost", "U" + i, null, null, 0, null));
		}
		assertWindow(chats, 0, 0, 2);
		assertWindow(chats, 2, 1, 3);
		assertWindow(chats, 3, 2, 4);
		assertWindow(chats, 4, 2, 4);
		chats.setSize(2);
		assertWindow(chats, 1, 0, 1);
	}

	static void assertWindow(Vector chats, int selected, int first, int last) throws Exception {
		RosterIndex screen = (RosterIndex) Emulator.current();
		ItemPager pager = new ItemPager(screen, 176, 20);
		pager.setItems(new KeyEvent(Image.createImage(176, 20).getGraphics()), chats, selected, 0, 0, 176);
		assertEquals(first, field(pager, "firstVisible"));
		assertEquals(last, field(pager, "lastVisible"));
	}

	static void tap(RosterIndex screen, int x, int y) {
		screen.pointerPressed(x, y);
		screen.pointerReleased(x, y);
	}
}
