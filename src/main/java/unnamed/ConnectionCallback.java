package unnamed;

/**
 * Receives the user's answer to a dialog, with the dialog's id: accepted, declined, or a
 * progress dialog cancelled.
 */
public interface ConnectionCallback {

	void onAlertDismissed(int id);

	void onDialogResult(int id);

	void onProgress(int id);

}
