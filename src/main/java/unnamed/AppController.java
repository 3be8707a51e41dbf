package unnamed;

import java.util.*;
import java.io.*;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.nimbuzz.controller.datatypes.RosterItem;

public class AppController {
	public static boolean avatarMode;

	public static String descriptiveUrl;

	public static String versionString;

	public static void addMembers(String p0, String[] p1) {
	}

	public static void addTag(String p0) {
	}

	public static void addToGroup(String p0, String p1) {
	}

	public static void applyToken(String p0, boolean p1) {
	}

	public static void applyVisibility(boolean p0) {
	}

	public static XmlElement buildConnectStanza(String p0) { return null;
	}

	public static XmlElement buildRestartStanza(String p0) { return null;
	}

	public static void clearSelection() {
	}

	public static void clearSession() {
	}

	public static void commitSettings() {
	}

	public static void deleteRecord(Object p0) {
	}

	public static void dispatchRosterEvent(RosterItem p0, Object p1, short p2, boolean p3) {
	}

	public static MucRoom findRoom(String p0) { return null;
	}

	public static RosterItem findRosterItem(String p0) { return null;
	}

	public static String formatText(String p0, String p1, String p2) { return null;
	}

	public static AppController getAccount() { return null;
	}

	public static Object getAccountInfo() { return null;
	}

	public static XmlElement getAuthStanza() throws IOException { return null;
	}

	public static BoshStream getAvatarCache() { return null;
	}

	public static XmlElement getCloseStanza() throws IOException { return null;
	}

	public static int getCommandCode(IqStanza p0) { return 0;
	}

	public static String getCommandId(IqStanza p0) { return null;
	}

	public static AppController getConnectionManager() { return null;
	}

	public static ConnectionOwner getConnectionOwner() { return null;
	}

	public static Vector getContacts() { return null;
	}

	public static int getCount(IqStanza p0) { return 0;
	}

	public static BaseScreen getCurrentScreen() { return null;
	}

	public static AppController getDefault() { return null;
	}

	public static boolean getDefaultOptions() { return false;
	}

	public static Object getDefaultTarget() { return null;
	}

	public static AppController getDisplayController() { return null;
	}

	public static String getDomain() { return null;
	}

	public static int getErrorCode(XmlElement p0) { return 0;
	}

	public static String getErrorText(IqStanza p0) { return null;
	}

	public static AppController getFileEvents() { return null;
	}

	public static AppController getHttpManager() { return null;
	}

	public static XmlElement getKeepAliveStanza() { return null;
	}

	public static AppController getNavigator() { return null;
	}

	public static int getPendingCount() { return 0;
	}

	public static Object getRecordStore() { return null;
	}

	public static short getRetryDelay(IqStanza p0) { return 0;
	}

	public static Vector getRosterItems(boolean p0) { return null;
	}

	public static AppController getRosterPicker() { return null;
	}

	public static MucRoom getSelfRoom() { return null;
	}

	public static String getServerDomain() { return null;
	}

	public static String getServerPrefix() { return null;
	}

	public static ServerReconnector getSettings() { return null;
	}

	public static AppController getStanzaRouter() { return null;
	}

	public static String getStanzaText(IqStanza p0) { return null;
	}

	public static AppController getStatistics() { return null;
	}

	public static Object getStoragePath() { return null;
	}

	public static XmlElement getStreamHeader() { return null;
	}

	public static String getString(short p0) { return null;
	}

	public static String getString(short p0, String p1) { return null;
	}

	public static String getString(short p0, String[] p1) { return null;
	}

	public static String getText(short p0) { return null;
	}

	public static String getText(short p0, String p1) { return null;
	}

	public static String getText(short p0, String[] p1) { return null;
	}

	public static String getTextArg(IqStanza p0) { return null;
	}

	public static String getTextFor(int p0, Object p1) { return null;
	}

	public static String getTextWithArg(short p0, String p1) { return null;
	}

	public static AppController getTrafficStats() { return null;
	}

	public static boolean hasCount(IqStanza p0) { return false;
	}

	public static boolean hasSavedCredentials() { return false;
	}

