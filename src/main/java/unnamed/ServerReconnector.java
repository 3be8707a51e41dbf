/*
 * Runs a reconnection sequence for a ConnectionOwner on its own thread. While an attempt is
 * prepared, it takes over as the connection's listener and keeps the previous listener, which each
 * callback hands back. Link-state callbacks with state 1 or 2 then prepare an attempt with the
 * other value. A round ends once both states have been seen, and after MAX_ROUNDS rounds the
 * sequence gives up with an alert. stop resets the counters, and sleeping steps check stopped when
 * they wake.
 */
package unnamed;

public class ServerReconnector implements ConnectionListener, Runnable {

    /**
     * Number of full rounds checkReconnect allows before giving up; attemptCount counts them from
     * 1.
     */
    private static final int MAX_ROUNDS = 10;

    /**
     * Wait in ms before the next beginReconnection after a connect or after a full round.
     */
    private static final int DEFAULT_DELAY = 5000;

    private static final int NO_DELAY = 0;

    private ConnectionOwner connection;

    private ConnectionListener listener;

    /**
     * Set by run when a sequence begins; checkReconnect ignores callbacks while it is false.
     */
    public boolean reconnecting;


    public int maxAttempts;


    public int timeoutMs;


    public int attemptCount;


    public String clientVersion;


    public String token;


    public boolean autoLogin;


    public boolean stopped;


    public boolean tlsEnabled;


    public int heartbeatCount;


    public int bufferSize;


    public int pingIntervalMs;


    public String locale;


    /**
     * Set by checkReconnect when link state 1 is seen in the current round.
     */
    public boolean lastLinkUp;


    public boolean ssl;


    /**
     * Sleep before the next reconnection; zero or less means no wait.
     */
    public int delayMs;


    /**
     * Set by checkReconnect when link state 2 is seen in the current round.
     */
    public boolean linkUp;


    /**
     * Stays -1 until beginReconnection takes the connection's initial transport value.
     */
    public int retryState;


    public String password;


    public int port;


    public boolean dirty;


    public boolean resumable;


    public boolean secureFlag;


    /**
     * In onLinkStatus, lostOnce marks link state 2 and gotRoster marks link state 1; when both are
     * set, the connection is reported as reconnected.
     */
    public boolean lostOnce;


    public int priority;


    public boolean gotRoster;


    public boolean compress;


    public boolean initialized;


    public boolean debug;


    public boolean paused;


    public boolean visible;


    public int maxRetries;


    public boolean offline;


    public boolean enabled;


    public ServerReconnector(ConnectionOwner connection) {
        // This constructor starts at round 1 with no retry state chosen yet.
        attemptCount = 1;
        retryState = -1;
        this.connection = connection;
    }

    public ServerReconnector() {
        port = -1;
        maxAttempts = 70;
        attemptCount = 1600;
        timeoutMs = 70;
        pingIntervalMs = 200;
        readTimeoutMs = 70;
        bufferSize = 800;
        serverHost = "";
        userName = "";
        autoLogin = true;
        password = "";
        lastLinkUp = true;
        token = "";
        heartbeatCount = 4;
        priority = 1;
        enabled = true;
        clientVersion = "0.0.0";
        linkUp = true;
        initialized = true;
        locale = "";
        retryState = -1;
        delayMs = -1;
    }

    public ServerReconnector(boolean tlsEnabled, boolean stopped, int maxAttempts, int attemptCount, int timeoutMs, int pingIntervalMs, int readTimeoutMs, int bufferSize, String serverHost, String userName, boolean autoLogin, boolean offline, String password, boolean lostOnce, boolean lastLinkUp, String token, int heartbeatCount, int priority, int maxRetries, boolean compress, boolean resumable, String clientVersion, boolean gotRoster, boolean ssl, boolean reconnecting, boolean initialized, boolean dirty, boolean linkUp, boolean paused, boolean visible, String locale, int retryState, boolean debug, int port, int sequence, int delayMs) {

        this.enabled = true;
        this.tlsEnabled = tlsEnabled;
        this.stopped = stopped;
        this.maxAttempts = maxAttempts;
        this.attemptCount = attemptCount;
        this.timeoutMs = timeoutMs;
        this.pingIntervalMs = pingIntervalMs;
        this.readTimeoutMs = readTimeoutMs;
        this.bufferSize = bufferSize;
        this.serverHost = serverHost;
        this.userName = userName;
        this.autoLogin = autoLogin;
        this.offline = offline;
        this.password = password;
        this.lostOnce = lostOnce;
        this.lastLinkUp = lastLinkUp;
        this.token = token;
        this.heartbeatCount = heartbeatCount;
        this.priority = priority;
        this.maxRetries = maxRetries;
        this.compress = compress;
        this.resumable = resumable;
        this.clientVersion = clientVersion;
        this.gotRoster = gotRoster;
        this.ssl = ssl;
        this.reconnecting = reconnecting;
        this.initialized = initialized;
        this.dirty = dirty;
        this.linkUp = linkUp;
        this.paused = paused;
        this.visible = visible;
        this.locale = locale;
        this.retryState = retryState;
        this.debug = debug;
        this.port = port;
        this.sequence = sequence;
        this.delayMs = delayMs;
    }

