package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class XmlElement {
	public XmlElement() {
	}

	public XmlElement(String p0, XmlElement p1, Hashtable p2) {
	}

	public XmlElement(XmlElement p0, Hashtable p1) {
	}

	public void addChild(XmlElement p0) {
	}

	public void appendText(String p0) {
	}

	public String getAttribute(String p0) { return null;
	}

	public XmlElement getChild(String p0) { return null;
	}

	public XmlElement getNext() { return null;
	}

	public XmlElement getParent() { return null;
	}

	public void linkTo(XmlElement p0) {
	}

	public void setAttribute(String p0, String p1) {
	}
}
