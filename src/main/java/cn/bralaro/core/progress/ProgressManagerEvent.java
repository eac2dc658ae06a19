/*
 * Carries one batch notification that ProgressManager posts on EventBus, tagged by one of four
 * type codes. Each factory fills only the fields its type uses and leaves the rest at zero or
 * false: progress updates carry the unfinished count, a speed and bytes; all-finished carries the
 * task count, elapsed milliseconds, average speed and bytes; task-added carries the unfinished
 * count and the friends flag.
 */
package cn.bralaro.core.progress;

public class ProgressManagerEvent {

    /**
     * Subscribers branch on these byte codes through getType.
     */
    public static final byte TASK_ADDED = 0, ALL_TASK_FINISHED = 1, PROGRESS_UPDATED = 2, TASK_CLEARD = 3;
    private byte type;
    /**
     * Speeds are in bytes per second as produced by TransferSpeedCalculator; ProgressManager fills
     * movingAverageSpeed with a summed instant speed from the timer or with the aggregate average
     * from stopTask.
     */
    private float averageSpeed, movingAverageSpeed;
    private int unfinishedTasks, allTasksCount;
    private boolean isFriendsAppDownload = false;
    /**
     * allTasksTransferedTime is in milliseconds, taken from the aggregate calculator's elapsed
     * time.
     */
    private long allTasksTransferedTime, transferedBytes;

    /**
     * Only the four fields named here are set; unfinishedTasks and movingAverageSpeed stay 0.
     */
    public static ProgressManagerEvent createAllTaskFinishedEvent(int allTasksCount, long allTasksTransferedTime, float averageSpeed, long transferedBytes) {
        ProgressManagerEvent event = new ProgressManagerEvent(ALL_TASK_FINISHED);
        event.allTasksCount = allTasksCount;
        event.allTasksTransferedTime = allTasksTransferedTime;
        event.averageSpeed = averageSpeed;
        event.transferedBytes = transferedBytes;
        return event;
    }

    /**
     * allTasksCount and averageSpeed stay 0 in this event type.
     */
    public static ProgressManagerEvent createProgressUpdateEvent(int unfinishedTasks, float movingAverageSpeed, long transferedBytes) {
        ProgressManagerEvent event = new ProgressManagerEvent(PROGRESS_UPDATED);
        event.unfinishedTasks = unfinishedTasks;
        event.movingAverageSpeed = movingAverageSpeed;
        event.transferedBytes = transferedBytes;
        return event;
    }

    /**
     * Event of type TASK_CLEARD with every counter at 0.
     */
    public static ProgressManagerEvent createTaskClearedEvent() {
        return new ProgressManagerEvent(TASK_CLEARD);
    }

    public static ProgressManagerEvent createTaskAddedEvent(int unfinishedTasks, boolean isFriendsAppDownload) {
        return new ProgressManagerEvent(TASK_ADDED, unfinishedTasks,isFriendsAppDownload);
    }

    private ProgressManagerEvent(byte type) {
        this.type = type;
    }

    /**
     * Note the argument order: moving speed comes before average speed.
     */
    private ProgressManagerEvent(byte type, int unfinishedTasks, int allTasksCount, float movingAverageSpeed, float averageSpeed, long transferedBytes) {
        this.type = type;
        this.movingAverageSpeed = movingAverageSpeed;
        this.averageSpeed = averageSpeed;
        this.transferedBytes = transferedBytes;
        this.unfinishedTasks = unfinishedTasks;
        this.allTasksCount = allTasksCount;
    }

    private ProgressManagerEvent(byte type, int unfinishedTasks,boolean isFriendsAppDownload) {//TASK_ADDED
        this.type = type;
        this.unfinishedTasks = unfinishedTasks;
        this.isFriendsAppDownload = isFriendsAppDownload;
    }

    public boolean isFriendsAppDownload() {
        return isFriendsAppDownload;
    }

    public int getAllTasksCount() {
        return allTasksCount;
    }

    public long getAllTasksTransferedTime() {
        return allTasksTransferedTime;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getMovingAverageSpeed() {
        return movingAverageSpeed;
    }

    public long getTransferedBytes() {
        return transferedBytes;
    }

    public byte getType() {
        return type;
    }

    public int getUnfinishedTasks() {
        return unfinishedTasks;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setMovingAverageSpeed(float movingAverageSpeed) {
        this.movingAverageSpeed = movingAverageSpeed;
    }

    public void setTransferedBytes(long transferedBytes) {
        this.transferedBytes = transferedBytes;
    }
}
