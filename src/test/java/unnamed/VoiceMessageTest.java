package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SendFileTest.*;

import org.junit.jupiter.api.Test;

/**
 * A voice message bob sent alice opens its details and plays (the emulator cannot play
 * AMR, so the playing state ends at once); reply shows its notice, delete asks and deletes.
 */
class VoiceMessageTest {

	@Test
	void playsRepliesAndDeletesAVoiceMessage() throws Exception {
		Emulator.startServer();
		upload(ChatClient.signIn(Emulator.tcpPort, "bob", "bob123"), "alice", "c/Voice/memo.amr", "Call me");
		start("alice", "alice123");
		filesMenu(0);
		waitState(51);
		keys(Emulator.DOWN, 1);
		Emulator.press(Emulator.FIRE);
		FileShareScreen list = waitState(21);
		assertEquals("[memo.amr]", names(list));

		Emulator.press(Emulator.FIRE);
		waitState(13);
		AppController memo = (AppController) field(list, "selectedFile");
		assertEquals("3", memo.duration);
		assertEquals("Alice", memo.secondaryName);

		Emulator.press(Emulator.FIRE);
		expect("To reply, open a chat with the sender.");
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		expect("Delete the voice message from Bob to Alice?");
		Emulator.press(Emulator.FIRE);
		expect("The file was deleted.");
		assertTrue(AppController.getCurrentScreen() instanceof RosterIndex);
	}
}
