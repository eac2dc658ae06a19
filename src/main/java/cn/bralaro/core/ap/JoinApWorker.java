/*
 * Connects to a hotspot and reports one outcome per attempt. joinAp adds and enables a network
 * entry, then a daemon timer polls every 200 ms until the connection info and the active network
 * show Wi-Fi connected to that SSID. An authentication-error broadcast can also end the attempt,
 * and a JoinApTimeoutTask is scheduled for maxOpTimeMillis. finish is guarded by the joining flag,
 * so only the first success or failure cancels the tasks and posts a JoinApEvent.
 */
package cn.bralaro.core.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import cn.bralaro.core.log.AppLog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Joins another phone's hotspot and posts a JoinApEvent once connected, on a wrong password, or
 * (through JoinApTimeoutTask) when the time runs out.
 */
public class JoinApWorker {
    private static final String TAG = "JoinApWorker";
    private static final long CHECK_INTERVAL_MILLIS = 200;

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Timer timer = new Timer("join-ap", true);
    /**
     * Package-visible and replaced on each attempt; finish cancels the current one.
     */
    TimerTask joinTask;
    /**
     * Volatile because the timer thread and the broadcast callback read it; finish checks it again
     * under the lock.
     */
    volatile boolean joining;
    private JoinApTimeoutTask timeoutTask;

    public JoinApWorker(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver stays registered for this worker's lifetime and sees every supplicant state
        // change; outside an attempt, finish ignores it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An absent extra reads as 0, so ordinary state changes without an error do not
                // end the attempt.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    finish(false, true);
                }
            }
        }, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
    }

    public synchronized void joinAp(final String ssid, String pwd, String ip, String nickName, long maxOpTimeMillis) {
        // A call made while an attempt is running is dropped, not queued.
        if (joining) {
            return;
        }
        joining = true;
        AppLog.d(TAG, "join " + ssid + " of " + nickName + " at " + ip);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and key as quoted strings; "MyAp" is stored as
        // "\"MyAp\"".
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(pwd)) {
            // A null or empty password configures an open network with no key management.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
        }
        // addNetwork returns the new network's id; enabling it with true disables the other saved
        // networks, so the device picks this one.
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
        wifiManager.reconnect();
        joinTask = new TimerTask() {
            @Override
            public void run() {
                if (isConnected(ssid)) {
                    finish(true, false);
                }
            }
        };
        timeoutTask = new JoinApTimeoutTask(this);
        // The first check runs at once and then every 200 ms. For example, maxOpTimeMillis = 10000
        // allows about 50 checks before the timeout task runs.
        timer.schedule(joinTask, 0, CHECK_INTERVAL_MILLIS);
        timer.schedule(timeoutTask, maxOpTimeMillis);
    }

    private boolean isConnected(String ssid) {
        WifiInfo wifi = wifiManager.getConnectionInfo();
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // getSSID returns the name in quotes for UTF-8 SSIDs, so the quotes are removed before
        // comparing.
        return ssid.equals(wifi.getSSID().replace("\"", ""))
                && network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private synchronized void finish(boolean success, boolean wrongPassword) {
        if (!joining) {
            return;
        }
        joining = false;
        // finish may run inside joinTask itself; cancelling there stops any further polls.
        joinTask.cancel();
        timeoutTask.cancel();
        // Posts (true, false) on connection and (false, true) on an authentication error.
        EventBus.getDefault().post(new JoinApEvent(success, wrongPassword, JoinApEvent.JOIN));
    }
}
