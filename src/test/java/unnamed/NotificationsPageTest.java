package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

/**
 * Notifications turn on through the offer, the phone number and the verification, or at
 * once for a verified number; the on / off page sends a change only when its box differs; the
 * server's confirm sets notifiable and the tags it keeps. The helpers serve the verification test.
 */
class NotificationsPageTest {

	/** The codes the stand-in "texts", the account's tags it logged last, its notifiable changes. */
	static final BlockingQueue<String> codes = new LinkedBlockingQueue<>();
	static volatile String tags = "";
	static volatile int changes;

	/**
	 * Starts the stand-in with the JVM options, signs in and reads its log.
	 */
	static void start(String... options) throws Exception {
		ArrayList<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(Arrays.asList(options));
		command.addAll(Arrays.asList("stubs/ChatServer.java", "0", "0", "stubs/accounts.txt"));
		Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String[] ports = out.readLine().split("[ =]");
		Emulator.tcpPort = Integer.parseInt(ports[2]);
		Emulator.httpPort = Integer.parseInt(ports[4]);
		Thread log = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					if (line.contains(": code ")) {
						codes.add(line.substring(line.length() - 4));
					} else if (line.contains(" tags ")) {
						tags = line.substring(line.indexOf(" tags ") + 6);
					} else if (line.contains(" notifiable ")) {
						changes++;
					}
				}
			} catch (IOException e) {
			}
		});
		log.setDaemon(true);
		log.start();
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", true);
		Emulator.waitForHome();
	}

	static String code() throws InterruptedException {
		return codes.poll(10, TimeUnit.SECONDS);
	}

	/**
	 * Waits for the page in that mode.
	 */
	static SettingsScreen page(int mode) throws Exception {
		return Emulator.waitFor(SettingsScreen.class, s -> {
			try {
				return LimitsPageTest.mode(s) == mode && AppController.getDisplayController().dialogType == 0;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Types text into the page's focused text field (or the text box the key opens) and presses key.
	 */
	static void enter(int open, String text, int key) throws Exception {
		Emulator.press(open);
		TextBox box = Emulator.waitFor(TextBox.class);
		box.setString(text);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(SettingsScreen.class);
		Emulator.press(key);
	}

	@Test
	void turnOnThroughTheVerificationThenChangeOnlyWhatDiffers() throws Exception {
		start();
		ServerReconnector settings = AppController.getSettings();
		LimitsPageTest.page(7);
		page(17);
		enter(Emulator.LEFT_SOFT, "5551234", Emulator.LEFT_SOFT);
		assertEquals("5551234", settings.phoneNumber);
		page(10);
		Emulator.press(Emulator.LEFT_SOFT);
		page(11);
		Emulator.press(Emulator.LEFT_SOFT);
		page(12);
		enter(Emulator.FIRE, code(), Emulator.LEFT_SOFT);
		assertEquals(AppController.getText((short) 931), Emulator.waitFor(Alert.class).getString());
		assertEquals(true, settings.registered);
		assertEquals(1, settings.notifiable);
		LimitsPageTest.until(() -> tags.equals("[notifiable-on]"));

		Emulator.press(Emulator.RIGHT_SOFT);
		LimitsPageTest.page(7);
		page(15);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor(List.class);
		Thread.sleep(300);
		assertEquals(0, changes);
		LimitsPageTest.page(7);
		page(15);
		LimitsPageTest.keys(Emulator.UP, Emulator.FIRE, Emulator.LEFT_SOFT);
		Emulator.waitFor(List.class);
		assertEquals(0, settings.notifiable);
		assertEquals(1, changes);
		LimitsPageTest.until(() -> tags.equals("[notifiable-off]"));

		LimitsPageTest.page(7);
		page(10);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor(List.class);
		assertEquals(1, settings.notifiable);
		LimitsPageTest.until(() -> tags.equals("[notifiable-on]"));
	}
}
