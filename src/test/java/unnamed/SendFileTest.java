package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Alice checks bob and carol, and sends them a photo with a caption from the phone's
 * files; then the browser's rows at the roots and in a folder, and the size limit. The helpers
 * serve the other file tests.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SendFileTest {

	static final Path PHONE = Paths.get(System.getProperty("user.home"), ".microemulator", "filesystem");

	@Test
	@Order(1)
	void sendsAFileThatBobAndCarolFindWithItsCaption() throws Exception {
		Emulator.startServer();
		ChatClient bob = ChatClient.signIn(Emulator.tcpPort, "bob", "bob123");
		ChatClient carol = ChatClient.signIn(Emulator.tcpPort, "carol", "carol123");
		start("alice", "alice123");
		filesMenu(1);
		waitState(50);
		Emulator.press(Emulator.LEFT_SOFT);
		expect("Choose at least one contact.");
		Emulator.press(Emulator.FIRE);
		keys(Emulator.FIRE, 1);
		keys(Emulator.DOWN, 1);
		keys(Emulator.FIRE, 1);
		Emulator.press(Emulator.LEFT_SOFT);
		browse(0, 1, 1);
		FileShareScreen send = waitState(2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(TextBox.class).setString("Holiday");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(FileShareScreen.class, s -> s == send);
		Emulator.press(Emulator.LEFT_SOFT);
		expect("The file was sent.");
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.RIGHT_SOFT);

		bob.send("<iq type='get' id='l1'><query xmlns='urn:files' action='list' type='all' mode='20'/></iq>");
		String list = bob.waitFor("id='l1'");
		assertTrue(list.contains("name='photo.png' type='image' size='463' from='Alice' to='Bob'"), list);
		assertTrue(list.contains("<caption>Holiday</caption>"), list);
		assertTrue(bob.waitFor("I sent you a file: photo.png").contains("Note: Holiday"));
		carol.send("<iq type='get' id='l2'><query xmlns='urn:files' action='list' type='all' mode='20'/></iq>");
		assertTrue(carol.waitFor("id='l2'").contains("name='photo.png'"));
		carol.waitFor("I sent you a file: photo.png");
	}

	/**
	 * At the roots every row is a root; in a folder row 0 is "..", which goes up, and the file rows
	 * follow. A file of 5 MB or more is refused and the browser stays.
	 */
	@Test
	@Order(2)
	void browsesRootsAndFoldersAndRefusesBigFiles() throws Exception {
		try (RandomAccessFile big = new RandomAccessFile(PHONE.resolve("c/Videos/big.3gp").toFile(), "rw")) {
			big.setLength(5 * 1024 * 1024);
		}
		filesMenu(1);
		waitState(50);
		keys(Emulator.FIRE, 1);
		Emulator.press(Emulator.LEFT_SOFT);
		FileShareScreen browser = waitState(0);
		assertEquals("[c/, e/]", names(browser));
		browse(1);
		Emulator.waitFor(FileShareScreen.class, s -> names(s).equals("[Sounds/]"));
		browse(1);
		Emulator.waitFor(FileShareScreen.class, s -> names(s).equals("[ring.wav]"));
		browse(0);
		Emulator.waitFor(FileShareScreen.class, s -> names(s).equals("[Sounds/]"));
		browse(0);
		Emulator.waitFor(FileShareScreen.class, s -> names(s).equals("[c/, e/]"));
		browse(0, 3, 1);
		expect("The file is too big. Files must be under 5 MB.");
		Emulator.press(Emulator.FIRE);
		assertEquals(0, state(browser));
	}

	// Helpers of the file tests.

	/**
	 * Starts the stand-in and the MIDlet with the phone's file system, and signs in.
	 */
	static void start(String user, String password) throws Exception {
		if (Emulator.server == null) {
			Emulator.startServer();
		}
		String jad = new String(Files.readAllBytes(Paths.get("target/app.jad")), StandardCharsets.UTF_8)
				.replaceAll("Chat-Port: .*", "Chat-Port: " + Emulator.tcpPort)
				.replaceAll("Chat-Http-Port: .*", "Chat-Http-Port: " + Emulator.httpPort);
		Path file = Files.createTempFile(Paths.get("target"), "test", ".jad");
		Files.write(file, jad.getBytes(StandardCharsets.UTF_8));
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "--propertiesjad", new File(file.toString()).getAbsolutePath(),
				"com.nimbuzz.Nimbuzz" });
		Emulator.signIn(user, password, false);
		Emulator.waitForHome();
	}

	/**
	 * The home menu's Files, then its entry: 0 my files, 1 send a file, 2 set the avatar.
	 */
	static void filesMenu(int entry) throws Exception {
		// Presences that arrive rebuild the home screen, closing its menu.
		Emulator.waitForHome();
		Thread.sleep(500);
		Emulator.press(Emulator.LEFT_SOFT);
		keys(Emulator.DOWN, 4);
		Emulator.press(Emulator.FIRE);
		keys(Emulator.DOWN, entry);
		Emulator.press(Emulator.FIRE);
	}

	/**
	 * Chooses each row in turn in the browser (row 0 is ".." inside a folder).
	 */
	static void browse(int... rows) throws Exception {
		for (int row : rows) {
			waitState(0);
			Thread.sleep(300);
			keys(Emulator.DOWN, row);
			Emulator.press(Emulator.FIRE);
		}
	}

	static void keys(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Emulator.press(key);
		}
	}

	static FileShareScreen waitState(int state) throws Exception {
		return Emulator.waitFor(FileShareScreen.class, s -> state(s) == state);
	}

	static int state(FileShareScreen screen) {
		return (Integer) field(screen, "state");
	}

	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The names of the files the screen lists.
	 */
	static String names(FileShareScreen screen) {
		Vector<?> files = (Vector<?>) field(screen, "files");
		return files == null ? "null" : files.stream().map(f -> ((AppController) f).fileId).collect(java.util.stream.Collectors.toList()).toString();
	}

	/**
	 * Waits for the dialog with that text.
	 */
	static void expect(String text) throws Exception {
		AppController c = AppController.getDisplayController();
		for (int i = 0; i < 300 && (c.dialogType == 0 || !text.equals(c.dialogText)); i++) {
			Thread.sleep(50);
		}
		assertEquals(text, c.dialogType == 0 ? null : c.dialogText);
	}

	/**
	 * The client sends a file of the phone to the user, as the program does.
	 */
	static void upload(ChatClient client, String to, String path, String caption) throws Exception {
		byte[] data = Files.readAllBytes(PHONE.resolve(path));
		String name = path.substring(path.lastIndexOf('/') + 1);
		String id = "" + System.nanoTime();
		client.send("<iq type='set' id='u" + id + "'><query xmlns='urn:files' action='upload' transfer='" + id + "' name='"
				+ name + "' size='" + data.length + "' voice='false' duration='0'><caption>" + caption
				+ "</caption><to jid='" + to + "@localhost'/></query></iq>");
		client.waitFor("action='transfer' id='" + id + "'");
		client.send("<iq type='set' id='d" + id + "'><query xmlns='urn:files' action='data' transfer='" + id + "'>"
				+ Base64.getEncoder().encodeToString(data) + "</query></iq>");
		client.waitFor("action='back' id='" + id + "'");
	}
}
