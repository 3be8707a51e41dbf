package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class CompressingOutputStream extends java.io.OutputStream {
	public void write(int b) {
	}

	public CompressingOutputStream(OutputStream p0, int p1) {
	}

	public int getBytesWritten() { return 0;
	}

	public void resetCount(int p0) {
	}

	public void setCompressionLevel(int p0) {
	}
}
