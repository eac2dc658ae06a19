package cn.bralaro.core.ap.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.bralaro.core.ap.ApNameProtocol;
import cn.bralaro.core.config.AppConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;

/** This phone's addresses on its Wi-Fi or hotspot network. */
public class ApAddressUtil {
    private static WifiInfo wifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo();
    }

    /**
     * The IPv4 address the Wi-Fi connection holds; when there is none (for example while this
     * phone runs the hotspot), the first IPv4 address of a wireless interface; when there is none
     * either (the hotspot is still opening), the hotspot's address that the SSID's ip code names.
     */
    public static String getLocalIp(Context context) {
        int ip = wifiInfo(context).getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (!name.startsWith("wlan") && !name.startsWith("ap") && !name.startsWith("swlan")) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        for (Map.Entry<String, String> gateway : ApNameProtocol.ipCodeMap.entrySet()) {
            if (gateway.getValue().equals(AppConfig.getApIpCode())) {
                return gateway.getKey();
            }
        }
        return "";
    }

    /** The Wi-Fi MAC address, used as this device's id. */
    public static String getAddress(Context context) {
        return wifiInfo(context).getMacAddress();
    }
}
