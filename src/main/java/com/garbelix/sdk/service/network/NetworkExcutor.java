/*
 * Holds one process-wide ThreadPoolExecutor shared by asynchronous HTTP calls, sized from the CPU
 * count. With 4 CPUs: 5 core threads, up to 9 in all, idle extras retiring after 1 second.
 */
package com.garbelix.sdk.service.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络访问中的线程池
 */
public class NetworkExcutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * Bounded at 128: threads beyond the core size start only when this queue is full, and once
     * the maximum threads are busy and 128 tasks wait, execute throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * A {@link ThreadFactory} that counts threads for the debugging name.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Numbers start at 1 and only grow, so names stay unique in the process.
            return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };


    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    private static final Executor THREAD_POOL_EXECUTOR;


    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    public static Executor instance() {
        return THREAD_POOL_EXECUTOR;
    }

}
