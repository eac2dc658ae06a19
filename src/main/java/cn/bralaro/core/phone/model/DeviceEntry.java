/*
 * An immutable record of one phone, with a JSON form keyed id, name, ip and deviceType.
 * localDeviceJson builds this phone's own entry from its settings and local IP, with the type
 * always "android".
 */
package cn.bralaro.core.phone.model;

import android.content.Context;

import cn.bralaro.core.ap.util.ApAddressUtil;
import cn.bralaro.core.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** A phone known on the network: its id, nickname, IP address and type ("android" or "ios"). */
public class DeviceEntry {
    private final String id;
    private final String name;
    private final String ip;
    private final String deviceType;

    public DeviceEntry(String id, String name, String ip, String deviceType) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.deviceType = deviceType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // org.json's put removes a key whose value is null, so a null field is simply missing from
        // the JSON.
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("ip", ip);
            json.put("deviceType", deviceType);
        } catch (JSONException e) {
        }
        return json;
    }

    /** This phone in the same form as toJson. */
    public static JSONObject localDeviceJson(Context context) {
        // The first call also makes and stores the device id, through getLocalDeviceId.
        return new DeviceEntry(AppConfig.getLocalDeviceId(), AppConfig.getNickname(), ApAddressUtil.getLocalIp(context), "android").toJson();
    }
}
