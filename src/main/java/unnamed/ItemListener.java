package unnamed;

/**
 * Hands a CheckableList to the ItemController, which sends it the pointer positions.
 */
public class ItemListener {
	public ItemListener(CoordinateHandler list) {
		ItemController.instance.list = (CheckableList) list;
	}
}
