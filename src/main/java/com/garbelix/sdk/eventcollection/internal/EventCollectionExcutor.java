package com.garbelix.sdk.eventcollection.internal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every event-collection task runs on one worker thread, so tasks run one at a time in submission
 * order.
 */
public class EventCollectionExcutor {

    /**
     * Returns the shared single-thread {@link Executor} for event collection work.
     */
    public static Executor instance() {
        return THREAD_POOL_EXECUTOR;
    }

    /**
     * Capacity is Integer.MAX_VALUE, so in practice submissions are queued rather than rejected
     * and DiscardOldestPolicy almost never fires.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Thread names count up from 1 ("EC_Work_Thread #1", "#2", ...). A new number appears
            // only when the pool replaces its worker.
            return new Thread(r, "EC_Work_Thread #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * We want to at most keep one thread around.
     */
    private static final int CORE_POOL_SIZE = 1;
    /**
     * We want at most one thread
     */
    private static final int MAXIMUM_POOL_SIZE = 1;
    /**
     * Sets the amount of time an idle thread waits before terminating
     */
    private static final int KEEP_ALIVE = 1;
    /**
     * Single-thread pool; discards the oldest queued task when a task is rejected.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

}
