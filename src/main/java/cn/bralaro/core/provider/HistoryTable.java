package cn.bralaro.core.provider;

import android.net.Uri;

/** The history table served by HistoryProvider. */
public class HistoryTable {
    public static final Uri CONTENT_URI = Uri.parse("content://cn.bralaro.provider.history/history");
}