	public static boolean hasStoredAccount() { return false;
	}

	public static boolean isBackCommand(IqStanza p0) { return false;
	}

	public static boolean isCancelCommand(IqStanza p0) { return false;
	}

	public static boolean isConfirm(IqStanza p0) { return false;
	}

	public static boolean isConfirmCommand(IqStanza p0) { return false;
	}

	public static boolean isDeleteCommand(IqStanza p0) { return false;
	}

	public static boolean isDismissCommand(IqStanza p0) { return false;
	}

	public static boolean isLoginPending() { return false;
	}

	public static boolean isPush(IqStanza p0) { return false;
	}

	public static boolean isQueryResult(IqStanza p0) { return false;
	}

	public static boolean isRequest(IqStanza p0) { return false;
	}

	public static boolean isResultOk(IqStanza p0) { return false;
	}

	public static boolean isResultValid(IqStanza p0) { return false;
	}

	public static boolean isSaveCommand(IqStanza p0) { return false;
	}

	public static boolean isShareCommand(IqStanza p0) { return false;
	}

	public static boolean isStorageReady(Object p0) { return false;
	}

	public static boolean isTransferCommand(IqStanza p0) { return false;
	}

	public static boolean isUtf8Output() { return false;
	}

	public static void joinRoomOnServer(String p0, String p1, boolean p2, Object p3) {
	}

	public static ServerReconnector loadSettings() { return null;
	}

	public static void logMemoryError() {
	}

	public static XmlElement mergeStanzas(Vector p0) { return null;
	}

	public static Object normalizeAddress(String p0) { return null;
	}

	public static void openFile(int p0, Object p1, boolean p2) {
	}

	public static void prepareGroupChat() {
	}

	public static void prepareInput() {
	}

	public static void prepareStatus() {
	}

	public static void prepareUpload() {
	}

	public static void reloadContacts() {
	}

	public static void removeFile(String p0) {
	}

	public static void removeTag(String p0) {
	}

	public static void requestAvatar(String p0) {
	}

	public static void requestFile(String p0, String p1) {
	}

	public static void resetAvatarState() {
	}

	public static void resetStats() {
	}

	public static void saveAccount(AppController p0) {
	}

	public static void saveFile(String p0) {
	}

	public static boolean saveSettings(ServerReconnector p0) { return false;
	}

	public static void sendFiles(RosterItem[] p0, String p1) {
	}

	public static void sendGroupInvite(String[] p0, String p1) {
	}

	public static void sendSubscription(String p0, String p1) {
	}

	public static void setBadge(int p0) {
	}

	public static void setContacts(Vector p0) {
	}

	public static void setLastEvent(int p0, Object p1) {
	}

	public static void setNotifiable(boolean p0) {
	}

	public static void setSettings(ServerReconnector p0) {
	}

	public static void setTarget(Object p0) {
	}

	public static void showContactAction(int p0, AppController p1, String p2) {
	}

	public static void showLoginForm() {
	}

	public static void showNotification(int p0, AppController p1, String p2) {
	}

	public static void shutdown() {
	}

	public static void updateAvatarName(String p0, String p1) {
	}

	public static void updateItem(RosterItem p0, String p1, int p2, boolean p3) {
	}

	public static void uploadAvatar(String p0, String p1, String p2) {
	}

	public static void uploadFile(RosterItem[] p0, String p1, String p2, String p3, String p4, boolean p5, long p6) {
	}

	public AppController(StreamHandler p0) {
	}

	public void finishLoading() {
	}

	public RosterIndex getRosterIndex() { return null;
	}

	public void joinRoom(MucRoom p0) {
	}

	public void onSessionClosed() {
	}

	public void openChat(Object p0) {
	}

	public void parseStream(InputStreamReader p0) {
	}

	public void refreshRoster() {
	}

	public void repaint() {
	}

	public void sendIq(int p0, Object p1, Object p2, String p3, Object p4) {
	}

	public void sendIq(int p0, Object p1, String p2, Object p3) {
	}

	public void sendPresence(int p0, int p1) {
	}

