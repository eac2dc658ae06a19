package cn.bralaro.core.util;

import android.os.SystemClock;

import cn.bralaro.core.log.AppLog;

/**
 * Records which screen is shown and for how long, in the app's log.
 */
public class PageTracker {
    private static String page;
    private static long startTime;

    public static synchronized void pageStart(String name) {
        page = name;
        startTime = SystemClock.elapsedRealtime();
        AppLog.info("PageTracker", "start " + name);
    }

    public static synchronized void pageEnd(String name) {
        long shown = name.equals(page) ? SystemClock.elapsedRealtime() - startTime : 0;
        page = null;
        AppLog.info("PageTracker", "end " + name + " after " + shown + " ms");
    }
}
