/*
 * Loads the settings first, then shows the login form when no account is stored, and otherwise
 * signs in.
 */
package unnamed;

final class StartupThread extends Thread {
	
	public void run() {

		AppController.setSettings(AppController.loadSettings());
		
		if(!AppController.hasStoredAccount()) {
			AppController.showLoginForm();
		} else {
			AppController.getDisplayController().signIn();
		}
	
	}
	
	
	
}
