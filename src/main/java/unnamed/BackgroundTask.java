/*
 * Thread whose run asks the owner screen's client to handle command 8.
 */
package unnamed;

class BackgroundTask extends Thread {

    private final SettingsScreen owner;

    public void run() {
        SettingsScreen.getClient(owner).handleCommand((short) 8);
    }

    BackgroundTask(SettingsScreen owner) {
        this.owner = owner;
    }
}
