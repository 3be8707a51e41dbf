package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class KeyEvent {
	public static int direction;

	public void drawImage(Image p0, int p1, int p2, int p3) {
	}

	public void drawLine(int p0, int p1, int p2, int p3) {
	}

	public void drawString(String p0, int p1, int p2, int p3) {
	}

	public void setClip(int p0, int p1, int p2, int p3) {
	}

	public void setColor(int p0) {
	}

	public void setFont(Font p0) {
	}
}
