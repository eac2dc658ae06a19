package cn.bralaro.core.ap.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import cn.bralaro.core.log.AppLog;

import java.lang.reflect.Method;

/**
 * Turns the Wi-Fi hotspot on and off. The platform's hotspot calls are hidden, so they are
 * reached by reflection; a call that the platform lacks or refuses answers false and is logged.
 */
public class WifiApManager {
    private static final String TAG = "WifiApManager";

    private final WifiManager wifiManager;

    public WifiApManager(Context context, WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public boolean isWifiApEnabled() {
        return call("isWifiApEnabled", new Class<?>[0]);
    }

    /**
     * Opens the hotspot named ssid (open when pwd is empty) or closes it.
     */
    public boolean setWifiApEnabled(String ssid, String pwd, boolean enabled) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        if (TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = pwd;
        }
        Class<?>[] configAndFlag = {WifiConfiguration.class, boolean.class};
        if (find("setWifiApEnabled", configAndFlag) != null) {
            // Before Android 8 one call configures and switches the hotspot.
            return call("setWifiApEnabled", configAndFlag, enabled ? config : null, enabled);
        }
        if (!enabled) {
            return call("stopSoftAp", new Class<?>[0]);
        }
        Class<?>[] configOnly = {WifiConfiguration.class};
        return call("setWifiApConfiguration", configOnly, config) && call("startSoftAp", configOnly, config);
    }

    private static Method find(String name, Class<?>[] types) {
        try {
            return WifiManager.class.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private boolean call(String name, Class<?>[] types, Object... args) {
        Method method = find(name, types);
        if (method == null) {
            AppLog.e(TAG, "the platform has no WifiManager." + name);
            return false;
        }
        try {
            boolean result = (Boolean) method.invoke(wifiManager, args);
            AppLog.d(TAG, name + " answered " + result);
            return result;
        } catch (Exception e) {
            AppLog.e(TAG, name + " failed: " + e);
            return false;
        }
    }
}
