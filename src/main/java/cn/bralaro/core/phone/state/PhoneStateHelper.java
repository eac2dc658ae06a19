package cn.bralaro.core.phone.state;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.progress.ProgressManager;

/**
 * Keeps Wi-Fi awake while ProgressManager has unfinished tasks: holds a Wi-Fi lock then, and
 * releases it when none are left.
 */
public class PhoneStateHelper {
    private static WifiManager.WifiLock wifiLock;

    public static synchronized void refresh() {
        boolean busy = ProgressManager.getInstance().countUnfinished() > 0;
        if (busy && wifiLock == null) {
            WifiManager wifi = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "transfer");
            wifiLock.acquire();
        } else if (!busy && wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }
}
