/*
 * Drives this phone's hotspot through one lazily built instance. Start, create and close requests
 * are queued on a single-thread executor, so hotspot calls run in submission order and off the
 * caller's thread. Start and create also arm a timeout on a daemon timer. When that timeout fires,
 * onTimeout records in the shared static apState whether the hotspot is up. closeAp cancels any
 * pending check and resets the state to IDLE.
 */
package cn.bralaro.core.ap;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.ap.util.WifiApManager;
import cn.bralaro.core.log.AppLog;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens and closes this phone's hotspot off the caller's thread, and checks after the given time
 * whether it came up.
 */
public class CreateApWorker {
    private static final String TAG = "CreateApWorker";

    /** Where the hotspot's start stands. */
    static class ApState {
        enum State { IDLE, WIFI_DISABLED, OPENING, ENABLED, TIMED_OUT }

        /**
         * Volatile, so a state written on the timer thread or the caller's thread is seen by every
         * other thread.
         */
        volatile State state = State.IDLE;

        void onWifiDisabled() {
            state = State.WIFI_DISABLED;
        }
    }

    /**
     * Static, so the state is shared by all workers and readable without one.
     */
    static final ApState apState = new ApState();
    /** Package-visible so that tests can drop the worker of an earlier test's app. */
    static CreateApWorker instance;

    private final WifiManager wifiManager;
    private final WifiApManager wifiApManager;
    /**
     * One worker thread keeps requests in order: a close queued after a start runs only after that
     * start finishes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A cancelled TimerTask can never be scheduled again, so every request gets a new
     * ApTimeoutTask on this single timer.
     */
    private final Timer timer = new Timer("ap-timeout", true);
    private ApTimeoutTask timeoutTask;

    private CreateApWorker(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiApManager = new WifiApManager(context, wifiManager);
    }

    public static synchronized CreateApWorker getInstance() {
        if (instance == null) {
            // Built from the Application instance, so this must not run before AppContext.onCreate
            // has set it.
            instance = new CreateApWorker(AppContext.getInstance());
        }
        return instance;
    }

    public WifiApManager getWifiApManager() {
        return wifiApManager;
    }

    public void startAp(String ssid, String pwd, long maxOpTimeMillis, int index) {
        AppLog.d(TAG, "start ap " + ssid + " try " + index);
        // Marks OPENING before the work is queued; createAp, by contrast, leaves apState unchanged
        // until the timeout check.
        apState.state = ApState.State.OPENING;
        executor.execute(new StartApRunnable(this, ssid, pwd));
        scheduleTimeout(maxOpTimeMillis);
    }

    /**
     * Turns Wi-Fi off first, as a phone runs no hotspot beside a Wi-Fi connection.
     */
    public void createAp(String ssid, String pwd, long maxOpTimeMillis, int index) {
        AppLog.d(TAG, "create ap " + ssid + " try " + index);
        if (wifiManager.isWifiEnabled()) {
            // This happens on the caller's thread, before the hotspot open is queued.
            wifiManager.setWifiEnabled(false);
        }
        executor.execute(new OpenApRunnable(this, ssid, pwd));
        scheduleTimeout(maxOpTimeMillis);
    }

    void openAp(String ssid, String pwd) {
        wifiApManager.setWifiApEnabled(ssid, pwd, true);
    }

    public void closeAp() {
        cancelTimeout();
        // Reset before the close is queued, so readers see IDLE at once.
        apState.state = ApState.State.IDLE;
        executor.execute(new CloseApRunnable(this));
    }

    public boolean isApEnabled() {
        return wifiApManager.isWifiApEnabled();
    }

    void onTimeout() {
        // The result depends only on the platform's answer at that moment. For example, with
        // maxOpTimeMillis = 5000, the check runs 5 s after the latest start or create.
        apState.state = isApEnabled() ? ApState.State.ENABLED : ApState.State.TIMED_OUT;
        AppLog.d(TAG, "ap check after timeout: " + apState.state);
    }

    private synchronized void scheduleTimeout(long maxOpTimeMillis) {
        // Cancelling first means only the most recent request's check runs; both methods lock the
        // worker because timeoutTask is shared between callers.
        cancelTimeout();
        timeoutTask = new ApTimeoutTask(this);
        timer.schedule(timeoutTask, maxOpTimeMillis);
    }

    private synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }
}
