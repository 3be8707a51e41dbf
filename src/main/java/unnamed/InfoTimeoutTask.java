/*
 * Timer task for a timed-out InfoScreen operation. It first cancels the screen's timer. In states
 * 1, 79 or 80 it cancels the prompt's controller, shows the timeout text, refreshes the screen,
 * clears the host's task and holds the message for three seconds. In every state it then tells the
 * listener, if one is set.
 */
package unnamed;

import java.util.TimerTask;

class InfoTimeoutTask extends TimerTask {
	
	private final InfoScreen owner;

	private InfoTimeoutTask(InfoScreen owner) {
		this.owner = owner;
	}

	InfoTimeoutTask(InfoScreen owner, AppController controller) {
		this(owner);
	}

	public void run() {
		// Operation timed out, so stop the timer
		try {
	
			owner.timer.cancel();
			if (InfoScreen.getState(this.owner) == 1 || 79 == InfoScreen.getState(this.owner) || InfoScreen.getState(this.owner) == 80) {
				if (InfoScreen.getPrompt(this.owner) != null) {
					if (InfoScreen.getPrompt(this.owner).getController() != null) {
						InfoScreen.getPrompt(this.owner).getController().cancel();
					}
					InfoScreen.getPrompt(this.owner).setText(new String[] {
						AppController.getString((short) 303)
					});
				}
				// Only state 79 is moved to state 3 and finished with its own message, and this
				// happens before the refresh.
				if (InfoScreen.getState(this.owner) == 79) {
					InfoScreen.setState(this.owner, 3);
					this.owner.setMessage(AppController.getString((short) 541));
					this.owner.finish();
				}
	
				InfoScreen.getScreen(this.owner).refresh();
	
				InfoScreen.getHost(this.owner).currentTask = null;
	
				// Keep the timeout message on screen for 3 seconds
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ie) {
				}
			}
	
			// The listener gets the state as it stands now, so an operation that was in state 79
			// is reported as 3.
			if (InfoScreen.getListener(this.owner) != null) {
				InfoScreen.getListener(this.owner).onTimeout(InfoScreen.getState(this.owner));
			}
		
		} catch (Throwable t) {
			BoshStream.logError(t, "InfoScreen.TimeoutTimerTask.run()");
		}
	}
	
}
