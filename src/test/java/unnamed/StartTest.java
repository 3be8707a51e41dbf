/*
 * Starts the MIDlet without a server and checks that its first form has text fields labelled "User
 * name" and "Password", in that order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void withNoStoredAccountTheLogInFormShows() throws Exception {
		Emulator.startMidlet();
		Form form = Emulator.waitFor(Form.class);
		assertEquals("User name", ((TextField) form.get(0)).getLabel());
		assertEquals("Password", ((TextField) form.get(1)).getLabel());
	}
}
