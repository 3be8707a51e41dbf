package unnamed;

import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/**
 * The network activity indicator in the home screen's title bar runs while the program
 * connects (here to a server that never answers), and through each reconnection round until the
 * round ends.
 */
class NetworkIndicatorTest {

	@Test
	void runsWhileConnecting() throws Exception {
		ServerSocket silent = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Emulator.tcpPort = silent.getLocalPort();
		Emulator.httpPort = closed.getLocalPort();
		Emulator.startMidlet();
		Emulator.signIn("alice", "alice123", false);
		Socket link = silent.accept();
		RosterIndex home = Emulator.waitFor(RosterIndex.class);
		AnimationItem monitor = home.controller.getNetworkMonitor();
		waitUntil(monitor, false);
		Image shot = Image.createImage(home.getWidth(), home.getHeight());
		home.paint(shot.getGraphics());
		int[] pixel = new int[1];
		shot.getRGB(pixel, 0, 1, monitor.x + 4, monitor.y + 4, 1, 1);
		if ((pixel[0] & 0xFFFFFF) == 0xDDDDDD) {
			throw new AssertionError("no indicator in the title bar");
		}

		// The server gone, the reconnection rounds run: the indicator stays on between a round's
		// attempts (a second each), and is off between the rounds.
		link.close();
		silent.close();
		waitUntil(monitor, true);
		int on = 0;
		for (int i = 0; i < 160; i++, Thread.sleep(50)) {
			on += AnimationItem.isStopped(monitor) ? 0 : 1;
		}
		if (on < 8 || on > 80) {
			throw new AssertionError("on in " + on + " of 160 samples over two rounds");
		}
	}

	static void waitUntil(AnimationItem monitor, boolean stopped) throws InterruptedException {
		for (int i = 0; i < 600 && AnimationItem.isStopped(monitor) != stopped; i++) {
			Thread.sleep(50);
		}
		if (AnimationItem.isStopped(monitor) != stopped) {
			throw new AssertionError(stopped ? "still running" : "not running");
		}
	}
}
