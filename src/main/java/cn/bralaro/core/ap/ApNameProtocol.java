/*
 * Builds and reads hotspot names made of a prefix, one ip-code letter, then the nickname in
 * URL-safe Base64, and maps code letters to 192.168.x subnets. The current code lives in
 * AppConfig: encodeApName reads it, matchSsidIp writes it, and ipForCode turns a code into a
 * random host address on its subnet.
 */
package cn.bralaro.core.ap;

import android.text.TextUtils;
import android.util.Base64;

import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.log.AppLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ApNameProtocol {

    public static Map<String,String> ipCodeMap = new HashMap<>();
    static {
        ipCodeMap.put("192.168.43.1", "Y");
        ipCodeMap.put("192.168.42.1", "Z");
        ipCodeMap.put("192.168.1.1", "X");
    }

    private static String getIpCode() {
        return AppConfig.getApIpCode();
    }

    public static String encodeApName(String prefix) {
        return prefix + getIpCode() + encodeNickName(AppConfig.getNickname());
    }

    public static boolean matchSsidIp(String ssid, String ip) {
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(ip)) {
            throw new IllegalArgumentException("ssid ="+ssid+" ip ="+ip);
        }
        // Wi-Fi reports the name in quotes, which the prefix checks accept; they are no part of it.
        ssid = ssid.replace("\"", "");
        int ipcodeIndex = 0;
        String ipCode = "";
        // Both branches skip three characters, so the name needs at least four after quotes are
        // removed or charAt throws.
        if(isAdhSsid(ssid)){
            ipcodeIndex = "ADH".length();
            ipCode = "" + ssid.charAt(ipcodeIndex);
        }else{
            ipcodeIndex = "ADY".length();
            ipCode = "" + ssid.charAt(ipcodeIndex);
        }
        boolean matchSuccess = ipCode.equals(ipCodeMap.get(ip));
        if (matchSuccess) {

            AppConfig.setApIpCode(ipCode);

        } else {
            ipCode = ipCodeMap.get(ip);
            if(ipCode == null){
                ipCode = "F";
            }
            AppConfig.setApIpCode(ipCode);
        }
        return matchSuccess;
    }

    public static String[] decodeApName(String info){
        if(TextUtils.isEmpty(info)){
            return new String[]{"",""};
        }
        info = info.replace("\"", "");
        int ipcodeIndex = 0;
        if(isAdhSsid(info)){
            ipcodeIndex = "ADH".length();

        }else{
            ipcodeIndex = "ADY".length();
        }
        // For ADH, then Y, then an encoded nickname, this leaves Y plus the nickname and yields Y
        // and the decoded nickname; just prefix and code yields the code and an empty nickname.
        info = info.substring(ipcodeIndex);
        String ipcode = "" + info.charAt(0);
        String nickname = info.substring(1);
        if(TextUtils.isEmpty(nickname)){
            return new String[]{ipcode,""};
        }
        try{
            // URL_SAFE matches how the nickname is encoded; on a decode error the nickname becomes
            // empty.
            nickname = new String(Base64.decode(nickname, Base64.URL_SAFE));
        }catch(IllegalArgumentException exp) {
            AppLog.e("BralaroApNameProtocol", "IllegalArgumentException " + exp.getMessage());

            nickname = "";
        }
        return new String[]{ipcode,nickname};
    }

    /**
     * Accepts ADY and ADX names, quoted or not; ADH names are checked by isAdhSsid instead.
     */
    public static boolean isBralaroSsid(String ssidName) {

        boolean validSSIDName = !TextUtils.isEmpty(ssidName);
        if (validSSIDName) {
            validSSIDName = ssidName.startsWith("\"ADY") || ssidName.startsWith("ADY")
                    || ssidName.startsWith("\"ADX") || ssidName.startsWith("ADX");
        }
        return validSSIDName;
    }


    public static boolean isAdhSsid(String name){
     return ( !TextUtils.isEmpty(name)) &&
             (   name.startsWith("\"ADH") || name.startsWith("ADH"));
    }

    public static String ipForCode(String code){
        Random r = new Random();
        // nextInt(253) gives 0 to 252, so the host part is 2 to 254.
        int host = r.nextInt(253) + 2;
        String net = "";
        // Y must match exactly while X and Z ignore case; z gives 192.168.42.h, and any other code
        // gives an empty string.
        if("Y".equals(code)){
            net = "43";
        }else
        if("X".equalsIgnoreCase(code)){
            net = "1";
        }else if("Z".equalsIgnoreCase(code)){
            net = "42";
        }else{
            return "";
        }
        return "192.168." + net + "." + host;
    }

    private static  String encodeNickName(String nickname) {
        // No newline or '=' characters go into the SSID.
        String encoded = Base64.encodeToString(nickname.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        AppLog.v("BralaroApNameProtocol", "encodeNickName,result2="+encoded);
        return encoded;
    }


}
