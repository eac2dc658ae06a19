/*
 * Timer task whose run, on each tick of ProgressManager's timer, calls updateProgress on the
 * manager it was given.
 */
package cn.bralaro.core.progress;

import cn.bralaro.core.log.AppLog;

import java.util.TimerTask;

class ProgressUpdateTask extends TimerTask {
    final ProgressManager manager;

    ProgressUpdateTask(ProgressManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AppLog.log("ProgressManager", "start updateProgress");
        manager.updateProgress();
    }
}
