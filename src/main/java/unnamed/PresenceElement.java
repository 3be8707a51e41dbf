/*
 * An XmlElement fixed to the name "presence"; RosterIndex.receive notes and alerts each one it
 * receives.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A presence stanza.
 */
public class PresenceElement extends XmlElement {

	public PresenceElement(XmlElement parent, Hashtable attributes) {
		super("presence", parent, attributes);
	}
}
