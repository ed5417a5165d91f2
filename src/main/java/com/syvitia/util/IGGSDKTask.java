/*
 * Runs caller work on one of two shared thread pools and reports the outcome to an optional
 * listener. Both pools use CPU count + 1 core threads, twice the CPU count + 1 as maximum and a
 * one-second keep-alive; they differ only in their work queues. A returned value reaches the
 * listener with a none error, a thrown exception gives ERROR_TASK with a null result, and a pool
 * that refuses the task gives ERROR_EXECUTOR. The listener runs on a pool thread in the first two
 * cases and on the calling thread in the last.
 */
package com.syvitia.util;

import com.syvitia.sdk.error.IGGException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IGGSDKTask {
    private static final String TAG = "IGGSDKTask";

    /**
     * ERROR_TASK means the work threw; ERROR_EXECUTOR means it could not be scheduled.
     */
    public static final String ERROR_TASK = "10001";
    public static final String ERROR_EXECUTOR = "10002";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * A queue this large never fills, so ThreadPoolExecutor creates no threads past the core size
     * and extra work waits in line.
     */
    private static final BlockingQueue<Runnable> sSinglePoolWorkQueue = new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);
    /**
     * Only ten tasks can wait here; once full, the pool adds threads up to the maximum, and past
     * that execute rejects. With 4 CPUs that is 5 core threads, 10 queued tasks and 4 extra
     * threads, so the 20th concurrent task is rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * Thread names carry a counter starting at 1 that rises for each thread this pool creates,
     * such as TimeConsumingTask #1.
     */
    private static final ThreadFactory sSinglePoolThreadFactory = new ThreadFactory() {
        private final AtomicInteger timeConsumingThreadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            LogUtils.d(TAG, "TimeConsumingTask newThread");
            return new Thread(r, "TimeConsumingTask #" + timeConsumingThreadCounter.getAndIncrement());
        }
    };

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger frequentThreadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            LogUtils.d(TAG, "FrequentlyTask newThread");
            return new Thread(r, "FrequentlyTask #" + frequentThreadCounter.getAndIncrement());
        }
    };

    private static final Executor SINGLE_INSTANCE_EXECUTOR =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
                    sSinglePoolWorkQueue, sSinglePoolThreadFactory);

    /**
     * All instances share this one pool, which uses the static sPoolWorkQueue.
     */
    private static final Executor THREAD_POOL_EXECUTOR =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
                    sPoolWorkQueue, sThreadFactory);

    public interface IGGSDKTaskResultListener<R> {
        void onResult(IGGException error, R result);
    }

    public interface IGGSDKTaskRunnable<R> {
        R run() throws Exception;
    }

    public <R> void excuteForFrequently(final IGGSDKTaskRunnable<R> runnable, final IGGSDKTaskResultListener<R> listener) {
        excute(THREAD_POOL_EXECUTOR, runnable, listener);
    }

    public <R> void excuteForTimeConsuming(final IGGSDKTaskRunnable<R> runnable, final IGGSDKTaskResultListener<R> listener) {
        excute(SINGLE_INSTANCE_EXECUTOR, runnable, listener);
    }

    /**
     * A null listener is allowed; the work still runs and any error is only logged.
     */
    private <R> void excute(Executor executor, final IGGSDKTaskRunnable<R> runnable, final IGGSDKTaskResultListener<R> listener) {
        try {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        R result = runnable.run();
                        if (listener != null) {
                            listener.onResult(IGGException.noneException(), result);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        if (listener != null) {
                            listener.onResult(IGGException.exception(ERROR_TASK), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached when execute throws, for example a rejection from the bounded pool; the
            // runnable never ran.
            LogUtils.e(TAG, "", e);
            if (listener != null) {
                listener.onResult(IGGException.exception(ERROR_EXECUTOR), null);
            }
        }
    }

}
