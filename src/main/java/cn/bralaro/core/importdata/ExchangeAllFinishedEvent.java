package cn.bralaro.core.importdata;

/**
 * Posted once when an ExchangeThread run ends; stopped tells a cancelled run from a complete one.
 */
public class ExchangeAllFinishedEvent {
    private final boolean stopped;

    public ExchangeAllFinishedEvent(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isStopped() {
        return stopped;
    }
}
