/*
 * Singleton front for hotspot and Wi-Fi joining. Hotspot calls go straight to the CreateApWorker
 * singleton, while joining goes through an ApJoiner and a JoinApWorker that are built on first use
 * with the application context and then reused. When AppConfig has passwords turned off, the
 * hotspot is set up with an empty password.
 */
package cn.bralaro.core.ap;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.config.AppConfig;

public class ApController {

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static ApController mInstance = new ApController();
    private ApJoiner joiner;
    private JoinApWorker joinWorker;

    private ApController() {
    }

    public static ApController getInstance() {
        return mInstance;
    }

    public void startWifiJoin(SsidMatcher matcher, long maxOpTimeMillis) {
        if (joiner == null) {
            joiner = new ApJoiner(AppContext.getInstance());
        }
        joiner.join(matcher, maxOpTimeMillis);
    }

    public void stopWifiJoin() {
        // Before the first startWifiJoin there is no joiner and this does nothing; otherwise it
        // only clears the shared in-progress flag so a later join can start.
        if (joiner != null) {
            //stop join.
            joiner.resetJoining();
        }
    }

    public void startAp(String ssid, String pwd, long maxOpTimeMills, int index) {
       CreateApWorker.getInstance().startAp(ssid, AppConfig.isPasswordEnabled() ? pwd : "", maxOpTimeMills, index);
    }

    /**
     * create basic hotspot.
     */
    public void createAp(String ssid, String pwd, long maxOpTimeMills, int index) {
        CreateApWorker.getInstance().createAp(ssid, AppConfig.isPasswordEnabled() ? pwd : "", maxOpTimeMills, index);
    }

    /**
     * close hotspot.
     */
    public void stopAp() {
        CreateApWorker.getInstance().closeAp();
    }

    /**
     * judge current hotspot is enabled. true is enabled.
     */
    public boolean isApEnabled() {
       return CreateApWorker.getInstance().isApEnabled();
    }

    public void joinAp(String scanResult, String pwd, String ip, String nickName, long maxOpTimeMills) {
        if (joinWorker == null) {
            joinWorker = new JoinApWorker(AppContext.getInstance());
        }
        joinWorker.joinAp(scanResult, pwd, ip, nickName, maxOpTimeMills);
    }
}
