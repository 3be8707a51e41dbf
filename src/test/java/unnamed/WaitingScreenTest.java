package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

/**
 * A wait screen that gets no answer in time shows text 303. State 79 then finishes with
 * text 541 and gives way to the home screen; 80 (like 1) goes back to the screen before it; a
 * state that does not wait has its listener told at once, without the text.
 */
class WaitingScreenTest {

	@Test
	void timesOutByItsState() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", false);
		Emulator.waitForHome();
		AppController controller = AppController.getDisplayController();
		String timedOut = AppController.getText((short) 303);
		controller.showScreenById(7);
		Emulator.waitFor(List.class);

		InfoScreen waiting = show(80);
		Emulator.waitFor(InfoScreen.class, s -> s == waiting && text(s).equals(timedOut));
		assertEquals(80, InfoScreen.getState(waiting));
		Emulator.waitFor(List.class);

		InfoScreen finishing = show(79);
		Emulator.waitFor(InfoScreen.class, s -> s == finishing && InfoScreen.getState(s) == 3);
		assertEquals(timedOut, text(finishing));
		assertEquals(AppController.getText((short) 541), PhoneImportTest.finished());
		Emulator.waitFor(RosterIndex.class);

		controller.showScreenById(7);
		Emulator.waitFor(List.class);
		InfoScreen done = show(2);
		Emulator.waitFor(List.class);
		assertEquals("Waiting", text(done));
	}

	static InfoScreen show(int state) {
		InfoScreen screen = new InfoScreen(state, "Test", "Waiting", 300, null);
		AppController.getDisplayController().openScreen((short) 26, screen);
		return screen;
	}

	/**
	 * The prompt's text, its wrapped lines joined.
	 */
	static String text(InfoScreen screen) {
		try {
			java.lang.reflect.Field f = MapPrompt.class.getDeclaredField("lines");
			f.setAccessible(true);
			return String.join(" ", (String[]) f.get(InfoScreen.getPrompt(screen))).replaceAll(" +", " ").trim();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
