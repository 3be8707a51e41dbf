package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class SelectionList extends BaseItem {
	public SelectionList(int p0, int p1, int p2, BaseScreen p3, Image p4, Image[] p5, int[] p6, Font p7) {
		super(p0, p1, p2, 0, 0, 0, p3);
	}

	public SelectionList(int p0, int p1, int p2, BaseScreen p3, int p4, Font p5) {
		super(p0, p1, p2, 0, 0, 0, p3);
	}

	public void ensureVisible() {
	}

	public boolean[] getChecked() { return null;
	}

	public int getCheckedCount() { return 0;
	}

	public boolean[] getCheckedStates() { return null;
	}

	public int getCount() { return 0;
	}

	public int getPosition() { return 0;
	}

	public int getSelectedIndex() { return 0;
	}

	public int getSelectedRow() { return 0;
	}

	public int getWidth() { return 0;
	}

	public void setDetails(String[] p0) {
	}

	public void setHeader(String p0, Font p1) {
	}

	public void setItems(String[] p0) {
	}

	public void setLabel(String p0, Font p1) {
	}

	public void setSelected(int p0) {
	}
}
