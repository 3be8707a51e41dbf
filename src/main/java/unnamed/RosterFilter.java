package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class RosterFilter {
	public static String createTitle(Font p0, int p1, String p2) { return null;
	}

	public static Vector filter(Vector p0, boolean p1, Object p2, boolean p3) { return null;
	}

	public static int getFontSize(Font p0) { return 0;
	}

	public static boolean isEmpty(String p0) { return false;
	}
}
