/*
 * Drives the frame loop of one AnimationItem until the item reports stopped. Each pass advances a
 * frame, records the frame count, repaints, and sleeps off whatever is left of the item's delay.
 * Any throwable ends the loop and is logged.
 */
package unnamed;

public class AnimationThread implements Runnable {

	private final AnimationItem owner;

	protected AnimationThread(AnimationItem owner) {
		this.owner = owner;
	}

	public void run() {
		try {
		while (!AnimationItem.isStopped(this.owner)) {
			long startTime = System.currentTimeMillis();

			AnimationItem.advanceFrame(this.owner);
			AnimationItem.setFrameCount(this.owner, AnimationItem.getFrames(this.owner).length);

			AnimationItem.repaint(this.owner);
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < AnimationItem.getDelay(this.owner)) {
				try {
					Thread.sleep(AnimationItem.getDelay(this.owner) - elapsed);
				} catch (InterruptedException ignored) {
				}
			}
			Thread.yield();
		}
		} catch(Throwable t) {
			BoshStream.logError(t, "AnimationItem.AnimationThread.run()");
		}
	}
}
