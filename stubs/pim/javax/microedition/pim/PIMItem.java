/*
 * Stands in for JSR-75's javax.microedition.pim.PIMItem (see PIM.java): reading string fields,
 * their attributes and the categories.
 */
package javax.microedition.pim;

public interface PIMItem {
	int ATTR_NONE = 0;

	int countValues(int field);

	String getString(int field, int index);

	int getAttributes(int field, int index);

	String[] getCategories();
}
