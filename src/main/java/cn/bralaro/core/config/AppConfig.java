/*
 * Reads and writes the app's settings in the default SharedPreferences of the application context.
 * Each string setting falls back to a default when it is unset. Most accessors are thin wrappers
 * over get and set, which open the preferences again on every call. A few values come straight
 * from the platform and are never stored. getLocalDeviceId is the only method that writes while
 * reading: it makes an id once and stores it, so later calls return the same value.
 */
package cn.bralaro.core.config;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.bralaro.core.AppContext;

import java.util.UUID;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public class AppConfig {
    /** The port every phone's PhoneHttpServer listens on. */
    public static final int HTTP_PORT = 8765;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    private static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void set(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get right after a set already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static String getStorageRoot() {
        return get("storage_root", "");
    }

    public static void setStorageRoot(String root) {
        set("storage_root", root);
    }

    /** Colon-separated list of the folders this app writes to. */
    public static String getPathList() {
        return get("path_list", "");
    }

    public static void setPathList(String paths) {
        set("path_list", paths);
    }

    public static boolean isDocumentMode() {
        return prefs().getBoolean("document_mode", false);
    }

    /** The folder the old phone's wipe scans: external storage. */
    public static String getRootPath() {
        // Not stored: the platform is asked on every call.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getNickname() {
        // An unset nickname falls back to the device model name.
        return get("nickname", Build.MODEL);
    }

    public static String getApIpCode() {
        return get("ap_ip_code", "Y");
    }

    public static void setApIpCode(String code) {
        set("ap_ip_code", code);
    }

    public static boolean isPasswordEnabled() {
        return prefs().getBoolean("password_enabled", true);
    }

    public static String getNetworkName() {
        return get("network_name", "");
    }

    /** A stable id of this phone, made on first use. */
    public static synchronized String getLocalDeviceId() {
        // A null default marks an id that was never made. The method is synchronized so two first
        // calls cannot each make and store a different id.
        String id = get("local_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            set("local_device_id", id);
        }
        return id;
    }

    public static String getDeviceSerial() {
        // A platform value, not a stored setting.
        return Build.SERIAL;
    }
}
