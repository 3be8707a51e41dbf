package unnamed;

/**
 * Interface for trapping screen events.
 */
public interface ScreenListener {

	/**
	 * Receives page, command and row events from a screen.
	 */
	public void onPageChanged(int index);

	public void onCommandSelected(Command command);

	public void onRowSelected(int row);

}
