/*
 * Signs in with a wrong password and checks the error alert and the return to the log-in form,
 * then signs in correctly and checks the contacts, the transport, the sent byte count and the
 * compression of the stream's output.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;

import com.nimbuzz.controller.datatypes.RosterItem;

class SignInTest {

	@Test
	void signsInOverTcpAfterAWrongPassword() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.signIn("alice", "wrong", false);
		Alert alert = Emulator.waitFor(Alert.class);
		assertEquals("Wrong user name or password", alert.getString());
		// The right soft key closes the alert, and the second sign-in waits until the log-in form
		// is back.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(Form.class);

		Emulator.signIn("alice", "alice123", false);
		Emulator.waitForHome();
		assertEquals(3, AppController.getContacts().size());
		assertEquals("Bob", ((RosterItem) AppController.getContacts().elementAt(0)).getDisplayName());
		assertEquals(1, AppController.getConnectionManager().getTransport());
		assertTrue(AppController.getStatistics().sentBytes > 0);
		// The stream sits in a private field, so reflection reads it to check that its output is
		// compressed.
		java.lang.reflect.Field tcp = ConnectionOwner.class.getDeclaredField("tcp");
		tcp.setAccessible(true);
		assertTrue(((JabberStream) tcp.get(AppController.getConnectionOwner())).isOutputCompressed());
	}
}
