package cn.bralaro.core.progress;

/** The state of a TransferSpeedCalculator. */
public enum TransferState {
    start, pause, stop
}
