/*
 * Supplies one shared executor for event-collection work: a ThreadPoolExecutor with exactly one
 * worker and a queue capped at Integer.MAX_VALUE. Tasks therefore run one at a time in submission
 * order.
 */
package com.syvitia.sdk.eventcollection.internal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 事件收集执行器
 */
public class EventCollectionExcutor {
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    /**
     * Core and maximum size are both 1, and core threads do not time out by default, so this
     * keep-alive never retires the worker.
     */
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Names start at #1. A higher number appears only if the pool replaces its worker.
            return new Thread(r, "EC_Work_Thread #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);

    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static Executor instance() {
        return THREAD_POOL_EXECUTOR;
    }
}
