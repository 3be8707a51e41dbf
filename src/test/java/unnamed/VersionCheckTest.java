package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * After sign-in the program reads the server's version document (the data file's
 * "version" line) and, as it is newer than its own MIDlet-Version, tells the user with the address.
 */
class VersionCheckTest {

	@Test
	void offersTheNewerVersion() throws Exception {
		startServer("version 9.1.0 http://localhost/get");
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", false);
		AppController controller = AppController.getDisplayController();
		Emulator.waitFor(RosterIndex.class, r -> controller.dialogType == 1);
		assertEquals("Version 9.1.0 is available at http://localhost/get", controller.dialogText);
		assertEquals("9.1.0", AppController.versionString);

		// A part that is not a number stops the parse; the version stays unset.
		AppController.versionString = null;
		String document = "<version><major>2</major><minor>x</minor><build>0</build></version>";
		AppController session = new AppController(new RosterItemForm(controller));
		assertThrows(NumberFormatException.class, () -> session.parseStream(
				new InputStreamReader(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)))));
		assertNull(AppController.versionString);

		// Parts compare as numbers; a missing part counts as 0.
		assertTrue(RosterItemForm.isNewer("1.10.0", "1.9.9"));
		assertFalse(RosterItemForm.isNewer("1.0.0", "1.0"));
		assertFalse(RosterItemForm.isNewer("0.9.9", "1.0.0"));
	}

	/**
	 * The stand-in with stubs/accounts.txt and one line more, on free ports.
	 */
	static void startServer(String extra) throws Exception {
		Path file = Files.createTempFile(Paths.get("target"), "accounts", ".txt");
		Files.write(file, (new String(Files.readAllBytes(Paths.get("stubs/accounts.txt")), StandardCharsets.UTF_8) + "\n"
				+ extra + "\n").getBytes(StandardCharsets.UTF_8));
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Emulator.server = new ProcessBuilder(java, "stubs/ChatServer.java", "0", "0", file.toString())
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(Emulator.server.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while (!(line = out.readLine()).startsWith("ChatServer tcp=")) {
		}
		String[] ports = line.split("[ =]");
		Emulator.tcpPort = Integer.parseInt(ports[2]);
		Emulator.httpPort = Integer.parseInt(ports[4]);
		Thread drain = new Thread(() -> out.lines().count());
		drain.setDaemon(true);
		drain.start();
		Runtime.getRuntime().addShutdownHook(new Thread(Emulator.server::destroy));
	}
}
