/*
 * Runnable that marks the importer as running, then turns each phone entry flagged in the
 * importer's selection into a new PhoneContact and adds it to the importer. A throwable is logged
 * and clears the running mark. Whether the import succeeds or fails, the listener finally gets
 * event 3 with a completion message.
 */
package unnamed;

class PhoneListImportThread implements Runnable {

	private final PhoneListImporter importer;

	private PhoneListImportThread(PhoneListImporter importer) {
	
		this.importer = importer;
	}

	PhoneListImportThread(PhoneListImporter importer, ImporterAccess access) {
		this(importer);
	}

	public void run() {
		// Imports the selected phone contacts.

		PhoneContact contactToImport;

		try {
			PhoneListImporter.setRunning(this.importer, true);

			// List of selected contacts
			boolean[] selectedFlags = PhoneListImporter.getSelection(this.importer).getSelectedFlags();

			// Selection flags and entries share indexes, so flag i picks entry i.
			for (int i = 0; i < selectedFlags.length; i++) {
				if (selectedFlags[i] == true) {
					contactToImport = new PhoneContact(PhoneListImporter.getEntries(this.importer)[i].getName(), PhoneListImporter
							.getEntries(this.importer)[i].getNumber(),
							PhoneListImporter.getEntries(this.importer)[i].getType(), PhoneListImporter.getEntries(
									this.importer)[i].getGroup());
					PhoneListImporter.addContact(this.importer, contactToImport);
				}
			}

		} catch (Throwable t) {
			BoshStream.logError(t, "PhoneListImporter.run()");
			PhoneListImporter.setRunning(this.importer, false);
		} finally {

			// Message 396 is used for a full import and 395 otherwise.
			String message = AppController.getString((short) ((PhoneListImporter.isFullImport(this.importer)) ? 396 : 395));

			PhoneListImporter.getListener(this.importer).onImportEvent(3, null, null, message, PhoneListImporter.getSource());
		}
	}
}
