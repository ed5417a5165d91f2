/*
 * Runs SDK work off the calling thread and posts runnables to the main thread through a
 * replaceable static strategy. Every SDKTask instance delegates to the same static strategy, so
 * setStrategy changes behaviour for all of them. The default strategy keeps two thread pools: one
 * with an effectively unbounded queue for long tasks and one with a ten-slot queue for frequent
 * short tasks. Both run the task on a pool thread and report the result, or an error code, to the
 * listener on that same thread.
 */
package com.garbelix.util;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.error.GPCException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SDKTask {
    private static final String TAG = "SDKTask";
    /**
     * Shared by all instances; replaced only by a non-null argument to setStrategy.
     */
    private static ISDKTaskExecutorStrategy sStrategy = new DefaultExecutorStrategy();

    public interface SDKTaskResultListener<R>{
        void onResult(GPCException e, R r);
    }
    public interface SDKTaskRunnable<R>{
        R run() throws Exception;
    }
    public interface ISDKTaskExecutorStrategy{
        /**
         * new Thread
         * @param runnable task
         * @param listener result listener
         * @param <R> return type
         */
        <R> void  excuteForFrequently(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> listener);

        /**
         * new Thread
         * @param runnable task
         * @param listener result listener
         * @param <R> return type
         */
        <R> void  excuteForTimeConsuming(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> listener);

        /**
         * main looper thread
         * @param runnable
         */
        void excuteInMainLooper(Runnable runnable);
    }
    public static void setStrategy(ISDKTaskExecutorStrategy strategy){
        if(strategy != null){
            LogUtils.d(TAG, "setStrategy:" + strategy.getClass().getSimpleName());
            sStrategy = strategy;
        }
    }

    public static class DefaultExecutorStrategy implements ISDKTaskExecutorStrategy {
        public static final String ERROR_CODE_TASK_EXCEPTION = "10001";//task exception
        public static final String ERROR_CODE_EXECUTE_REJECTED = "10002";//execute exception

        public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        /**
         * Pool sizes scale with the processor count: on 4 CPUs the core size is 5 and the maximum
         * is 9.
         */
        public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
        public static final int MIN_THREADS = 1;

        public static Handler mainHandler;

        /**
         * With a queue this large it never fills, so ThreadPoolExecutor never grows the long-task
         * pool past its core size.
         */
        public static final BlockingQueue<Runnable> timeConsumingQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
        /**
         * Extra threads up to the maximum start only once these 10 slots fill. On 4 CPUs, 5
         * running, 10 queued and 4 extra threads hold 19 tasks, and the next one makes
         * DiscardOldestPolicy drop the oldest queued task.
         */
        public static final BlockingQueue<Runnable> frequentlyQueue = new LinkedBlockingQueue<>(10);

        public static final ThreadFactory timeConsumingThreadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                LogUtils.d(TAG, "TimeConsumingTask newThread");
                return new Thread(r, "TimeConsumingTask #" + threadNumber.getAndIncrement());
            }
        };
        public static final ThreadFactory frequentlyThreadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                LogUtils.d(TAG, "FrequentlyTask newThread");
                return new Thread(r, "FrequentlyTask #" + threadNumber.getAndIncrement());
            }
        };

        /**
         * Idle threads beyond the core size end after 1 second. A task discarded by
         * DiscardOldestPolicy never runs, so its listener is never called.
         */
        public final static Executor timeConsumingExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, timeConsumingQueue, timeConsumingThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());//time consuming
        /**
         * This pool is an instance field, unlike the static long-task pool, so each
         * DefaultExecutorStrategy object owns its own frequent-task pool.
         */
        public final Executor frequentlyExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, frequentlyQueue, frequentlyThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());//frequently calling
        static {
            // The main-thread Handler is created once, when the class loads.
            Looper mainLooper = Looper.getMainLooper();
            mainHandler = new Handler(mainLooper);
        }

        @Override
        public <R> void excuteForFrequently(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> listener) {
            executeTask(frequentlyExecutor, runnable, listener);
        }

        @Override
        public <R> void excuteForTimeConsuming(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> listener) {
            executeTask(timeConsumingExecutor, runnable, listener);
        }

        /**
         * A normal return gives the listener noneException with the result; any exception from the
         * task gives the task-exception code with a null result. Both calls happen on the pool
         * thread, not the main thread.
         */
        public final <R> void executeTask(Executor executor, SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> listener){
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            R result = runnable.run();
                            if(listener != null){
                                listener.onResult(GPCException.noneException(), result);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            if(listener != null){
                                listener.onResult(GPCException.exception(ERROR_CODE_TASK_EXCEPTION), null);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Runs on the caller's thread when handing the task to the executor throws, and
                // reports the rejected code with a null result.
                LogUtils.e(TAG, "", e);
                if(listener != null){
                    listener.onResult(GPCException.exception(ERROR_CODE_EXECUTE_REJECTED), null);
                }
            }
        }

        @Override
        public void excuteInMainLooper(Runnable runnable){
            // Posting queues the runnable, so it runs later on the main thread even when called
            // from that thread.
            mainHandler.post(runnable);
        }

    }
    public <R> void excuteForFrequently(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> listener){
        sStrategy.excuteForFrequently(runnable, listener);
    }
    public <R> void excuteForTimeConsuming(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> listener){
        sStrategy.excuteForTimeConsuming(runnable, listener);
    }

    public void excuteInMainLooper(Runnable runnable){
        sStrategy.excuteInMainLooper(runnable);
    }

}
