/*
 * Event carrying either a list of scan results or a marker that scanning stopped.
 */
package cn.bralaro.core.ap;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ScanApEvent {

    private List<ScanResult> aplist = new ArrayList<>();
    boolean scanStoped;

    /**
     * Leaves scanStoped false and keeps the passed list itself as the result list.
     */
    public ScanApEvent(ArrayList<ScanResult> aplist) {
        this.aplist = aplist;
    }

    /**
     * Leaves the result list empty.
     */
    public ScanApEvent(boolean scanStop) {
        this.scanStoped = scanStop;
    }

    public List<ScanResult> getAplist() {
        return aplist;
    }

    public boolean isScanStoped() {
        return scanStoped;
    }
}
