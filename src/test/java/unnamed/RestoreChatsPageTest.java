/*
 * Sets restoreChats with key presses on settings page 6, opens one chat from the home screen, then
 * restarts through LimitsPageTest and reads RosterIndex.chats directly; a second visit to the
 * page, one row lower, is followed by a restart that must leave no chat.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

/**
 * With restore chats on, the chats open at exit open again at the next start; off, none
 * does.
 */
class RestoreChatsPageTest {

	@Test
	void chatsOpenAtExitOpenAgainOnlyWhenOn() throws Exception {
		LimitsPageTest.start();
		LimitsPageTest.page(6);
		LimitsPageTest.keys(Emulator.FIRE, Emulator.LEFT_SOFT);
		// The setting must be on in memory before any restart.
		assertEquals(true, AppController.getSettings().restoreChats);
		Emulator.waitFor(List.class);
		Thread.sleep(500);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForHome();
		LimitsPageTest.keys(Emulator.LEFT_SOFT, Emulator.FIRE);
		LimitsPageTest.until(() -> RosterIndex.chats.size() == 1);

		LimitsPageTest.restart();
		assertEquals("bob@localhost", RosterIndex.keyOf(RosterIndex.chats.elementAt(0)));

		LimitsPageTest.page(6);
		LimitsPageTest.keys(Emulator.DOWN, Emulator.FIRE, Emulator.LEFT_SOFT);
		LimitsPageTest.restart();
		assertEquals(0, RosterIndex.chats.size());
	}
}
