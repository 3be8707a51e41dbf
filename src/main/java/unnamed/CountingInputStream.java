package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class CountingInputStream extends java.io.InputStream {
	public int read() {
		return -1;
	}

	public CountingInputStream(InputStream p0) {
	}

	public int getBytesRead() { return 0;
	}

	public void resetCount(int p0) {
	}
}
