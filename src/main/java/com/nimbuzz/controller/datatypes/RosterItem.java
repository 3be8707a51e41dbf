package com.nimbuzz.controller.datatypes;

/**
 * A contact of the user's roster, as the server sends it: jid, name, network and presence.
 */
public class RosterItem {

	public String jid;

	public String contactId;

	public String network;

	public String protocol;

	public String protocolName;

	/**
	 * "available", "away" or "unavailable".
	 */
	public String presence;

	/**
	 * The contact's address and its position, null when the server sent none; latitude, longitude
	 * and accuracy are "" when not known.
	 */
	public String address;

	public String latitude;

	public String longitude;

	public String accuracy;

	private String name;

	private int type;

	private Object tag;

	/**
	 * The contact id is the jid; protocol and network start as given by the server's network
	 * attribute, which the caller sets afterwards.
	 */
	public RosterItem(String jid, String name, Object group, Object features, int type, Object tag) {
		this.jid = jid;
		this.contactId = jid;
		this.name = name;
		this.type = type;
		this.tag = tag;
		this.network = "";
		this.protocol = "";
		this.protocolName = "";
		this.presence = "unavailable";
	}

	/**
	 * A contact can be added to or removed from the roster once it has a jid.
	 */
	public boolean canToggleRoster(boolean inRoster) {
		return jid != null && jid.length() > 0;
	}

	public boolean canBlock() {
		return jid != null && jid.length() > 0;
	}

	public String getDisplayName() {
		return name != null && name.length() > 0 ? name : jid;
	}

	public String getName() {
		return name;
	}

	public String getJid() {
		return jid;
	}

	public int getType() {
		return type;
	}

	/**
	 * Features are the tags the contact's account holds, e.g. "notifiable-on".
	 */
	public boolean hasFeature(String feature) {
		return tag instanceof String && ((String) tag).indexOf(feature) != -1;
	}

	public boolean isAvailable() {
		return "available".equals(presence);
	}

	public boolean matchesJid(String otherJid) {
		return otherJid != null && otherJid.toLowerCase().equals(jid.toLowerCase());
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
