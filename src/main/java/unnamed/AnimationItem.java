package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class AnimationItem {
	public static void advanceFrame(AnimationItem p0) {
	}

	public static int getDelay(AnimationItem p0) { return 0;
	}

	public static Image[] getFrames(AnimationItem p0) { return null;
	}

	public static boolean isStopped(AnimationItem p0) { return false;
	}

	public static void repaint(AnimationItem p0) {
	}

	public static void setFrameCount(AnimationItem p0, int p1) {
	}
}
