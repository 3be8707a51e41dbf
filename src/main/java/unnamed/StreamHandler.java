package unnamed;

import java.util.Hashtable;

/**
 * Receives the XML parser's events: an element opens, text arrives, an element closes.
 */
public interface StreamHandler {

	void startElement(String name, Hashtable attributes);

	void appendText(String text);

	void endElement(String name);

}
