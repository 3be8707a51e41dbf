package unnamed;

/**
 * Starts the scrolling of a new CheckableList: a fresh ItemController, its cursor on the first row.
 */
public class ScrollHelper {
	public ScrollHelper(AppController metrics) {
		ItemController.instance = new ItemController(metrics);
	}
}
