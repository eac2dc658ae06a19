/*
 * Plain holder for one hotspot's name, password, address, hardware address and nickname, filled
 * through setters that store values without checks.
 */
package cn.bralaro.core.ap;

public class ApInfo {
    private String ssid;
    private String password;
    private String ip;
    private String mac;
    private String nickname;
    /**
     * Starts true and no method in this class changes it, so isEnabled always returns true here.
     */
    private boolean enabled = true;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSsid() {
        return ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
