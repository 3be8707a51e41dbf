package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class UiUtils {
	public static Image dimImage(Image p0) { return null;
	}

	public static String formatDate(long p0) { return null;
	}

	public static String formatSize(long p0) { return null;
	}

	public static String formatTime(long p0) { return null;
	}

	public static int getFontSize(Font p0) { return 0;
	}

	public static String truncate(Font p0, int p1, String p2) { return null;
	}

	public static String wrap(Font p0, int p1, String p2) { return null;
	}

	public static String[] wrapText(String p0, Font p1, int p2, int p3, boolean p4) { return null;
	}
}
