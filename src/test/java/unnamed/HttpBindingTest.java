package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.nimbuzz.controller.datatypes.RosterItem;

/**
 * With network mode HTTP the program signs in through the HTTP binding, sees presence
 * change while it polls, reads the messages that come, and shuts the session down cleanly.
 */
class HttpBindingTest {

	@Test
	void signsInPollsAndShutsDown() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.waitFor(javax.microedition.lcdui.Form.class);
		AppController.getSettings().networkMode = 2;
		Emulator.signIn("alice", "alice123", false);
		Emulator.waitForHome();
		assertEquals(2, AppController.getConnectionManager().getTransport());
		RosterItem carol = AppController.findRosterItem("carol@localhost");
		assertEquals("unavailable", carol.presence);

		// carol signs in over TCP in a second program; alice's poll brings her presence
		ChatClient other = ChatClient.signIn(Emulator.tcpPort, "carol", "carol123");
		for (int i = 0; i < 300 && !"available".equals(carol.presence); i++) {
			Thread.sleep(100);
		}
		assertEquals("available", carol.presence);
		// a message that is not ASCII reads the same on a phone whose default charset is not
		// UTF-8 (the tests run with ISO-8859-1)
		other.send("<message to='alice@localhost' type='chat'><body>Gr\u00fc\u00dfe</body></message>");
		ContactEventTest.until(() -> ChatTest.lines("carol@localhost").contains("Carol: Gr\u00fc\u00dfe"));
		other.close();

		AppController.shutdown();
		assertTrue(AppController.getConnectionOwner().isStopped());
	}
}
