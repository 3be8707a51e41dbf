package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class SelectItem extends BaseItem {
	public SelectItem(int p0, int p1, int p2, int p3, int p4, int p5, BaseScreen p6, Font p7, Object p8, Object p9, Object p10, String p11) {
		super(p0, p1, p2, p3, p4, p5, p6);
	}

	public SelectItem(int p0, int p1, int p2, int p3, int p4, int p5, BaseScreen p6, Font p7, int p8, String p9) {
		super(p0, p1, p2, p3, p4, p5, p6);
	}

	public boolean contains(int p0, int p1) { return false;
	}

	public boolean isChecked() { return false;
	}

	public boolean isFocused() { return false;
	}

	public boolean isSelected() { return false;
	}

	public void setDefault(boolean p0) {
	}

	public void setEnabled(boolean p0) {
	}

	public void setSelected(boolean p0) {
	}
}
