/*
 * Stands in for JSR-75's javax.microedition.pim.Contact (see PIM.java), with the JSR's values of
 * the fields and attributes the program reads.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
	int FORMATTED_NAME = 105;

	int TEL = 115;

	int ATTR_HOME = 8;

	int ATTR_MOBILE = 16;

	int ATTR_WORK = 512;
}
