package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.ContactEventTest.field;
import static unnamed.ContactEventTest.until;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

/**
 * Bob (a plain client) hears alice typing in her chat's text box, then pausing; alice's
 * chat shows bob's typing state; a report stopped at once ends.
 */
class TypingTest {

	static final String STATES = "xmlns='http://jabber.org/protocol/chatstates'/>";

	@Test
	void typingStatesGoBothWays() throws Exception {
		ChatClient bob = ChatTest.chatWithBob();
		RosterIndex chat = (RosterIndex) Emulator.current();

		bob.send("<message to='alice@localhost' type='chat'><composing " + STATES + "</message>");
		until(() -> "Bob is typing...".equals(lastLine(chat)));
		bob.send("<message to='alice@localhost' type='chat'><paused " + STATES + "</message>");
		until(() -> "Bob stopped typing.".equals(lastLine(chat)));

		long start = System.currentTimeMillis();
		Emulator.press(Emulator.FIRE);
		TextBox box = Emulator.waitFor(TextBox.class);
		bob.waitFor("<composing " + STATES);
		// The caret stands still for the idle delay (10 s): paused; it moves: composing again.
		until(() -> received(bob).indexOf("<paused") > 0, 150);
		assertEquals(10, (System.currentTimeMillis() - start) / 1000, 1);
		box.setString("hel");
		until(() -> received(bob).lastIndexOf("<composing") > received(bob).indexOf("<paused"), 30);
		Emulator.press(Emulator.RIGHT_SOFT);
		bob.waitFor("<body>hel</body>");
	}

	/**
	 * A report that waits for its text box (the form not active) ends when it is stopped.
	 */
	@Test
	void aReportStoppedAtOnceEnds() throws Exception {
		RosterItemForm report = new RosterItemForm();
		report.setEnabled(false);
		report.start();
		report.stop(false);
		until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(RosterItemForm.class.getName()))), 120);
	}

	static String received(ChatClient client) {
		try {
			return client.waitFor("");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static String lastLine(RosterIndex chat) {
		try {
			Vector items = (Vector) field(chat, "items");
			return String.join(" ", (String[]) field(items.lastElement(), "lines"));
		} catch (Exception e) {
			return null;
		}
	}
}
