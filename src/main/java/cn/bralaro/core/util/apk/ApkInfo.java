package cn.bralaro.core.util.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Reads the label and version of an APK file, and this app's signature. */
public class ApkInfo {
    private static PackageInfo archiveInfo(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    /** The APK's label, or "" when the file is no readable APK. */
    public static String getLabel(Context context, String apkPath) {
        PackageInfo info = archiveInfo(context, apkPath);
        if (info == null) {
            return "";
        }
        return String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
    }

    public static String getVersionName(Context context, String apkPath) {
        PackageInfo info = archiveInfo(context, apkPath);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context, String apkPath) {
        PackageInfo info = archiveInfo(context, apkPath);
        return info == null ? 0 : info.versionCode;
    }

    /** This app's first signing certificate as a hex string, or "" when it has none. */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
