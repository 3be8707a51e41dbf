package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ImageUtil {
	public static int currentMode;

	public static Font defaultFont;

	public static Font iconHigh;

	public static Font iconLow;

	public static Font iconMid;

	public static Image createBlank(int p0, int p1, int p2, int p3) { return null;
	}

	public static void drawGradient(KeyEvent p0, int p1, int p2, int p3, int p4, int p5, int p6, boolean p7) {
	}

	public static void drawSelection(KeyEvent p0, int p1, int p2, int p3, int p4) {
	}

	public static int getCurrentMode() { return 0;
	}

	public static Font getEmphasisFont(int p0) { return null;
	}

	public static int getFontSize() { return 0;
	}

	public static Image getImage(Object p0, int p1) { return null;
	}

	public static int getLevel() { return 0;
	}

	public static Font getPlainFont(int p0) { return null;
	}

	public static Object getSourceImage() { return null;
	}

	public static Image loadImage(String p0) { return null;
	}

	public static Image loadResourceImage(String p0) { return null;
	}

	public static Image overlay(Image p0, Image p1) { return null;
	}
}
