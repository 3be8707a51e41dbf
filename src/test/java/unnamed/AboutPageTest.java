package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

/**
 * The about page shows version, build, the Copyright property and the transport, and its
 * web link asks before it opens the website.
 */
class AboutPageTest {

	@Test
	void showsTheProgramAndOpensTheWebLink() throws Exception {
		LimitsPageTest.start();
		SettingsScreen page = LimitsPageTest.page(3);
		String text = LimitsPageTest.text(page);
		for (String part : new String[] { "1.9.2", "Build 5741", "(c) the Messenger developers", "TCP" }) {
			assertTrue(text.contains(part), text);
		}
		AppController controller = AppController.getDisplayController();
		Emulator.press(Emulator.FIRE);
		assertEquals(AppController.getText((short) 289), controller.dialogText);
		Emulator.press(Emulator.FIRE);
		assertEquals(0, controller.dialogType);
		assertEquals("http://www.messenger.example", controller.homeUrl);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(List.class);
	}
}
