package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Separator extends BaseItem {
	public Separator(int p0, int p1, int p2, int p3, int p4, int p5, BaseScreen p6, Font p7) {
		super(p0, p1, p2, p3, p4, p5, p6);
	}
}
