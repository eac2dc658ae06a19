/*
 * Turns epoch milliseconds into text using a caller-given pattern.
 */
package cn.bralaro.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times for display and records. */
public class DateUtil {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String format(long time, String pattern) {
        // A fresh formatter each call shares no SimpleDateFormat across threads; Locale.US keeps
        // output fixed whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
