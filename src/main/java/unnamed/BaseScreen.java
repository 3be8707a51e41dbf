package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class BaseScreen extends javax.microedition.lcdui.Canvas {
	protected void paint(javax.microedition.lcdui.Graphics g) {
	}
	public void onPageChanged(int index) {
	}
	public void onCommandSelected(Command command) {
	}
	public void onRowSelected(int row) {
	}

	public BaseScreen() {
	}

	public static int defaultStyle;

	public static int screenHeight;

	public static int screenWidth;

	public static void setDirty(boolean p0) {
	}

	public boolean backEnabled;

	public Font bodyFont;

	public AppController client;

	public AppController controller;

	public Font defaultIcon;

	public int focusIndex;

	public Font font;

	public AppController host;

	public int itemIndex;

	public Font listFont;

	public int listTop;

	public int listWidth;

	public AppController navigator;

	public int padding;

	public int pendingMode;

	public Font screenStyle;

	public boolean scrollable;

	public int softkeyHeight;

	public Font theme;

	public Font titleFont;

	public int titleHeight;

	public void addItem(BaseItem p0) {
	}

	public void append(BaseItem p0) {
	}

	protected int getContentHeight() { return 0;
	}

	protected int getContentWidth() { return 0;
	}

	public BaseItem getFocusedItem() { return null;
	}

	protected int getScrollMax() { return 0;
	}

	protected int getScrollOffset() { return 0;
	}

	public int getY() { return 0;
	}

	public void navigate(int p0, int p1) {
	}

	public void refresh() {
	}

	public void refreshScreen() {
	}

	public void refreshView() {
	}

	public void setCommands(Command[] p0) {
	}

	public void setLeftCommand(String p0) {
	}

	public void setLeftLabel(String p0) {
	}

	public void setPrompt(String p0) {
	}

	public void setRightCommand(String p0) {
	}

	public void setRightLabel(String p0) {
	}

	public void setTitle(String p0) {
	}

	public void showMenu(Command[] p0, Command p1, String p2) {
	}

	public void start2() {
	}

	public void onSelect() {
	}

	public void onCommand(Command p0) {
	}

	public void handleLeftCommand() {
	}

	public void onUpdate(KeyEvent p0) {
	}

	public void buildMenu() {
	}

	public void onBack() {
	}

	public void onAlertDismissed(int p0) {
	}

	public void onProgress(int p0) {
	}

	public void onDialogResult(int p0) {
	}
}
