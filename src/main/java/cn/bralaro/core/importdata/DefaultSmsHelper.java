package cn.bralaro.core.importdata;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import cn.bralaro.core.AppContext;

/**
 * Tracks the default SMS app. Writing messages needs this app to hold that role for a while; init()
 * remembers the app that had it so restoreDefaultSmsApp can ask for it back.
 */
public class DefaultSmsHelper {
    private static String previousSmsPackage;
    private static String defaultSmsPackage;

    public static void init() {
        refreshDefaultSmsPackage();
        if (!TextUtils.equals(defaultSmsPackage, AppContext.getContext().getPackageName())) {
            previousSmsPackage = defaultSmsPackage;
        }
    }

    public static void refreshDefaultSmsPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(AppContext.getContext());
        }
    }

    public static String getDefaultSmsPackage() {
        return defaultSmsPackage;
    }

    public static Intent createChangeDefaultIntent(String packageName) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
        return intent;
    }

    /**
     * Asks to make the remembered app the default again, only while this app holds the role.
     */
    public static void restoreDefaultSmsApp(Context context) {
        refreshDefaultSmsPackage();
        if (!TextUtils.isEmpty(previousSmsPackage)
                && TextUtils.equals(defaultSmsPackage, AppContext.getContext().getPackageName())) {
            context.startActivity(createChangeDefaultIntent(previousSmsPackage));
        }
    }
}
