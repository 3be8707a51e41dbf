package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Job 11: with restore chats on, the chats open when it is saved open again at the next start;
 * off, none does.
 */
class RestoreChatsPageTest {

	@Test
	void chatsOpenAgainAfterARestartOnlyWhenOn() throws Exception {
		LimitsPageTest.start();
		LimitsPageTest.keys(Emulator.LEFT_SOFT, Emulator.FIRE);
		LimitsPageTest.until(() -> RosterIndex.chats.size() == 1);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(RosterIndex.class, home -> home == AppController.getDisplayController().getRosterIndex());
		LimitsPageTest.page(6);
		LimitsPageTest.keys(Emulator.FIRE, Emulator.LEFT_SOFT);
		assertEquals(true, AppController.getSettings().restoreChats);

		RosterIndex.chats.removeAllElements();
		LimitsPageTest.restart();
		assertEquals("bob@localhost", RosterIndex.keyOf(RosterIndex.chats.elementAt(0)));

		LimitsPageTest.page(6);
		LimitsPageTest.keys(Emulator.DOWN, Emulator.FIRE, Emulator.LEFT_SOFT);
		RosterIndex.chats.removeAllElements();
		LimitsPageTest.restart();
		assertEquals(0, RosterIndex.chats.size());
	}
}
