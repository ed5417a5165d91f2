/*
 * Provides one process-wide executor that runs submitted tasks one at a time on a single named
 * worker thread, in the order they were queued; callers reach it through instance().
 */
package com.syvitia.sdk.eventcollection.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EventCollectionExcutor {
    private final static int CORE_POOL_SIZE = 1;
    private final static int MAXIMUM_POOL_SIZE = 1;
    private final static int KEEP_ALIVE = 1;

    /**
     * Its capacity is Integer.MAX_VALUE, so tasks wait behind the single worker instead of being
     * rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // The counter starts at 1, so the first worker is named "EC_Work_Thread #1"; higher
            // numbers appear only if the pool creates a replacement thread.
            return new Thread(r, "EC_Work_Thread #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * A single-threaded {@link Executor} that runs tasks one after another.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * 暴露到外部获得排队执行队列
     */
    public static Executor instance() {
        return THREAD_POOL_EXECUTOR;
    }
}
