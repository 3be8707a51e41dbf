package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

/**
 * The images page stores quality and level, puts the quality in effect, reloads the
 * contacts when they changed (an online contact stays online) and returns to the settings menu
 * once command 8 ran.
 */
class ImagesPageTest {

	@Test
	void choicesAreStoredAndInEffectAfterARestart() throws Exception {
		LimitsPageTest.start();
		ChatClient.signIn(Emulator.tcpPort, "bob", "bob123");
		LimitsPageTest.until(() -> AppController.findRosterItem("bob@localhost").isAvailable());
		assertEquals(1, ImageUtil.currentMode);
		LimitsPageTest.page(5);
		LimitsPageTest.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		Vector<?> contacts = AppController.getContacts();
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor(List.class);
		ServerReconnector settings = AppController.getSettings();
		assertEquals(3, settings.imageMode);
		assertEquals(2, settings.imageLevel);
		assertEquals(3, ImageUtil.currentMode);
		LimitsPageTest.until(() -> AppController.getContacts() != contacts);
		assertEquals("available", AppController.findRosterItem("bob@localhost").presence);

		Vector<?> unchanged = AppController.getContacts();
		LimitsPageTest.page(5);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor(List.class);
		Thread.sleep(500);
		assertSame(unchanged, AppController.getContacts());

		ImageUtil.currentMode = 0;
		LimitsPageTest.restart();
		assertEquals(3, ImageUtil.currentMode);
		assertEquals(2, ImageUtil.getLevel());
	}
}
