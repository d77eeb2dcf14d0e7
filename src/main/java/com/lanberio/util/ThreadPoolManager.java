/*
 * Runs background tasks on one process-wide pool of four threads; up to four run at once and
 * further tasks wait in the pool's queue.
 */
package com.lanberio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池。
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
