package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that waits for the server's answer: a prompt says what it waits for, and a timer
 * (InfoTimeoutTask) gives up when no answer comes in time, showing text 303. States: 1, 79 and 80
 * wait; when the time is up, 79 finishes the screen itself with text 541, while 1 and 80 leave it
 * to the listener (the controller's onTimeout). 3 is finished: the screen shows its message, and
 * the left soft key (OK) leaves it for the home screen.
 */
public class InfoScreen extends BaseScreen {
	public Timer timer;

	private int state;

	private final String title;

	private final MapPrompt prompt;

	private String message;

	/**
	 * Waits in state for at most timeout ms. task is what waits for the answer: the controller's
	 * currentTask, which cancel() stops getting the server's replies.
	 */
	public InfoScreen(int state, String title, String text, int timeout, Object task) {
		this.state = state;
		this.title = title;
		prompt = new MapPrompt(0, Graphics.HCENTER, 10, 4, 4, 0, this, text, bodyFont);
		host.currentTask = task;
		timer = new Timer();
		timer.schedule(new InfoTimeoutTask(this, controller), timeout);
	}

	// Accessors for InfoTimeoutTask.

	static InfoScreen getScreen(InfoScreen screen) {
		return screen;
	}

	static AppController getHost(InfoScreen screen) {
		return screen.host;
	}

	static AppController getListener(InfoScreen screen) {
		return screen.controller;
	}

	static MapPrompt getPrompt(InfoScreen screen) {
		return screen.prompt;
	}

	static int getState(InfoScreen screen) {
		return screen.state;
	}

	static void setState(InfoScreen screen, int state) {
		screen.state = state;
	}

	/**
	 * The wait is over (state 3): the timer stops, the task no longer gets replies, and the
	 * screen shows its message with OK.
	 */
	public void finish() {
		timer.cancel();
		controller.cancel();
		host.currentTask = null;
		state = 3;
		refresh();
	}

	/**
	 * The text shown under the prompt once the screen has finished.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public void buildMenu() {
		setTitle(title);
		addItem(prompt);
		if (state == 3 && message != null) {
			addItem(new MapPrompt(0, Graphics.HCENTER, 4, 4, 4, 0, this, message, bodyFont));
		}
		setLeftLabel(state == 3 ? AppController.getText((short) 42) : null);
	}

	public void handleLeftCommand() {
		if (state == 3) {
			controller.showHome();
		}
	}
}
