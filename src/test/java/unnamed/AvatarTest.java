/*
 * Picks a photo through the shared file-browsing helpers while the program is in avatar mode, then
 * has bob, a plain client, ask the server for alice's avatar and compares it with the photo file's
 * Base64 text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SendFileTest.*;

import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Alice sets a photo of the phone as her avatar; the server holds it.
 */
class AvatarTest {

	@Test
	void setsTheAvatarFromAFile() throws Exception {
		start("alice", "alice123");
		filesMenu(2);
		browse(0, 1, 1);
		waitState(3);
		assertTrue(AppController.avatarMode);
		Emulator.press(Emulator.LEFT_SOFT);
		// The wait passes only once the home screen is current with avatarMode off.
		Emulator.waitFor(RosterIndex.class, r -> !AppController.avatarMode);

		ChatClient bob = ChatClient.signIn(Emulator.tcpPort, "bob", "bob123");
		bob.send("<iq type='get' id='a1'><query xmlns='urn:files' action='avatar' user='alice'/></iq>");
		String photo = Base64.getEncoder().encodeToString(Files.readAllBytes(PHONE.resolve("c/Images/photo.png")));
		// The encoded photo must stand whole between '>' and '<', as an element's full content.
		assertTrue(bob.waitFor("id='a1'").contains(">" + photo + "<"));
		assertNull(AppController.getDisplayController().localPath);
	}
}
