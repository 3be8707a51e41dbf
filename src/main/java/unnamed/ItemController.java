package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ItemController {
	public static ItemController instance;

	public int currentIndex;

	public void handlePointerDragged(int p0, int p1) {
	}

	public void handlePointerPressed(int p0, int p1) {
	}

	public void handlePointerReleased(int p0, int p1) {
	}

	public void onFireKey(int p0, int p1) {
	}

	public void paintItems(KeyEvent p0, Object p1) {
	}
}
