/*
 * An XML element named iq, with accessors for its from, id and type attributes and its query
 * child. isAddressed accepts a stanza when the sender is empty, when it starts with the server
 * prefix, or when its host is the server domain or a subdomain of it.
 */
package unnamed;

import java.util.Hashtable;

public class IqStanza extends XmlElement {

	public boolean isSelfContained() {
		return true;
	}

	public IqStanza() {
	}

	public String getName() {
		return "iq";
	}

	public String getAttribute(String key) {
		return super.getAttribute(key);
	}

	public XmlElement getQuery() {
		return getChild("query");
	}

	public String getFrom() {
		return super.getAttribute("from");
	}

	public String getId() {
		return super.getAttribute("id");
	}

	public IqStanza(XmlElement parent, Hashtable attributes) {
		super(parent, attributes);
	}

	public void setAttribute(String localName, String value) {
		super.setAttribute(localName, value);
	}

	public boolean isAddressed() {
		String from = getFrom();

		if (from == null || from.equals("")) {
			return true;
		}

		if (from.startsWith(AppController.getServerPrefix())) {
			return true;
		}


		String host = from;
		int index = host.indexOf('@');
		if (index != -1) {
			host = host.substring(index + 1);
		}
		index = host.indexOf('/');
		if (index != -1) {
			host = host.substring(0, index);
		}
		return isServerHost(host.toLowerCase(), AppController.getServerDomain());
	}

	private static boolean isServerHost(String host, String domain) {
		if (domain == null || domain.length() == 0) {
			return false;
		}
		domain = domain.toLowerCase();
		if (host.equals(domain)) {
			return true;
		}
		// A subdomain matches only at a dot boundary: with domain "example.com", the host
		// "chat.example.com" matches but "badexample.com" does not.
		return host.endsWith(domain.startsWith(".") ? domain : "." + domain);
	}

	/**
	 * Maps the type attribute to 1 for get, 2 for set, 3 for result and 4 for error; a missing or
	 * unknown value gives -1.
	 */
	public int getType() {
		String value = super.getAttribute("type");
		if (value != null) {
			if (value.equals("get")) {
				return 1;
			} else if (value.equals("set")) {
				return 2;
			} else if (value.equals("result")) {
				return 3;
			} else if (value.equals("error")) {
				return 4;
			}
		}
		return -1;
	}

}
