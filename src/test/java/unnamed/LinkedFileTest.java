package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.ContactEventTest.field;
import static unnamed.ContactEventTest.until;

import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

/**
 * A file and a voice message bob sends arrive as notes in alice's chat with him: UP / DOWN focus a
 * note, FIRE opens its details linked (state 11, 14 for the voice message), back returns to the
 * chat with that note focused; with no note focused FIRE writes.
 */
class LinkedFileTest {

	@Test
	void opensFileNotesOfAChatAndReturns() throws Exception {
		ChatClient bob = ChatTest.chatWithBob();
		bob.send("<message to='alice@localhost' type='chat'><body>I sent you a file: photo.png\n\nNote: Holiday</body></message>");
		bob.send("<message to='alice@localhost' type='chat'><body>hi</body></message>");
		bob.send("<message to='alice@localhost' type='chat'><body>I sent you a file: memo.amr</body></message>");
		until(() -> ChatTest.lines("bob@localhost").size() == 3);

		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		FileShareScreen details = SendFileTest.waitState(11);
		AppController photo = (AppController) field(details, "selectedFile");
		assertEquals("photo.png Bob Holiday image", photo.fileId + " " + photo.primaryName + " " + photo.description + " " + photo.mediaType);
		Emulator.press(Emulator.RIGHT_SOFT);
		RosterIndex chat = Emulator.waitFor(RosterIndex.class, r -> "Bob".equals(r.getTitle()));
		assertEquals(0, field(RosterIndex.class, "noteFocus"));

		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		SendFileTest.waitState(14);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(RosterIndex.class, r -> r == chat);
		assertEquals(2, field(RosterIndex.class, "noteFocus"));

		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(TextBox.class);
	}
}
