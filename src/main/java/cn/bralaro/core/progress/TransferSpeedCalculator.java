/*
 * Estimates transfer speed from a sliding window of byte samples and tracks total bytes and active
 * time, either for one FileInformation or, when given null, for a whole batch. Callers pass
 * cumulative byte counts through updateBytes or syncWithFile at a fixed interval, and each call
 * adds the difference as one sample. start, pause and stop move it through TransferState and fold
 * running spans into accumulatedTime, which getElapsedTime and getAverageSpeed read. When bound to
 * a file it writes speed and progressPercent back to it.
 */
package cn.bralaro.core.progress;

import cn.bralaro.core.log.AppLog;

public class TransferSpeedCalculator {
    private int windowSize = 16; //滑动窗口宽度
    private int interval;
    private int windowHead = 0;
    private int windowTail = 0;
    private int sampleCount = 0;
    private float windowSum = 0;
    private long totalBytes = 0;
    private long startTime = 0;
    private float speed;
    private float[] window;
    private TransferState state = TransferState.stop;
    private long lastTotalBytes = 0;
    private long accumulatedTime = 0;
    private FileInformation fileInfo;

    /**
     * The slot count is width divided by interval, e.g. 5000 / 200 gives 25 slots, five seconds of
     * 200 ms samples.
     */
    public TransferSpeedCalculator(int windowWidthMills, int sampleIntervalMills, FileInformation fileInfo) {
        windowSize = windowWidthMills / sampleIntervalMills;
        window = new float[windowSize];
        this.interval = sampleIntervalMills;
        this.fileInfo = fileInfo;
    }

    /**
     * Ring buffer: until full, sampleCount grows; once full, the oldest slot at windowHead is
     * subtracted before the tail overwrites it.
     */
    private synchronized void addSample(long bytesAdded) {
        if (isWindowFull()) {
            windowSum -= window[windowHead];
            windowHead = (windowHead + 1) % windowSize;
        } else {
            sampleCount++;
        }
        window[windowTail] = bytesAdded;
        windowSum += bytesAdded;
        totalBytes += bytesAdded;
        windowTail = (windowTail + 1) % windowSize;
        // Uses the nominal interval, not measured time: three samples of 1000 bytes at 200 ms give
        // 3000 / 600 * 1000 = 5000 bytes per second.
        speed = windowSum / (sampleCount * interval) * 1000;
        if (fileInfo != null) {
            fileInfo.speed = speed;
            fileInfo.progressPercent = fileInfo.transferredBytes * 100.0f / fileInfo.totalSize;
        }
    }

    /**
     * Takes a cumulative byte count. lastTotalBytes holds the previous cumulative count, and the
     * sample is the difference.
     */
    public synchronized void updateBytes(long totalBytes) {
        // E.g. calls with 400 then 1000 add samples of 400 and 600.
        addSample(totalBytes - lastTotalBytes);
        lastTotalBytes = totalBytes;
    }

    public boolean isWindowFull() {
        return sampleCount == windowSize;
    }

    /**
     * Only acts from stop or pause, so a second start keeps the original startTime.
     */
    public void start() {
        if (state == TransferState.stop || state == TransferState.pause) {
            startTime = System.currentTimeMillis();
            state = TransferState.start;
        }
    }

    public boolean isRunning() {
        return state == TransferState.start;
    }

    /**
     * Speed drops to 0 at once, while progressPercent is recomputed from the file's final count.
     */
    public void stop() {
        if (state != TransferState.stop) {
            state = TransferState.stop;
            // Only a running span is added; a pause has already folded its time in.
            accumulatedTime += startTime != 0 ? System.currentTimeMillis() - startTime : 0;
            startTime = 0;
            speed = 0;
            if (fileInfo != null) {
                fileInfo.progressPercent = fileInfo.transferredBytes * 100.0f / fileInfo.totalSize;
                fileInfo.speed = 0;
            }
        }
    }

    /**
     * Folds the running span into accumulatedTime; startTime is cleared so stop adds nothing more.
     */
    public void pause() {
        if (state == TransferState.start) {
            accumulatedTime += System.currentTimeMillis() - startTime;
            startTime = 0;
            state = TransferState.pause;
        }
    }

    public synchronized void syncWithFile() {//此处其实是更新byte，将fileInfo.transferredBytes作为参数传递给updateBytes
        updateBytes(fileInfo.transferredBytes);
    }

    public float getSpeed() {//这里的speed还是上面addSample()里的计算出来的速率的数值
        return speed;
    }

    public float getAverageSpeed() {//elapsedTime算出的是毫秒数，这里按秒数要乘1000
        long elapsedTime = getElapsedTime();
        float averageSpeed = 0;
        if (elapsedTime != 0) {
            AppLog.log("TransferSpeedCalculator", "total:"+totalBytes+" time: "+elapsedTime);
            // E.g. 10,000,000 bytes over 4000 ms gives 2,500,000 bytes per second; zero elapsed
            // time returns 0.
            averageSpeed = totalBytes * 1000.0f / elapsedTime;
        }
        return averageSpeed;
    }

    public long getElapsedTime() {
        // The live span is added only in the start state; paused or stopped calculators report
        // just the accumulated total.
        long t = state != TransferState.stop && state != TransferState.pause ? (System.currentTimeMillis() - startTime) : 0;
        return accumulatedTime + t;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

}
