/*
 * Starts one Wi-Fi join at a time: it switches the hotspot off if on, switches Wi-Fi on if off,
 * then runs a ScanApRunnable with the matcher and time limit on a new thread.
 */
package cn.bralaro.core.ap;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.bralaro.core.ap.util.WifiApManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class ApJoiner {

    private final WifiApManager apHelper;
    WifiManager wifiManager;
    /**
     * Static, so shared by every ApJoiner; within this class only resetJoining sets it back to
     * false.
     */
    static AtomicBoolean joinInProgress = new AtomicBoolean(false);

    public ApJoiner(Context context) {
        wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        this.apHelper = new WifiApManager(context, wifiManager);
    }

    public void resetJoining(){
        joinInProgress.set(false);
    }

    public void join(SsidMatcher matcher, long maxOpTimeMillis) {
        // Only the caller that flips the flag from false to true proceeds; calls made while it is
        // set are dropped with no error.
        if (joinInProgress.compareAndSet(false, true)) {
            if (this.apHelper.isWifiApEnabled()) {

                this.apHelper.setWifiApEnabled(null, null, false);

            }

            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            // 进行异步的扫描
            new Thread(new ScanApRunnable(this,matcher,maxOpTimeMillis)).start();
        }
    }

}
