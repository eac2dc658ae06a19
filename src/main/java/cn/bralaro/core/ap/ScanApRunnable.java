package cn.bralaro.core.ap;

import android.net.wifi.ScanResult;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Scans for the networks that the matcher accepts until some are found or the time runs out,
 * then posts them and a stopped event and lets the next join start.
 */
class ScanApRunnable implements Runnable {
    private static final long SCAN_INTERVAL_MILLIS = 1000;

    private final ApJoiner joiner;
    private final SsidMatcher matcher;
    private final long maxOpTimeMillis;

    ScanApRunnable(ApJoiner joiner, SsidMatcher matcher, long maxOpTimeMillis) {
        this.joiner = joiner;
        this.matcher = matcher;
        this.maxOpTimeMillis = maxOpTimeMillis;
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + maxOpTimeMillis;
        long left;
        do {
            joiner.wifiManager.startScan();
            // A scan takes a while: read its results after one interval, or when the time is up.
            left = end - System.currentTimeMillis();
            try {
                Thread.sleep(Math.max(0, Math.min(SCAN_INTERVAL_MILLIS, left)));
            } catch (InterruptedException e) {
                break;
            }
            ArrayList<ScanResult> found = new ArrayList<>();
            for (ScanResult result : joiner.wifiManager.getScanResults()) {
                if (matcher.matchesSsid(result.SSID)) {
                    found.add(result);
                }
            }
            if (!found.isEmpty()) {
                EventBus.getDefault().post(new ScanApEvent(found));
                break;
            }
        } while (left > SCAN_INTERVAL_MILLIS);
        EventBus.getDefault().post(new ScanApEvent(true));
        joiner.resetJoining();
    }
}
