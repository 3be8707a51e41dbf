package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of a stanza tree: a name, attributes, text and child elements. The parser builds the
 * tree through the parent given to the constructor (the parent does not get the child until its
 * closing tag, see addChild); toString writes the element back as XML.
 */
public class XmlElement {

	private String name;
	private XmlElement parent;
	private Hashtable attributes;
	private Vector children;
	private StringBuffer text;

	public XmlElement() {
		this(null, null, null);
	}

	public XmlElement(String name, XmlElement parent, Hashtable attributes) {
		this.name = name;
		this.parent = parent;
		this.attributes = attributes != null ? attributes : new Hashtable();
		this.children = new Vector();
	}

	/**
	 * For subclasses that name themselves through getName().
	 */
	public XmlElement(XmlElement parent, Hashtable attributes) {
		this(null, parent, attributes);
	}

	public String getName() {
		return name;
	}

	public void addChild(XmlElement child) {
		children.addElement(child);
	}

	/**
	 * Same as addChild: the parser's BOSH side (BoshStream.endElement) links a finished element to
	 * the element returned by getNext().
	 */
	public void linkTo(XmlElement child) {
		addChild(child);
	}

	public void appendText(String s) {
		if (text == null) {
			text = new StringBuffer();
		}
		text.append(s);
	}

	/**
	 * The element's own text, "" when it has none.
	 */
	public String getText() {
		return text != null ? text.toString() : "";
	}

	public String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	/**
	 * A null value removes the attribute (BoshStream.sendRequest sets the session id, which is
	 * null until the session exists).
	 */
	public void setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	/**
	 * The first child element with this name, or null.
	 */
	public XmlElement getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			XmlElement child = (XmlElement) children.elementAt(i);
			if (childName.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The text of the first child with this name, or null when there is no such child.
	 */
	public String getChildText(String childName) {
		XmlElement child = getChild(childName);
		return child != null ? child.getText() : null;
	}

	public Vector getChildren() {
		return children;
	}

	public XmlElement getParent() {
		return parent;
	}

	/**
	 * The element this one was opened inside (the parent): the next one up the chain the parser
	 * walks back when a tag closes.
	 */
	public XmlElement getNext() {
		return parent;
	}

	/**
	 * Adds and returns a new child element; attribute is set when it is not null. Stanza builders use
	 * it.
	 */
	XmlElement add(String childName, String attribute, String value) {
		XmlElement child = new XmlElement(childName, this, null);
		if (attribute != null) {
			child.setAttribute(attribute, value);
		}
		addChild(child);
		return child;
	}

	/**
	 * The XML text. The stream opener stays open: its closing tag is sent on its own when the stream
	 * ends (JabberStream.close).
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuffer sb) {
		String tag = getName();
		sb.append('<').append(tag);
		for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			sb.append(' ').append(key).append("='");
			escape(sb, (String) attributes.get(key));
			sb.append('\'');
		}
		if (tag.equals("stream:stream")) {
			sb.append('>');
			return;
		}
		if (children.size() == 0 && text == null) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (text != null) {
			escape(sb, text.toString());
		}
		for (int i = 0; i < children.size(); i++) {
			((XmlElement) children.elementAt(i)).write(sb);
		}
		sb.append("</").append(tag).append('>');
	}

	private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&apos;", "&quot;" };

	private static void escape(StringBuffer sb, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int entity = "&<>'\"".indexOf(c);
			if (entity < 0) {
				sb.append(c);
			} else {
				sb.append(ENTITIES[entity]);
			}
		}
	}
}
