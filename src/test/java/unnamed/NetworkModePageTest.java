/*
 * Switches the stored network mode from the settings pages and restarts the program; the transport
 * used changes from 1 to 2, and page 3 then names HTTP.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

/**
 * The network mode chosen is stored and the next sign-in uses it.
 */
class NetworkModePageTest {

	@Test
	void httpChosenSignsInOverHttpNextTime() throws Exception {
		LimitsPageTest.start();
		assertEquals(1, AppController.getConnectionManager().getTransport());
		LimitsPageTest.page(4);
		LimitsPageTest.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.LEFT_SOFT);
		Emulator.waitFor(List.class);
		assertEquals(2, AppController.getSettings().networkMode);

		// The restart signs in afresh, so transport 2 comes only from the mode stored before it.
		LimitsPageTest.restart();
		assertEquals(2, AppController.getConnectionManager().getTransport());
		assertTrue(LimitsPageTest.text(LimitsPageTest.page(3)).contains("HTTP"));
	}
}
