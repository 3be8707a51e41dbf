/*
 * Kills the server under a signed-in program, starts it again on the same ports and waits for the
 * link to return, then kills it for good and waits for the program to give up.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * When the server drops the link the program reconnects in rounds; when the server is
 * back the session resumes; after ten failed rounds alert 7 shows.
 */
class ReconnectTest {

	@Test
	void resumesWhenTheServerIsBackAndGivesUpAfterTenRounds() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", false);
		Emulator.waitForHome();
		ConnectionOwner owner = AppController.getConnectionOwner();

		Emulator.server.destroy();
		Emulator.server.waitFor();
		for (int i = 0; i < 100 && owner.isConnected(); i++) {
			Thread.sleep(100);
		}
		assertTrue(!owner.isConnected());
		// The same ports let the reconnection rounds reach the new process.
		Emulator.startServer(Emulator.tcpPort, Emulator.httpPort);
		for (int i = 0; i < 300 && !owner.isConnected(); i++) {
			Thread.sleep(100);
		}
		assertTrue(owner.isConnected());
		ChatClient bob = ChatClient.signIn(Emulator.tcpPort, "bob", "bob123");
		// Bob sees a stanza from alice's resource only after her session is back on the server.
		bob.waitFor("from='alice@localhost/");
		bob.close();

		Emulator.server.destroy();
		AppController controller = AppController.getDisplayController();
		// Up to 180 s is allowed for the ten rounds to fail.
		for (int i = 0; i < 1800 && controller.dialogType == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(AppController.getText((short) 7), controller.dialogText);
		assertTrue(AnimationItem.isStopped(controller.getNetworkMonitor()));
	}
}
