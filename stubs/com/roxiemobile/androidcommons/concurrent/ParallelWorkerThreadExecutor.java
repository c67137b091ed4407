// Small working replacement for RoxieMobile androidcommons (no registry serves it): a shared pool
// of worker threads.
package com.roxiemobile.androidcommons.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ParallelWorkerThreadExecutor implements Executor {

    private static final ParallelWorkerThreadExecutor SHARED = new ParallelWorkerThreadExecutor();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ParallelWorkerThread");
        thread.setDaemon(true);
        return thread;
    });

    public static ParallelWorkerThreadExecutor shared() {
        return SHARED;
    }

    @Override
    public void execute(Runnable command) {
        mExecutor.execute(command);
    }
}
