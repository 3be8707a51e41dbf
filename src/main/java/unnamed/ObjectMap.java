package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ObjectMap extends java.util.Hashtable {
	public ObjectMap(int p0) {
	}

	public void add(Object p0, Object p1) {
	}
}
