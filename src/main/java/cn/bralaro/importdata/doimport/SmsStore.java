/*
 * Holds the one URI that received SMS rows are inserted into.
 */
package cn.bralaro.importdata.doimport;

import android.net.Uri;
import android.provider.Telephony;

/**
 * The system's SMS store.
 */
public class SmsStore {
    public static final Uri CONTENT_URI = Telephony.Sms.CONTENT_URI;
}
