package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the real MIDlet in MicroEmulator inside the test's JVM, with the chat server stand-in
 * started on free local ports, and drives it with keys.
 */
final class Emulator {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int FIRE = -5;

	static Process server;
	static int tcpPort = 1;
	static int httpPort = 1;

	private Emulator() {
	}

	/**
	 * Starts stubs/ChatServer.java (on free ports with 0) and waits for the line that names its
	 * ports.
	 */
	static void startServer() throws Exception {
		startServer(0, 0);
	}

	static void startServer(int tcp, int http) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		server = new ProcessBuilder(java, "stubs/ChatServer.java", "" + tcp, "" + http, "stubs/accounts.txt")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("ChatServer tcp=")) {
		}
		String[] parts = line.split("[ =]");
		tcpPort = Integer.parseInt(parts[2]);
		httpPort = Integer.parseInt(parts[4]);
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (Exception e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
	}

	/**
	 * Starts the MIDlet headless with the app properties of target/app.jad, the ports pointing at
	 * the stand-in, and its records kept in memory.
	 */
	static void startMidlet() throws Exception {
		String jad = new String(Files.readAllBytes(Paths.get("target/app.jad")), StandardCharsets.UTF_8)
				.replaceAll("Chat-Port: .*", "Chat-Port: " + tcpPort)
				.replaceAll("Chat-Http-Port: .*", "Chat-Http-Port: " + httpPort);
		Path file = Files.createTempFile(Paths.get("target"), "test", ".jad");
		Files.write(file, jad.getBytes(StandardCharsets.UTF_8));
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", new File(file.toString()).getAbsolutePath(), "com.nimbuzz.Nimbuzz" });
	}

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	static Displayable current() {
		DisplayAccess display = display();
		return display == null ? null : display.getCurrent();
	}

	/**
	 * Polls until the current screen passes the test (Display.setCurrent is queued).
	 */
	@SuppressWarnings("unchecked")
	static <T> T waitFor(Class<T> type, Predicate<T> test) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			Displayable d = current();
			if (type.isInstance(d) && test.test((T) d)) {
				return (T) d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " on screen; current: " + current());
	}

	static <T> T waitFor(Class<T> type) throws InterruptedException {
		return waitFor(type, d -> true);
	}

	/**
	 * Fills the log-in form and presses its "Sign in" soft key (the right one).
	 */
	static void signIn(String user, String password, boolean remember) throws InterruptedException {
		Form form = waitFor(Form.class);
		// on the emulator's event thread, as typing would: the repaints they ask for race its painting
		java.util.concurrent.CountDownLatch filled = new java.util.concurrent.CountDownLatch(1);
		javax.microedition.lcdui.Display.getDisplay(com.nimbuzz.Nimbuzz.getInstance()).callSerially(() -> {
			((TextField) form.get(0)).setString(user);
			((TextField) form.get(1)).setString(password);
			((ChoiceGroup) form.get(2)).setSelectedIndex(0, remember);
			filled.countDown();
		});
		filled.await();
		// the soft keys take the form's commands once the form has been painted
		Thread.sleep(500);
		press(RIGHT_SOFT);
	}

	/**
	 * Waits for the home screen with the contacts the server sent.
	 */
	static RosterIndex waitForHome() throws InterruptedException {
		return waitFor(RosterIndex.class, r -> AppController.getContacts() != null
				&& AppController.getDisplayController().dialogType == 0);
	}

	/**
	 * Presses and releases the phone's button of keyCode, as the emulator's window does: soft keys
	 * reach a form's commands, other keys the current canvas.
	 */
	static void press(int keyCode) throws InterruptedException {
		Device device = DeviceFactory.getDevice();
		for (Object b : device.getButtons()) {
			J2SEButton button = (J2SEButton) b;
			if (button.getKeyCode() == keyCode) {
				J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
				input.buttonPressed(button, '\0');
				input.buttonReleased(button, '\0');
				Thread.sleep(100);
				return;
			}
		}
		throw new AssertionError("no button with key code " + keyCode);
	}
}
