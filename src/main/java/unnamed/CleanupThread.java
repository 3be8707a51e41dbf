package unnamed;

final class CleanupThread extends Thread {

	public void run() {
		// Records and contacts are deleted only when both conditions hold. Account and settings
		// are saved in every case.
		if (AppController.getAccount().rememberMe && AppController.hasSavedCredentials()) {
			AppController.deleteRecord(AppController.getContactsStore());
			if(AppController.getContacts() != null) {
				AppController.getContacts().removeAllElements();
				AppController.setContacts(null);
			}
		}

		AppController.saveAccount(AppController.getAccount());
		AppController.saveSettings(AppController.getSettings());
		// With restore chats on, the chats open now are the ones the next start opens again.
		AppController.saveOpenChats(AppController.getSettings().restoreChats);
	}
	
}
