package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Slider extends BaseItem {
	public Slider(int p0, int p1, int p2, int p3, int p4, int p5, BaseScreen p6, Font p7, String p8, int p9, int p10, boolean p11) {
		super(p0, p1, p2, p3, p4, p5, p6);
	}

	public int getValue() { return 0;
	}

	public void setValue(int p0) {
	}
}
