/*
 * Runs each command given to this Callback on a fixed pool of ten threads, created once in the
 * constructor, and keeps a reference to the owning server.
 */
package cn.bralaro.core.phone.registry;

import cn.bralaro.core.Callback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class CallbackExecutor implements Callback {

    ExecutorService executor;
    final PhoneHttpServer owner;

    CallbackExecutor(PhoneHttpServer owner) {
        this.owner = owner;
        this.executor = Executors.newFixedThreadPool(10);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
