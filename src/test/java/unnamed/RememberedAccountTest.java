package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

/**
 * A remembered account signs in at the next start; exit saves the account and
 * settings and, with "remember me" and saved credentials, deletes the cached contacts.
 */
class RememberedAccountTest {

	@Test
	void exitKeepsTheAccountAndTheNextStartSignsInAtOnce() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.signIn("bob", "bob123", true);
		Emulator.waitForHome();
		AppController.getSettings().networkMode = 1;

		AppController.exit();
		Thread.sleep(500);
		assertNull(AppController.getContacts());
		assertTrue(AppController.getConnectionOwner().isStopped());
		RecordStore account = RecordStore.openRecordStore("account", false);
		assertEquals("bob", new DataInputStream(new ByteArrayInputStream(account.getRecord(1))).readUTF());
		assertEquals(1, AppController.loadSettings().networkMode);

		new StartupThread().start();
		Emulator.waitForHome();
		assertEquals(3, AppController.getContacts().size());
	}
}
