/*
 * Provides one process-wide thread pool for request work, sized from the CPU count.
 */
package com.syvitia.sdk.service.request;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IGGExcutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 processors there are 5 core threads and at most 9 threads; threads beyond
     * the core count stop after 1 second idle.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 1;
    /**
     * Holds at most 128 waiting tasks. ThreadPoolExecutor adds threads beyond the core size only
     * once this queue is full, and when all threads are busy and the queue is full it rejects new
     * tasks, by default with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(128);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            // Names threads with a counter that starts at 1, giving "AsyncTask #1", "AsyncTask #2"
            // and so on.
            return new Thread(runnable, "AsyncTask #" + threadCount.getAndIncrement());
        }
    };

    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY);

    /**
     * Get global executor for this request
     *
     * @return the shared thread pool executor
     */
    public static Executor instanceExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

}
