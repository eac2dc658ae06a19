/*
 * When the join time limit runs out, cancels the worker's pending join task if any, clears its
 * joining flag and posts a failed JOIN event without the wrong-password flag.
 */
package cn.bralaro.core.ap;

import cn.bralaro.core.log.AppLog;

import de.greenrobot.event.EventBus;

import java.util.TimerTask;

/**
 * This task for operation timeout handling.
 */
 class JoinApTimeoutTask extends TimerTask {

    final JoinApWorker worker;

     JoinApTimeoutTask(JoinApWorker worker){
        this.worker = worker;
    }

    @Override
    public void run() {
        AppLog.d("JoinApWorker","Join time out");
        if(worker.joinTask != null){
            worker.joinTask.cancel();
        }

        worker.joining = false;
        EventBus.getDefault().post(new JoinApEvent(false,false,JoinApEvent.JOIN));
    }

}
