/*
 * Stands in for JSR-75's javax.microedition.pim.PIMException (see PIM.java).
 */
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException(String detail) {
		super(detail);
	}
}
