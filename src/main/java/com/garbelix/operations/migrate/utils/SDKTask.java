/*
 * Runs work off the main thread on one of two shared static thread pools, or posts it to the
 * Android main looper. Callers pass an SDKTaskRunnable and an optional listener; excute wraps the
 * runnable so the listener gets either the result with a no-error GPCException, or null with a
 * code telling a failed task from a failed submission. The listener runs on the worker thread, not
 * the main thread. Because the pools, their queues and the handler are static, every SDKTask
 * instance shares them.
 */
package com.garbelix.operations.migrate.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garbelix.sdk.error.GPCException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SDKTask {

    public static final String ERROR_TASK = "10001";
    public static final String ERROR_EXECUTOR = "10002";

    private static final String TAG = "SDKTask";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    //Set thread pool parameters
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * A ThreadPoolExecutor adds threads above core size only when its queue is full, and this
     * queue is effectively unbounded, so the time-consuming pool stays at core size.
     */
    private static final BlockingQueue<Runnable> sSinglePoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);
    /**
     * Bounded to 128 waiting tasks, so the frequent pool can grow to its maximum once this fills.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    protected static Handler sMainHandler = new Handler(Looper.getMainLooper());


    /**
     * Thread pool factory to create threads
     */
    private static final ThreadFactory sSinglePoolThreadFactory = new ThreadFactory() {

        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Log.d(TAG, "TimeConsumingTask newThread");
            return new Thread(runnable, "TimeConsumingTask #" + threadNumber.getAndIncrement());
        }
    };
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {

        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Log.d(TAG, "FrequentlyTask newThread");
            return new Thread(runnable, "FrequentlyTask #" + threadNumber.getAndIncrement());
        }
    };


    /**
     * This executor, its queue and its thread factory are shared by all instances.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * With DiscardOldestPolicy, a rejected submission drops the oldest queued task without an
     * exception, so that task's listener is never called.
     */
    private static final Executor SINGLE_INSTANCE_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            sSinglePoolWorkQueue, sSinglePoolThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * A throwing runnable gives ERROR_TASK and a null result; a throwing execute call gives
     * ERROR_EXECUTOR; a null listener is allowed and simply not called.
     */
    private <R> void excute(Executor executor, SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> resultListener) {
        try {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        R result = runnable.run();
                        if (null != resultListener) {
                            resultListener.onResult(GPCException.noneException(), result);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        if (null != resultListener) {
                            resultListener.onResult(GPCException.exception(ERROR_TASK), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "", e);
            if (null != resultListener) {
                resultListener.onResult(GPCException.exception(ERROR_EXECUTOR), null);
            }
        }
    }

    public <R> void excuteForFrequently(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> resultListener) {
        excute(THREAD_POOL_EXECUTOR, runnable, resultListener);
    }

    public <R> void excuteForTimeConsuming(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> resultListener) {
        excute(SINGLE_INSTANCE_EXECUTOR, runnable, resultListener);
    }

    /**
     * The runnable runs later on the main thread through the shared handler, with no result or
     * error callback.
     */
    public void excuteInMainLooper(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public interface SDKTaskRunnable<R> {
        R run() throws Exception;
    }

    public interface SDKTaskResultListener<R> {
        void onResult(GPCException e, R responce);
    }
}
