/*
 * Holds one process-wide thread pool, created when the class loads, and hands it out through
 * instance() so all callers share the same workers.
 */
package com.garbelix.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * sdk线程池
 */
public class SDKExcutor{
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Sizes follow the processor count: with 4 processors the pool keeps 5 core threads and allows
     * at most 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * ThreadPoolExecutor only starts threads beyond the core size once this queue is full, which
     * takes Integer.MAX_VALUE waiting tasks, so new work is queued instead.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Atomic so names stay unique when threads are made concurrently: AsyncTask #1, #2 and so
        // on.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static Executor instance() {
        return THREAD_POOL_EXECUTOR;
    }
}
