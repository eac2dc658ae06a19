/*
 * Runnable that switches the hotspot off through the worker's WifiApManager with an empty name and
 * password, then logs the close.
 */
package cn.bralaro.core.ap;

import cn.bralaro.core.log.AppLog;

/**
 * The runnable for closing AP.
 */
class CloseApRunnable implements Runnable{

    final CreateApWorker worker;


    CloseApRunnable(CreateApWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        // Start closing AP.
        worker.getWifiApManager().setWifiApEnabled("", "", false);
        AppLog.d("open_ap", "close ap-------");
    }

}
