/*
 * Tracks every transfer task through one shared instance: each added FileInformation is stored
 * under its taskId in insertion order, gets a category and sort order, and its own
 * TransferSpeedCalculator, while one aggregate calculator covers the batch. Callers report by task
 * id through startTask, addTransferredBytes, setFileSize, finishTask and failTask. A Timer started
 * from addTasks calls updateProgress every 200 ms, which samples running calculators and posts
 * per-task and batch events on EventBus. When stopTask finds no task outside states 2 and 3 it
 * cancels the timer and posts an all-finished summary.
 */
package cn.bralaro.core.progress;

import android.text.TextUtils;
import android.util.Log;

import cn.bralaro.core.StringIds;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.phone.state.PhoneStateHelper;
import cn.bralaro.core.provider.FileInformationProvider;

import de.greenrobot.event.EventBus;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ProgressManager {
    /**
     * One calculator per taskId, put in by addTasks together with the taskMap entry, so stopTask
     * and startTask can read both.
     */
    private Map<String, TransferSpeedCalculator> calculatorMap = new ConcurrentHashMap<>();
    /**
     * Insertion order matters: findTask returns the earliest matching task.
     */
    private LinkedHashMap<String, FileInformation> taskMap = new LinkedHashMap<>();
    private LinkedBlockingQueue<FileInformation> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Batch-wide calculator with no file bound, so it tracks only bytes and time; recreated when
     * addTasks finds taskMap empty.
     */
    private TransferSpeedCalculator totalCalculator;
    private static ProgressManager instance = new ProgressManager();
    private Timer timer = null;
    /**
     * Running total of tasks passed to addTasks; it only gates startTimer.
     */
    private int pendingCount = 0;
    private boolean initialized = false;

    /**
     * taskType 1 is upload and gets sort orders 20 to 24, anything else is a download with 10 to
     * 14, in the order app, image, audio, video, other. Returns whether the task is an upload.
     */
    private boolean assignCategory(FileInformation fi) {
        boolean isUpload = true;
        if (fi.taskType == 1) {
            if ("app".equals(fi.mediaType)) {
                fi.iconResId = StringIds.UPLOAD_APP;
                fi.sortOrder = 20;
            } else if ("image".equals(fi.mediaType)) {
                fi.iconResId = StringIds.UPLOAD_IMAGE;
                fi.sortOrder = 21;
            } else if ("audio".equals(fi.mediaType)) {
                fi.iconResId = StringIds.UPLOAD_AUDIO;
                fi.sortOrder = 22;
            } else if ("video".equals(fi.mediaType)) {
                fi.iconResId = StringIds.UPLOAD_VIDEO;
                fi.sortOrder = 23;
            } else {
                fi.iconResId = StringIds.UPLOAD_OTHER;
                fi.sortOrder = 24;
            }
        } else {
            isUpload = false;
            if ("app".equals(fi.mediaType)) {
                fi.iconResId = StringIds.DOWNLOAD_APP;
                fi.sortOrder = 10;
            } else if ("image".equals(fi.mediaType)) {
                fi.iconResId = StringIds.DOWNLOAD_IMAGE;
                fi.sortOrder = 11;
            } else if ("audio".equals(fi.mediaType)) {
                fi.iconResId = StringIds.DOWNLOAD_AUDIO;
                fi.sortOrder = 12;
            } else if ("video".equals(fi.mediaType)) {
                fi.iconResId = StringIds.DOWNLOAD_VIDEO;
                fi.sortOrder = 13;
            } else {
                fi.iconResId = StringIds.DOWNLOAD_OTHER;
                fi.sortOrder = 14;
            }
        }
        return isUpload;
    }

    public static ProgressManager getInstance() {
        return instance;
    }

    /**
     * Starts only when no timer exists, something was added and at least one task is unfinished.
     * The 200 ms period matches the calculators' sample interval, so each tick adds one sample per
     * running task; the first tick runs at once.
     */
    private void startTimer() {
        if (timer == null && pendingCount > 0 && countUnfinished() > 0) {
            timer = new Timer("ProgressManagerTimer");
            AppLog.log("ProgressManager", "timer------start:" + System.identityHashCode(timer));
            timer.scheduleAtFixedRate(new ProgressUpdateTask(this), 0, 200);
        }
    }

    /**
     * Takes one last sample from the file's byte count before stopping, so the final bytes reach
     * the totals. taskMap.size() in the finish event counts every task ever added here, failed
     * ones included.
     */
    private synchronized void stopTask(String taskId) {
        TransferSpeedCalculator calculator = calculatorMap.get(taskId);
        if (calculator != null) {
            AppLog.log("ProgressManager", "total bytes when stop:" + taskMap.get(taskId).transferredBytes);
            calculator.syncWithFile();
            calculator.stop();
        }
        updateTotalCalculator();
        int unfinishedTasks = countUnfinished();
        if (unfinishedTasks == 0) {
            cancelTimer();
            PhoneStateHelper.refresh();
            EventBus.getDefault().post(ProgressManagerEvent.createAllTaskFinishedEvent(taskMap.size(), totalCalculator != null ? totalCalculator.getElapsedTime() : 0, totalCalculator != null ? totalCalculator.getAverageSpeed() : 0, totalCalculator != null ? totalCalculator.getTotalBytes() : 0));
        } else {
            EventBus.getDefault().post(ProgressManagerEvent.createProgressUpdateEvent(unfinishedTasks,totalCalculator!=null?totalCalculator.getAverageSpeed():0f,totalCalculator != null ? totalCalculator.getTotalBytes() : 0));
        }
    }

    /**
     * Runs on the Timer thread. averageSpeed here is the sum of the instant speeds of running
     * tasks, in bytes per second, and that sum is sent as the event's moving-average speed.
     */
    final synchronized void updateProgress() {
        AppLog.log("ProgressManager", "timer---updateProgress start: ");
        long costTime = 0;
        long transferredBytes = 0;
        float averageSpeed = 0;
        try {
            Set<String> taskIds = calculatorMap.keySet();

            for (Iterator<String> iterator = taskIds.iterator(); iterator.hasNext(); ) {
                String taskId = iterator.next();
                TransferSpeedCalculator calculator = calculatorMap.get(taskId);
                if (calculator.isRunning()) {
                    calculator.syncWithFile();
                    averageSpeed += calculator.getSpeed();
                    EventBus.getDefault().post(new FileInformationEvent(taskMap.get(taskId), false));
                    AppLog.log("ProgressManager", "timer---task event progress: " + taskMap.get(taskId).progressPercent);
                }
                transferredBytes += calculator.getTotalBytes();
                costTime += calculator.getElapsedTime();
                if (totalCalculator != null) {
                    totalCalculator.updateBytes(transferredBytes);
                }
            }
            EventBus.getDefault().post(ProgressManagerEvent.createProgressUpdateEvent(countUnfinished(), averageSpeed, totalCalculator != null ? totalCalculator.getTotalBytes() : 0));
            AppLog.log("ProgressManager", "timer---task total progress: " + averageSpeed);
        } catch (Exception e) {
            Log.e("ProgressManager", "timer---updateProgress exception", e);
        }
    }

    /**
     * Nulls the field so startTimer can create a fresh Timer for tasks added later; a cancelled
     * Timer cannot be rescheduled.
     */
    private void cancelTimer() {
        if (timer != null) {
            AppLog.log("ProgressManager", "timer------cancel:" + System.identityHashCode(timer));
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Feeds the sum of task totals into the aggregate calculator, and pauses it when no task
     * calculator is running, so idle gaps between tasks do not count toward batch time.
     */
    private void updateTotalCalculator() {
        long bytes = 0;
        boolean isAllPaused = true;
        for (TransferSpeedCalculator calculator : calculatorMap.values()) {
            isAllPaused = calculator.isRunning() ? false : isAllPaused;
            bytes += calculator.getTotalBytes();
        }
        if (totalCalculator != null) {
            totalCalculator.updateBytes(bytes);
        }
        if (isAllPaused) {
            if (totalCalculator != null) {
                totalCalculator.pause();
            }
            AppLog.log("ProgressManager", "totalCaculator pause");
        }
    }

    /**
     * Matches peer IP, file path and exact status together; returns null when no task matches all
     * three.
     */
    public FileInformation findTask(String ip, String url, int status) {
        for (String key : taskMap.keySet()) {
            FileInformation information = taskMap.get(key);
            AppLog.log("ProgressManager", "ip: " + information.peerIp + " fileurl: " + information.filePath + " status: " + information.getStatus());
            if (TextUtils.equals(ip, information.peerIp) && TextUtils.equals(url, information.filePath) && information.getStatus() == status)
                return information;
        }
        return null;

    }

    /**
     * Only download tasks (taskType 0) are added to this queue, by addTasks.
     */
    public LinkedBlockingQueue<FileInformation> getTaskQueue() {
        return taskQueue;
    }

    /**
     * endTime is set again here after setStatus already stamped it. stopTask still runs for an
     * unknown id, which then only refreshes totals and posts an event.
     */
    public void failTask(String taskId, int errorCode) {
        FileInformation m = taskMap.get(taskId);
        if (m != null) {
            m.updateStatus(3);
            m.errorCode = errorCode;
            m.endTime = System.currentTimeMillis();
        }
        stopTask(taskId);
    }

    /**
     * Unknown ids are ignored. Reaching totalSize has already set state 2 inside addTransferred;
     * stopTask then finalizes the calculators and may end the batch.
     */
    public void addTransferredBytes(String taskId, long bytesCount) {
        FileInformation m = taskMap.get(taskId);
        if (m != null) {
            m.addTransferred(bytesCount);
            if (m.transferredBytes >= m.totalSize) {
                stopTask(taskId);
            }
        }
    }

    /**
     * Persists the whole record through FileInformationProvider, not just the hash; unknown ids
     * are ignored.
     */
    public void updateMd5(String taskId, String md5) {
        AppLog.log("ProgressManager", "md5 is " + md5);
        FileInformation fi = taskMap.get(taskId);
        if (fi != null) {
            AppLog.log("ProgressManager", "update info is " + fi);
            fi.md5 = md5;
            AppLog.log("ProgressManager", "info id is " + fi.infoId);
            FileInformationProvider.getInstance().save(fi);
        }
    }

    public synchronized void addTasks(FileInformation... fis) {
        if (taskMap.size() == 0) {
            // 5000 ms window over 200 ms samples gives 25 slots.
            totalCalculator = new TransferSpeedCalculator(5000, 200, null);
        }
        for (FileInformation fi : fis) {
            // A task without an id gets "iOS" plus the hex MD5 of remotePath, deviceId and the
            // current time; if the digest throws, the id is left unset.
            if (fi.taskId == null) {
                try {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    String input = fi.remotePath + fi.deviceId + System.currentTimeMillis();
                    byte[] msgDigest = md5.digest(input.getBytes());
                    BigInteger bi = new BigInteger(1, msgDigest);
                    fi.taskId="iOS"+bi.toString(16);
                } catch (Exception e) {
                }
            }
            // A repeated taskId replaces the earlier task and calculator in both maps, yet a
            // download still enters taskQueue again and pendingCount counts it again.
            taskMap.put(fi.taskId, fi);
            assignCategory(fi);
            if (fi.taskType == 0) {
                taskQueue.add(fi);
            }
            calculatorMap.put(fi.taskId, new TransferSpeedCalculator(5000, 200, fi));
        }
        pendingCount += fis.length;
        startTimer();
        // The friends flag is true only for a one-task batch whose task carries it.
        EventBus.getDefault().post(ProgressManagerEvent.createTaskAddedEvent(countUnfinished(),fis.length==1&&fis[0].isFriendsAppDownload));
        PhoneStateHelper.refresh();
    }

    public boolean hasTask(String taskId) {
        return taskMap.containsKey(taskId);
    }

    /**
     * Moves the task into its running state and starts its own calculator and the aggregate one;
     * starting an already running calculator keeps its start time.
     */
    public synchronized void startTask(String taskId) {
        FileInformation m = taskMap.get(taskId);
        if (m != null) {
            m.startTask();
            calculatorMap.get(taskId).start();
            if (totalCalculator != null) {
                totalCalculator.start();
            }
            AppLog.log("ProgressManager", "totalCaculator start");
        }
    }

    /**
     * The new size changes both the completion check in addTransferred and the computed percent.
     */
    public void setFileSize(String taskId, long size) {
        FileInformation m = taskMap.get(taskId);
        if (m != null) {
            m.totalSize = size;
        }
    }

    public void setFileUrl(String taskId,String fileUrl){

        FileInformation m = taskMap.get(taskId);
        if (m != null) {
            m.filePath = fileUrl;
        }

    }

    /**
     * Idle tasks (state 0) count as unfinished, so a batch stays open until each task is done or
     * failed.
     */
    public int countUnfinished() {
        int result = 0;
        for (FileInformation info : taskMap.values()) {
            if (info.getStatus() != 2 && info.getStatus() != 3)
                result++;
        }
        return result;
    }

    public void finishTask(String taskId) {
        FileInformation m = taskMap.get(taskId);
        if (m != null) {
            m.updateStatus(2);
            m.endTime = System.currentTimeMillis();
        }
        stopTask(taskId);
    }
}