    public String serverHost;

    public String userName;

    public int readTimeoutMs;

    public int sequence;

    public int chatLimit;

    public int chatRate;

    public int messageLimit;

    public int messageRate;

    public int networkMode;

    public int imageLevel;

    public int imageMode;

    public int notifiable;

    public boolean registered;

    public boolean restoreChats;

    public boolean tokenStored;

    public boolean pushSupported;

    public int startCount;

    public int verificationMode;

    public String phoneNumber;

    public boolean rememberMe;

    /**
     * Both connection events lead into the same round check.
     */
    public void onStateChanged(boolean connected) {
        checkReconnect();
    }

    public void onServerEvent() {
        checkReconnect();
    }

    public void start() {
        stopped = false;
        new Thread(this).start();
    }

    public void resetDelay() {
        delayMs = NO_DELAY;
    }

    /**
     * Resets the counters so a later start begins afresh. A thread already sleeping is not woken,
     * but it checks stopped once its sleep ends.
     */
    public void stop() {
        stopped = true;
        reconnecting = false;
        delayMs = NO_DELAY;
        attemptCount = 1;
        retryState = -1;
    }

    /**
     * Waits one second before preparing the attempt, unless stopped before or during the wait. An
     * interrupt is only logged, and the attempt still goes ahead.
     */
    private void reconnect(int retryState) {
        if (stopped) {
            return;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
            BoshStream.logError(ie, "ServerReconnectionManager.startConnection()");
        }
        if (stopped) {
            return;
        }

        // The previous listener is saved before this object takes its place, so the callbacks that
        // hand it back have one to restore; the close comes last, once this object is listening.
        connection.prepareReconnect(retryState);
        listener = connection.getListener();
        connection.setListener(this);
        connection.closeConnection();
    }

    public void run() {
        try {
            if (!stopped && !connection.isConnected() && !connection.isStopped()) {
                reconnecting = true;
                beginReconnection();

            }

            return;

        } catch (SecurityException se) {

            // A security exception goes to the connection's own handler; anything else is only
            // logged.
            connection.onSecurityError();

        } catch (Throwable ex) {

            BoshStream.logError(ex, "ServerConnection.ReconnectionThread.run()");

        }
    }

    private void beginReconnection() {
        // Clears the round's link flags so the next round starts fresh.
        lastLinkUp = false;
        linkUp = false;
        gotRoster = false;
        lostOnce = false;

        // The first attempt after stop or resetDelay runs at once; later attempts wait
        // DEFAULT_DELAY.
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ex) {
                BoshStream.logError(ex, "ServerReconnectionManager.beginReconnection()");
            }
        }

        // The connection may have come up or stopped during the delay, which ends the attempt.
        if (stopped || (connection.isConnected() || connection.isStopped())) {
            return;
        }

        // The retry state chosen first is kept across rounds until stop resets it.
        if (retryState == -1) {
            retryState = connection.getInitialTransport();
        }

        reconnect(retryState);
    }

    public void onConnected() {
        if (!stopped) {
            lastLinkUp = false;
            linkUp = false;
            // A successful connect resets the round count, restores the normal listener, resends
            // undelivered items and sets the delay for any later loss.
            attemptCount = 1;

            connection.setListener(listener);
            connection.sendUndelivered();
            delayMs = DEFAULT_DELAY;
        }
    }

    public void onLinkStatus() {
        connection.setListener(listener);
        connection.refreshState();

        // Each link state triggers an attempt with the other value unless that other state was
        // already seen, so one round tries both.
        switch (connection.getLinkState()) {
            case 2:
                lostOnce = true;
                if (!gotRoster) {
                    reconnect(1);
                }
                break;

            case 1:
                gotRoster = true;
                if (!lostOnce) {
                    reconnect(2);
                }
                break;
        }

        // Once both states have been seen, the connection is told it is back.
        if (gotRoster && lostOnce) {
            connection.onReconnected();
        }
    }

    private void checkReconnect() {
        if (stopped || !reconnecting) {
            return;
        }
        connection.setListener(listener);
        connection.refreshState();

        switch (connection.getLinkState()) {
            case 1:
                lastLinkUp = true;
                if (!linkUp) {
                    reconnect(2);
                }
                break;
            case 2:
                linkUp = true;
                if (!lastLinkUp) {
                    reconnect(1);
                }
                break;
        }

        // Both states seen means a full round failed: the network monitor, if there is one, is
        // stopped, and the next round waits DEFAULT_DELAY.
        if (lastLinkUp && linkUp) {
            delayMs = DEFAULT_DELAY;
            if (AppController.getDisplayController().getNetworkMonitor() != null) {
                AppController.getDisplayController().getNetworkMonitor().stop();
            }

            attemptCount++;
            // With MAX_ROUNDS at 10, failed rounds keep restarting while attemptCount stays at 10
            // or below. When it reaches 11, after the tenth failed round, the counters are reset,
            // reconnecting ends and alert 7 is shown.
            if (attemptCount <= MAX_ROUNDS) {
				beginReconnection();
            } else {
                attemptCount = 1;
                delayMs = NO_DELAY;
                reconnecting = false;
				connection.refreshState();
				AppController.getDisplayController().showAlert((short) 7, false);
            }
        }
    }
}
