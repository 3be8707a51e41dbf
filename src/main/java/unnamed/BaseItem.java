package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class BaseItem {
	public BaseItem(int p0, int p1, int p2, int p3, int p4, int p5, BaseScreen p6) {
	}

	public AppController client;

	public int contentHeight;

	public int gap;

	public int height;

	public int itemWidth;

	public int lastY;

	public AppController metrics;

	public int offsetY;

	public int titleGap;

	public int width;

	public int x;

	public int y;

	public int getHeight() { return 0;
	}

	public void repaint() {
	}

	public boolean handlePointerDragged(int p0, int p1) { return false;
	}

	public void paint(KeyEvent p0) {
	}

	public boolean handlePointerReleased(int p0, int p1) { return false;
	}

	public boolean handlePointerPressed(int p0, int p1) { return false;
	}

	public boolean onFireKey(int p0, int p1) { return false;
	}

	public boolean isScrollable() { return false;
	}
}
