/*
 * Runnable that records Wi-Fi as disabled in the static apState held by CreateApWorker, logs the
 * new state, and then asks the worker to open the hotspot with the stored name and password.
 */
package cn.bralaro.core.ap;

import cn.bralaro.core.log.AppLog;

/**
 * The runnable for open AP.
 */
 class OpenApRunnable implements Runnable{

    final CreateApWorker worker;

    final String ssid;
    final String pwd;

     OpenApRunnable(CreateApWorker worker, String ssid, String pwd) {
        this.worker = worker;
        this.ssid = ssid;
        this.pwd = pwd;
    }

    @Override
    public void run() {
        CreateApWorker.apState.onWifiDisabled();
        AppLog.d("open_ap", "wifi disabled,changed the state is "+CreateApWorker.apState.state);

        worker.openAp(ssid, pwd);
    }

}
