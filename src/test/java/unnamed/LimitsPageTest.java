package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

/**
 * The limits pages show the stored limits, push a moved slider to the rate limiter at once
 * and store value x10 / x200 on saving; the contacts reload only when a value changed. The helpers
 * serve the other settings page tests.
 */
class LimitsPageTest {

	static final int LEFT = -3;
	static final int RIGHT = -4;

	static void start() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", true);
		Emulator.waitForHome();
	}

	/**
	 * Opens the settings menu's page at index (from the home screen or the menu) with the keys.
	 */
	static SettingsScreen page(int index) throws Exception {
		if (Emulator.current() instanceof RosterIndex) {
			Emulator.press(Emulator.LEFT_SOFT);
			for (int i = 0; i < 3; i++) {
				Emulator.press(Emulator.DOWN);
			}
			Emulator.press(Emulator.FIRE);
		}
		Emulator.waitFor(List.class).setSelectedIndex(index, true);
		Emulator.press(Emulator.FIRE);
		return Emulator.waitFor(SettingsScreen.class);
	}

	/**
	 * Exit and a new start, as in RememberedAccountTest; the open chats go as with a new process.
	 */
	static void restart() throws Exception {
		AppController.exit();
		RosterIndex.chats.removeAllElements();
		Thread.sleep(300);
		new StartupThread().start();
		Emulator.waitForHome();
	}

	static void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			Emulator.press(code);
		}
	}

	static void until(BooleanSupplier test) throws InterruptedException {
		for (int i = 0; i < 600 && !test.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertEquals(true, test.getAsBoolean());
	}

	static Object field(Object o, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int mode(Object screen) throws Exception {
		return (Integer) field(screen, SettingsScreen.class, "screenMode");
	}

	/**
	 * The texts the page shows, one space between lines.
	 */
	static String text(Object screen) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object item : (Vector<?>) field(screen, BaseScreen.class, "items")) {
			if (item instanceof MapPrompt) {
				for (String line : (String[]) field(item, MapPrompt.class, "lines")) {
					sb.append(line).append(' ');
				}
			}
		}
		return sb.toString();
	}

	static Slider slider(SettingsScreen page, String name) throws Exception {
		return (Slider) field(page, SettingsScreen.class, name);
	}

	@Test
	void slidersScaleTheStoredLimitsPushMovesAndSaveChanges() throws Exception {
		start();
		ServerReconnector settings = AppController.getSettings();
		int[] limits = AppController.getDisplayController().getRateLimiter().limits;
		settings.chatLimit = 55;
		SettingsScreen page = page(0);
		// a tap on a page with no image choices does nothing
		Emulator.display().pointerPressed(20, 60);
		assertEquals(5, slider(page, "limitSlider").getValue());
		assertEquals(5, slider(page, "rateSlider").getValue());

		Emulator.press(RIGHT);
		assertEquals(60, limits[0]);
		assertEquals(55, settings.chatLimit);
		keys(Emulator.DOWN, LEFT);
		assertEquals(800, limits[1]);
		Vector<?> contacts = AppController.getContacts();
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor(List.class);
		assertEquals(60, settings.chatLimit);
		assertEquals(800, settings.chatRate);
		until(() -> AppController.getContacts() != contacts);

		page = page(1);
		Emulator.press(Emulator.DOWN);
		for (int i = 0; i < 6; i++) {
			Emulator.press(LEFT);
		}
		Vector<?> before = AppController.getContacts();
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(0, settings.messageRate);
		assertArrayEquals(new int[] { 60, 800, 50, 0 }, limits);
		until(() -> AppController.getContacts() != before);
		Vector<?> unchanged = AppController.getContacts();

		page(1);
		Emulator.press(Emulator.LEFT_SOFT);
		Thread.sleep(500);
		assertSame(unchanged, AppController.getContacts());

		restart();
		page = page(0);
		assertEquals(6, slider(page, "limitSlider").getValue());
		assertEquals(4, slider(page, "rateSlider").getValue());
	}
}
