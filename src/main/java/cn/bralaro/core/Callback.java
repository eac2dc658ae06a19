package cn.bralaro.core;

/**
 * Runs the server's work, one task per accepted connection (see HttpServerBase.setTaskExecutor).
 */
public interface Callback {
    void execute(Runnable command);
}
