package unnamed;

/**
 * Handles positions given as x and y coordinates.
 *
 */
public interface CoordinateHandler {
	
	/**
	 * Both methods take the same x and y coordinates.
	 */
	void moveTo(int x, int y);

	boolean isInside(int x, int y);
	
}
