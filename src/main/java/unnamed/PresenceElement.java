package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class PresenceElement extends XmlElement {
	public PresenceElement(XmlElement p0, Hashtable p1) {
	}
}
