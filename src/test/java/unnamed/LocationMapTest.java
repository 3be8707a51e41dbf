package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A contact's location opens the map that the stand-in's map service draws (reached as
 * the HTTP proxy, as the run command does), zooms, cancels a load, and shows the error when no
 * map comes. Alice's contacts: Bob has an address with a position, Carol one without a position
 * (the service refuses it), Dave none.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LocationMapTest {

	private static final AppController controller() {
		return AppController.getDisplayController();
	}

	@BeforeAll
	static void signIn() throws Exception {
		Emulator.startServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + Emulator.httpPort);
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", false);
		Emulator.waitForHome();
	}

	@Test
	@Order(1)
	void showsZoomsAndCancelsTheMapOfAContactsAddress() throws Exception {
		MapScreen map = openLocation(0);
		Image first = loaded(map, null);
		assertEquals(map.getWidth(), first.getWidth());
		assertEquals("[56%]", zoomLabel(map));

		// Zoom in from the menu: a new map drawn for zoom 11.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Image zoomed = loaded(map, first);
		assertEquals("[62%]", zoomLabel(map));
		assertEquals(first.getHeight(), zoomed.getHeight());
		assertFalse(Arrays.equals(pixels(first), pixels(zoomed)));

		// The DOWN key zooms out again; UP zooms in up to 17 (100%) and no further.
		Emulator.press(Emulator.DOWN);
		loaded(map, zoomed);
		assertEquals("[56%]", zoomLabel(map));
		for (int zoom = 11; zoom <= 17; zoom++) {
			Image before = image(map);
			Emulator.press(Emulator.UP);
			loaded(map, before);
		}
		Emulator.press(Emulator.UP);
		assertEquals(17, field(map, MapScreen.class, "zoomLevel"));
		assertEquals("[100%]", zoomLabel(map));

		// A load that does not answer shows the progress; cancelling it keeps the zoom it had, and
		// on the first load goes back, with no dialog once the cancelled load ends.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			Emulator.press(Emulator.DOWN);
			cancelProgress();
			assertEquals(17, field(map, MapScreen.class, "zoomLevel"));
			assertEquals("[100%]", zoomLabel(map));
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.waitForHome();
			map = openLocation(0);
			cancelProgress();
			Emulator.waitForHome();
		} finally {
			System.setProperty("http.proxyPort", "" + Emulator.httpPort);
		}
		Thread loader = (Thread) field(map, MapScreen.class, "loaderThread");
		loader.join(5000);
		assertFalse(loader.isAlive());
		assertEquals(0, controller().dialogType);
	}

	@Test
	@Order(2)
	void showsTheErrorWhenNoMapComesAndRefusesAContactWithoutAddress() throws Exception {
		openLocation(1);
		until(() -> controller().dialogType == 1);
		assertEquals("No map could be loaded for Somewhere in the hills.", controller().dialogText);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForHome();

		openLocation(2);
		until(() -> controller().dialogType == 1);
		assertEquals("Dave has no address to show on a map.", controller().dialogText);
		assertTrue(Emulator.current() instanceof RosterIndex);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForHome();
	}

	/**
	 * Focuses the contact downs rows below the first and chooses Location from the home menu.
	 */
	private static MapScreen openLocation(int downs) throws Exception {
		// Every refresh of the home screen (avatars arriving after sign-in) closes its menu: wait
		// until the list stays.
		Object list;
		do {
			list = field(Emulator.current(), RosterIndex.class, "list");
			Thread.sleep(700);
		} while (list != field(Emulator.current(), RosterIndex.class, "list"));
		for (int i = 0; i < downs; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		return downs == 2 ? null : Emulator.waitFor(MapScreen.class);
	}

	private static void cancelProgress() throws Exception {
		until(() -> controller().dialogType == 4);
		Emulator.press(Emulator.RIGHT_SOFT);
		until(() -> controller().dialogType == 0);
	}

	/**
	 * Waits until the screen shows an image other than before, with no dialog open.
	 */
	private static Image loaded(MapScreen map, Image before) throws Exception {
		until(() -> image(map) != null && image(map) != before && controller().dialogType == 0);
		return image(map);
	}

	private static Image image(MapScreen map) {
		return (Image) field(map, MapScreen.class, "mapImage");
	}

	private static String zoomLabel(MapScreen map) {
		return ((Command[]) field(map, BaseScreen.class, "commands"))[0].label;
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	private static Object field(Object object, Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void until(BooleanSupplier test) throws InterruptedException {
		for (int i = 0; i < 600 && !test.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(test.getAsBoolean());
	}
}
