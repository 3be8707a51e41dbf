/*
 * Signs in through LimitsPageTest, opens settings page 2 and compares its text with the statistics
 * object's start time and byte counts as UiUtils formats them; after a confirmed reset the same
 * page object is read again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The traffic page shows the period's start and the kB counted since; its reset, once
 * confirmed, starts a new period.
 */
class TrafficPageTest {

	@Test
	void showsTheCountsAndResetStartsANewPeriod() throws Exception {
		// Taken before start, so a period begun by this run cannot be earlier.
		long started = System.currentTimeMillis();
		LimitsPageTest.start();
		AppController stats = AppController.getStatistics();
		SettingsScreen page = LimitsPageTest.page(2);
		String text = LimitsPageTest.text(page);
		assertTrue(stats.startTime >= started && stats.sentBytes > 0 && stats.receivedBytes > 0);
		assertTrue(text.contains(UiUtils.formatDate(stats.startTime) + " " + UiUtils.formatTime(stats.startTime)), text);
		assertTrue(text.contains("Sent: " + UiUtils.formatSize(stats.sentBytes) + " kB"), text);
		assertTrue(text.contains("Received: " + UiUtils.formatSize(stats.receivedBytes) + " kB"), text);

		long reset = System.currentTimeMillis();
		Emulator.press(Emulator.LEFT_SOFT);
		// The first LEFT_SOFT must open a dialog of type 2, which the second press confirms.
		assertEquals(2, AppController.getDisplayController().dialogType);
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(stats.startTime >= reset);
		assertTrue(LimitsPageTest.text(page).contains("Sent: 0.0 kB Received: 0.0 kB"), LimitsPageTest.text(page));
	}
}
