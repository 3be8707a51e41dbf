/*
 * Thread whose only work is AppController.shutdown, run once the thread is started.
 */
package unnamed;

class ShutdownThread extends Thread {

	public void run() {
		AppController.shutdown();
	}

	ShutdownThread(ShutdownSource source) {
	}
	
}
