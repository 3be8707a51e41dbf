package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.SendFileTest.*;

import java.nio.file.Files;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Bob has sent alice three files; alice lists them by type, opens one, saves it to the
 * phone and forwards it; then forwarding to one or several recipients, the delete paths, and a
 * file shared while alice is signed in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MyFilesTest {

	static ChatClient bob, carol;

	@Test
	@Order(1)
	void listsByTypeSavesAndForwards() throws Exception {
		Emulator.startServer();
		bob = ChatClient.signIn(Emulator.tcpPort, "bob", "bob123");
		carol = ChatClient.signIn(Emulator.tcpPort, "carol", "carol123");
		upload(bob, "alice", "c/Images/photo.png", "Holiday");
		upload(bob, "alice", "c/Sounds/tone.wav", "Ring");
		upload(bob, "alice", "c/Videos/clip.3gp", "Clip");
		start("alice", "alice123");
		filesMenu(0);
		waitState(51);
		Emulator.press(Emulator.FIRE);
		FileShareScreen list = waitState(20);
		assertEquals("[photo.png, tone.wav, clip.3gp]", names(list));
		AppController photo = (AppController) ((java.util.Vector<?>) field(list, "files")).elementAt(0);
		assertEquals("Bob: photo.png", photo.getDisplayName());
		assertEquals("Holiday", photo.description);

		Emulator.press(Emulator.RIGHT_SOFT);
		keys(Emulator.DOWN, 4);
		Emulator.press(Emulator.FIRE);
		list = waitState(21);
		assertEquals("[photo.png]", names(list));
		Emulator.press(Emulator.FIRE);
		waitState(10);
		Emulator.press(Emulator.FIRE);
		waitState(21);
		for (int i = 0; i < 300 && !Files.exists(PHONE.resolve("c/photo.png")); i++) {
			Thread.sleep(50);
		}
		assertArrayEquals(Files.readAllBytes(PHONE.resolve("c/Images/photo.png")), Files.readAllBytes(PHONE.resolve("c/photo.png")));
		Files.delete(PHONE.resolve("c/photo.png"));
		Emulator.waitFor(FileShareScreen.class, s -> AppController.getDisplayController().dialogType == 0);

		forward(0);
		bob.waitFor("I sent you a file: photo.png");
	}

	/**
	 * No recipient is refused; one or several each get the message.
	 */
	@Test
	@Order(2)
	void forwardsToOneOrSeveral() throws Exception {
		recipients();
		Emulator.press(Emulator.LEFT_SOFT);
		expect("Choose at least one contact.");
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.RIGHT_SOFT);
		waitState(10);
		Emulator.press(Emulator.RIGHT_SOFT);
		waitState(21);
		forward(0, 1);
		carol.waitFor("I sent you a file: photo.png");
	}

	/**
	 * From the details, from the list, and one the server no longer has.
	 */
	@Test
	@Order(3)
	void deletesFromDetailsAndListAndFailsForAGoneFile() throws Exception {
		Emulator.press(Emulator.FIRE);
		waitState(10);
		keys(Emulator.DOWN, 2);
		Emulator.press(Emulator.FIRE);
		expect("Delete photo.png?");
		Emulator.press(Emulator.FIRE);
		expect("The file was deleted.");
		Emulator.press(Emulator.FIRE);

		filesMenu(0);
		waitState(51);
		Emulator.press(Emulator.FIRE);
		FileShareScreen list = waitState(20);
		assertEquals("[tone.wav, clip.3gp]", names(list));
		Emulator.press(Emulator.LEFT_SOFT);
		expect("Delete tone.wav?");
		Emulator.press(Emulator.FIRE);
		expect("The file was deleted.");
		Emulator.press(Emulator.FIRE);
		assertEquals("[clip.3gp]", names(list));

		ChatClient alice = ChatClient.signIn(Emulator.tcpPort, "alice", "alice123");
		alice.send("<iq type='set' id='x1'><query xmlns='urn:files' action='delete' id='clip.3gp'/></iq>");
		alice.waitFor("id='x1'");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		expect("The request failed. Please try again later.");
	}

	/**
	 * A file bob shares while alice is signed in: accepting the notice opens it on its own.
	 */
	@Test
	@Order(4)
	void acceptingASharedFileOpensItsDetails() throws Exception {
		Emulator.press(Emulator.FIRE);
		upload(bob, "alice", "c/Images/photo.png", "Again");
		expect("A file was shared with you.");
		Emulator.press(Emulator.FIRE);
		FileShareScreen details = waitState(12);
		assertEquals("Again", ((AppController) field(details, "selectedFile")).description);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(RosterIndex.class);

		// with no files screen open, the controller tells of the share itself; bob's chat note
		// right after it waits until the notice is answered
		upload(bob, "alice", "c/Sounds/tone.wav", "Home");
		bob.send("<message to='alice@localhost' type='chat'><body>I sent you a file: tone.wav</body></message>");
		expect("A file was shared with you.");
		Thread.sleep(500);
		Emulator.press(Emulator.FIRE);
		assertEquals("Home", ((AppController) field(waitState(12), "selectedFile")).description);
		expect("Bob: I sent you a file: tone.wav");
	}

	/**
	 * From the list's file details, forwards to the recipient rows and waits for the confirmation.
	 */
	static void forward(int... rows) throws Exception {
		recipients();
		int at = 0;
		for (int row : rows) {
			keys(Emulator.DOWN, row - at);
			at = row;
			Emulator.press(Emulator.FIRE);
		}
		Emulator.press(Emulator.LEFT_SOFT);
		expect("The file was forwarded.");
		Emulator.press(Emulator.FIRE);
	}

	/**
	 * The recipient picker, from the list's file details.
	 */
	static void recipients() throws Exception {
		Emulator.press(Emulator.FIRE);
		waitState(10);
		keys(Emulator.DOWN, 1);
		Emulator.press(Emulator.FIRE);
		waitState(50);
	}
}
