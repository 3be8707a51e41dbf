/*
 * An XmlElement whose name is always "message", with the given parent and attributes.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A message stanza.
 */
public class MessageElement extends XmlElement {

	public MessageElement(XmlElement parent, Hashtable attributes) {
		super("message", parent, attributes);
	}
}
