/*
 * TimerTask that, when its timer fires, calls onTimeout on the CreateApWorker it was built with.
 */
package cn.bralaro.core.ap;

import java.util.TimerTask;

/**
 * Timeout task for the hotspot worker.
 */
 class ApTimeoutTask extends TimerTask {
    final CreateApWorker worker;

     ApTimeoutTask(CreateApWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.onTimeout();
    }

}
