package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/**
 * The contacts' avatars arrive in chunks, are assembled and cached, and the home screen
 * shows them; when bob sets a new one, the program asks for it again (after 800 ms) and shows it.
 */
class AvatarCacheTest {

	@Test
	void avatarsArriveInChunksAndChangesAreFetched() throws Exception {
		Emulator.startServer();
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", false);
		Emulator.waitForHome();
		BoshStream cache = AppController.getAvatarCache();
		String bob = "bob@localhost";
		String first = waitForName(cache, bob, null);
		assertEquals(16, cache.getAvatar(bob).getWidth());
		assertTrue(cache.getAvatar("carol@localhost") != null);
		assertNull(cache.getAvatar("dave@msn.example"));
		assertSame(cache.getAvatar(bob), homeIcon(0));

		BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		ChatClient other = ChatClient.signIn(Emulator.tcpPort, "bob", "bob123");
		other.send("<iq type='set' id='u1'><query xmlns='urn:files' action='avatar' transfer='t1' name='me.png' size='"
				+ png.size() + "'/></iq><iq type='set' id='u2'><query xmlns='urn:files' action='data' transfer='t1'>"
				+ Base64.getEncoder().encodeToString(png.toByteArray()) + "</query></iq>");
		waitForName(cache, bob, first);
		assertEquals(8, cache.getAvatar(bob).getWidth());
		Emulator.waitFor(RosterIndex.class, r -> homeIcon(0) == cache.getAvatar(bob));

		// Chunk counting: the size over the chunk length, rounded up; one chunk before the size is known.
		cache.addSubStream("s1", "x@localhost", "n");
		cache.setAvatarSize("s1", 20);
		cache.setChunkLength("s1", 8);
		for (int i = 0; i < 3; i++) {
			assertFalse(cache.isComplete("s1"));
			cache.appendImageData("s1", "AAAA");
		}
		assertTrue(cache.isComplete("s1"));
		cache.addSubStream("s2", "y@localhost", "n");
		cache.setChunkLength("s2", 8);
		cache.setAvatarSize("s2", 20);
		cache.appendImageData("s2", "AAAA");
		assertTrue(cache.isComplete("s2"));
	}

	/**
	 * Waits until the avatar of jid is cached under a name other than old, and returns it.
	 */
	static String waitForName(BoshStream cache, String jid, String old) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			String name = cache.getAvatarName(jid);
			if (name != null && !name.equals(old)) {
				return name;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no new avatar for " + jid);
	}

	static Image homeIcon(int row) {
		try {
			java.lang.reflect.Field icons = RosterIndex.class.getDeclaredField("icons");
			icons.setAccessible(true);
			return ((Image[]) icons.get(AppController.getDisplayController().getRosterIndex()))[row];
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
