package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.ContactEventTest.field;
import static unnamed.ContactEventTest.until;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

/**
 * Alice chats with bob (a plain client), makes a group chat from the chat, which invites
 * bob, invites its members with a message, and writes to the group once bob has entered it.
 */
class ChatTest {

	@Test
	void chatsAndGroupChats() throws Exception {
		ChatClient bob = chatWithBob();
		RosterIndex chat = (RosterIndex) Emulator.current();
		assertEquals("Bob", chat.getTitle());

		write("hello bob");
		bob.waitFor("<body>hello bob</body>");
		bob.send("<message to='alice@localhost' type='chat'><body>hi alice</body></message>");
		until(() -> lines("bob@localhost").contains("Bob: hi alice"));
		// the message rebuilt the chat screen, which closes a menu opened meanwhile
		Thread.sleep(300);

		// Menu: Invite with a message, Create group chat, Close chat
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		String room = "_groupchat_alice_0_@conference.localhost";
		bob.waitFor("<message from='" + room + "' to='bob@localhost'><x xmlns='http://jabber.org/protocol/muc#user'>"
				+ "<invite from='alice@localhost'/>");
		until(() -> chat.getTitle().equals("Group chat: _groupchat_alice_0_"));

		// Menu: Invite to group chat, Close chat
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		assertEquals("Invite to " + room + ". Your message:", Emulator.waitFor(TextBox.class).getTitle());
		Emulator.waitFor(TextBox.class).setString("join us");
		Emulator.press(Emulator.RIGHT_SOFT);
		bob.waitFor("<reason>join us</reason>");
		assertEquals("Your message was sent.", AppController.getDisplayController().dialogText);
		Emulator.press(Emulator.FIRE);

		bob.send("<presence to='" + room + "/bob'/>");
		write("all here?");
		bob.waitFor("from='" + room + "/alice'><body>all here?</body>");
		bob.send("<message to='" + room + "' type='groupchat'><body>yes</body></message>");
		until(() -> lines(room).contains("bob: yes"));
	}

	/**
	 * Starts the stand-in and the MIDlet, signs in bob (a plain client) and alice, and opens
	 * alice's chat with bob (home menu, Chat).
	 */
	static ChatClient chatWithBob() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		ChatClient bob = ChatClient.signIn(Emulator.tcpPort, "bob", "bob123");
		Emulator.signIn("alice", "alice123", false);
		RosterIndex home = ContactEventTest.home("bob@localhost");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(RosterIndex.class, r -> r != home);
		return bob;
	}

	/**
	 * FIRE on the chat screen, text, the text box's OK.
	 */
	static void write(String text) throws Exception {
		Emulator.waitFor(RosterIndex.class);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(TextBox.class).setString(text);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(RosterIndex.class);
	}

	static Vector lines(String key) {
		try {
			Vector lines = (Vector) ((Hashtable) field(RosterIndex.class, "lines")).get(key);
			return lines != null ? lines : new Vector();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
