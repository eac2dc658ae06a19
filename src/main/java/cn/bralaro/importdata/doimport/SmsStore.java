package cn.bralaro.importdata.doimport;

import android.net.Uri;
import android.provider.Telephony;

/**
 * The system SMS provider's table.
 */
public class SmsStore {
    public static final Uri CONTENT_URI = Telephony.Sms.CONTENT_URI;
}
