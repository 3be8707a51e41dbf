package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Command {
	public Command(boolean p0) {
	}

	public Command(int p0, String p1) {
	}

	public Command(int p0, String p1, Object p2, boolean p3, boolean p4) {
	}

	public int code;

	public int type;
}
