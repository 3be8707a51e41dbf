package unnamed;

import java.util.Hashtable;

/**
 * A Hashtable with add for put.
 */
public class ObjectMap extends Hashtable {

	public ObjectMap(int capacity) {
		super(capacity);
	}

	public void add(Object key, Object value) {
		put(key, value);
	}
}
