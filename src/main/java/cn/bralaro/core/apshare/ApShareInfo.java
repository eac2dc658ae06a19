package cn.bralaro.core.apshare;

import java.util.List;

/**
 * The files this phone shares with whoever opens its root page over the hotspot. The list is null
 * while nothing is shared.
 */
public class ApShareInfo {
    private static final ApShareInfo instance = new ApShareInfo();
    private volatile List<String> list;

    public static ApShareInfo getInstance() {
        return instance;
    }

    /** The shared files' paths, or null. */
    public List<String> getList() {
        return list;
    }

    public void setList(List<String> paths) {
        this.list = paths;
    }
}
