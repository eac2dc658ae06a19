/*
 * Forwards each call to the android.util.Log level its name picks, with several names sharing one
 * level: log and info use i, trace and v use v, debug and d use d, warn uses w, and error and e
 * use e.
 */
package cn.bralaro.core.log;

import android.util.Log;

/**
 * The app's log, over android.util.Log.
 */
public class AppLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
