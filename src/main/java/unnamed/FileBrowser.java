package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class FileBrowser {
	public FileBrowser(FileShareScreen p0) {
	}

	public void attach(AppController p0) {
	}

	public void clear() {
	}

	public void enter(String p0) {
	}

	public void goUp() {
	}

	public boolean isAtRoot() { return false;
	}

	public void refresh() {
	}

	public void setVisible(boolean p0) {
	}

	public void show() {
	}
}
