package unnamed;

/**
 * Receives the text the user entered in a text-input dialog.
 */
public interface DialogListener {

	void handleSubmit(String text);

}
