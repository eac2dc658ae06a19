package cn.bralaro.core.ap;

/**
 * The runnable for opening AP.
 */
 class StartApRunnable implements Runnable {

    final CreateApWorker worker;

    final String ssid;
    final String pwd;


     StartApRunnable(CreateApWorker worker, String ssid, String pwd) {
        this.worker = worker;
        this.ssid = ssid;
        this.pwd = pwd;
    }

    /**
     * The worker's manager is fetched when the task runs, not when it is constructed.
     */
    @Override
    public void run() {
        // Start configuring and turning on Wifi hotspot.
        worker.getWifiApManager().setWifiApEnabled(ssid, pwd, true);
    }

}
