package com.nimbuzz;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;
import unnamed.*;

public class Nimbuzz extends javax.microedition.midlet.MIDlet {
	protected void startApp() {
	}
	protected void pauseApp() {
	}
	protected void destroyApp(boolean unconditional) {
	}

	public static void exitApp() {
	}

	public static Nimbuzz getInstance() { return null;
	}

	public static boolean isWebLinkEnabled() { return false;
	}
}
