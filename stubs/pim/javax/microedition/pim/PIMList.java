/*
 * Stands in for JSR-75's javax.microedition.pim.PIMList (see PIM.java): the items and close.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
