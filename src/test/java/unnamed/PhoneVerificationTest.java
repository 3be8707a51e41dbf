/*
 * Walks the notification pages with a preset phone number and gives the verification each kind of
 * answer in turn: no code, an expired code, three wrong codes, then a fresh code after the wait.
 * Codes are taken from the server's log as it sends them, and each page is recognised by its mode.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

/**
 * The phone verification and the stand-in's replies to codes: an empty code shows the info; an expired one gives
 * 410 (the choice); wrong ones 400 with the tries left (page 13), then 403 with the wait (page 16);
 * after the wait, Retry (page 14) takes the code texted meanwhile and the server confirms.
 */
class PhoneVerificationTest {

	@Test
	void eachReplyLeadsToItsPage() throws Exception {
		// The server keeps a code for 4 seconds and makes the user wait 1 second after too many
		// wrong tries, so the sleeps below can outlast each.
		NotificationsPageTest.start("-Dnotify.codeTtl=4", "-Dnotify.wait=1");
		AppController controller = AppController.getDisplayController();
		AppController.getSettings().phoneNumber = "5551234";
		LimitsPageTest.page(7);
		NotificationsPageTest.page(10);
		Emulator.press(Emulator.LEFT_SOFT);
		NotificationsPageTest.page(11);
		Emulator.press(Emulator.LEFT_SOFT);
		NotificationsPageTest.page(12);
		String code = NotificationsPageTest.code();
		// LEFT_SOFT with no code typed shows text 933 instead of sending.
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(AppController.getText((short) 933), controller.dialogText);
		Emulator.press(Emulator.FIRE);
		// 4.1 s outlives the 4-second code, so entering it brings dialog 3, whose first choice is
		// text 721.
		Thread.sleep(4100);
		NotificationsPageTest.enter(Emulator.FIRE, code, Emulator.LEFT_SOFT);
		LimitsPageTest.until(() -> controller.dialogType == 3);
		assertEquals(AppController.getText((short) 721), controller.dialogChoices[0]);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(List.class);

		LimitsPageTest.page(7);
		Emulator.press(Emulator.LEFT_SOFT);
		NotificationsPageTest.page(11);
		Emulator.press(Emulator.LEFT_SOFT);
		NotificationsPageTest.page(12);
		// Picking the other of 1111 and 2222 makes sure the code entered is never the one sent.
		String wrong = NotificationsPageTest.code().equals("1111") ? "2222" : "1111";
		NotificationsPageTest.enter(Emulator.FIRE, wrong, Emulator.LEFT_SOFT);
		assertTrue(LimitsPageTest.text(NotificationsPageTest.page(13)).contains("Tries left: 2."));
		NotificationsPageTest.enter(Emulator.FIRE, wrong, Emulator.RIGHT_SOFT);
		assertTrue(LimitsPageTest.text(NotificationsPageTest.page(13)).contains("Tries left: 1."));
		NotificationsPageTest.enter(Emulator.FIRE, wrong, Emulator.RIGHT_SOFT);
		assertTrue(LimitsPageTest.text(NotificationsPageTest.page(16)).contains("wait 1 seconds"));

		// 1.1 s passes the 1-second wait, so Retry then opens page 14.
		Thread.sleep(1100);
		Emulator.press(Emulator.LEFT_SOFT);
		NotificationsPageTest.page(14);
		NotificationsPageTest.enter(Emulator.FIRE, NotificationsPageTest.code(), Emulator.RIGHT_SOFT);
		assertEquals(AppController.getText((short) 931), Emulator.waitFor(Alert.class).getString());
		assertEquals(true, AppController.getSettings().registered);
	}
}
