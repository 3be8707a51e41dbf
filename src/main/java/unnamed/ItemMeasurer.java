package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ItemMeasurer {
	public static int measure(Object p0, short p1, int p2) { return 0;
	}
}
