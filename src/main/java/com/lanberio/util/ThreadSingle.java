/*
 * Runs tasks on one process-wide worker thread, one after another in the order execute is called,
 * so no two of them ever overlap.
 */
package com.lanberio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程执行器：任务按提交顺序逐个执行。
 */
public class ThreadSingle {
    private static final ThreadSingle INSTANCE = new ThreadSingle();
    private final ExecutorService single = Executors.newSingleThreadExecutor();

    public static ThreadSingle getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        single.execute(runnable);
    }
}
