package com.nimbuzz;

import javax.microedition.midlet.MIDlet;

import unnamed.AppController;

/**
 * The MIDlet: creates the controller and runs the start-up on the first start, and the clean-up
 * and shut-down on exit.
 */
public class Nimbuzz extends MIDlet {

	private static Nimbuzz instance;

	public static Nimbuzz getInstance() {
		return instance;
	}

	protected void startApp() {
		if (instance == null) {
			instance = this;
			AppController.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		AppController.exit();
	}

	/**
	 * Saves and shuts the program down, then tells the platform that the MIDlet is gone.
	 */
	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/**
	 * The about page offers the web link only when the MIDlet names one.
	 */
	public static boolean isWebLinkEnabled() {
		return instance.getAppProperty("MIDlet-Info-URL") != null;
	}
}