	public void sendStanza(Object p0, Object p1, String p2, Object p3, int p4, int p5, boolean p6, Object p7, Object p8, boolean p9) {
	}

	public void showMessage(String p0, boolean p1, boolean p2) {
	}

	public void updateView() {
	}

	public AppController(int p0, String p1, String p2, Object p3, boolean p4) {
	}

	public String displayName;

	public Object eventKey;

	public String firstName;

	public String jid;

	public String lastName;

	public String description;

	public Object duration;

	public String fileId;

	public long fileSize;

	public String folder;

	public Object localPath;

	public String primaryName;

	public String secondaryName;

	public String getDisplayName() { return null;
	}

	public String getSubtitle() { return null;
	}

	public String homeUrl;

	public String mediaType;

	public String pendingText;

	public void clearMessages() {
	}

	public void completeSetup() {
	}

	public int getCanvasHeight() { return 0;
	}

	public AppController getRateLimiter() { return null;
	}

	public AppController getRosterPanel() { return null;
	}

	public void goBack() {
	}

	public void handleCommand(short p0) {
	}

	public void hideDialog() {
	}

	public void hideProgress() {
	}

	public void navigate(int p0, Object p1) {
	}

	public void navigate(int p0, Object p1, String p2, Object p3) {
	}

	public void openFileAt(int p0, AppController p1) {
	}

	public void openScreen(short p0, Object p1) {
	}

	public void popScreen() {
	}

	public void redraw() {
	}

	public void setCallback(ConnectionCallback p0) {
	}

	public void setPaused(boolean p0) {
	}

	public void setPendingCount(int p0) {
	}

	public void setRate(int p0) {
	}

	public void setRecipients(String p0, RosterItem[] p1) {
	}

	public void showAlert(String p0, boolean p1, boolean p2) {
	}

	public void showChoice(int p0, String p1, String[] p2, Object p3) {
	}

	public void showConfirm(int p0, Object p1, Object p2, String p3, Object p4) {
	}

	public void showDialog(int p0, Object p1, String p2, Object p3) {
	}

	public void showHome() {
	}

	public void showInfo() {
	}

	public void showLoading() {
	}

	public void showMenu() {
	}

	public void showMode(int p0) {
	}

	public void showPending() {
	}

	public void showPrevious() {
	}

	public void showProgress() {
	}

	public void showPrompt(int p0, Object p1) {
	}

	public void showScreen(int p0, AppController p1) {
	}

	public void showScreen(short p0) {
	}

	public void showScreenById(int p0) {
	}

	public void showSpinner(int p0) {
	}

	public long receivedBytes;

	public long sentBytes;

	public long startTime;

	public void recordBytes(int p0) {
	}

	public Object currentTask;

	public boolean rememberMe;

	public String userName;

	public void cancel() {
	}

	public void flushQueue() {
	}

	public AppController getController() { return null;
	}

	public int getFooterHeight() { return 0;
	}

	public int getHeight() { return 0;
	}

	public AppController getNetworkMonitor() { return null;
	}

	public boolean[] getSelectedFlags() { return null;
	}

	public RosterItem[] getSelectedItems() { return null;
	}

	public int getTop() { return 0;
	}

	public int getTransport() { return 0;
	}

	public int getWidth() { return 0;
	}

	public void navigate(int p0) {
	}

	public void onConnectionLost() {
	}

	public void onImportEvent(int p0, Object p1, Object p2, String p3, Object p4) {
	}

	public void onTimeout(int p0) {
	}

	public void prepare() {
	}

	public void refresh() {
	}

	public void register(Object p0) {
	}

	public void reset() {
	}

	public void send() {
	}

	public void setConnected(boolean p0) {
	}

	public void setLimit(int p0) {
	}

	public void setListener(ResultHandler2 p0) {
	}

	public void setResultHandler(ResultHandler2 p0) {
	}

	public void setRosterItem(RosterItem p0) {
	}

	public void setText(String[] p0) {
	}

	public void setType(String p0) {
	}

	public void show() {
	}

	public void showAlert(short p0, boolean p1) {
	}

	public void stop() {
	}

	public void submit(BoshStream p0) {
	}

	public void update() {
	}
}
