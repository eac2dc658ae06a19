/*
 * SSID filter that accepts a network name exactly when ApNameProtocol.isAdhSsid accepts it.
 */
package cn.bralaro.importdata.scan;

import cn.bralaro.core.ap.ApNameProtocol;
import cn.bralaro.core.ap.SsidMatcher;

public class AdhSsidMatcher implements SsidMatcher {

    @Override
    public boolean matchesSsid(String ssid) {
        return ApNameProtocol.isAdhSsid(ssid);
    }
}
