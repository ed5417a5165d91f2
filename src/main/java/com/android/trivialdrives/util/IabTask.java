/*
 * Runs caller-supplied work on one of two shared thread pools and hands a status code and result
 * to a listener. Both public entry points funnel into excute and differ only in which pool they
 * use.
 */
package com.android.trivialdrives.util;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IabTask {
	
	private static final String TAG = "IabTask";

    public static final String SUCCESS = "00000";
    public static final String ERROR_TASK = "10001";
	public static final String ERROR_EXECUTOR = "10002";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * On a 4-CPU device this gives 5 core and 9 maximum threads. ThreadPoolExecutor adds threads
     * beyond the core count only once the work queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;
    
    private static final BlockingQueue<Runnable> sSinglePoolWorkQueue =
    		new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);
    /**
     * Capacity 10, so once core threads are busy and 10 tasks wait, extra threads start, and past
     * the maximum, submissions are rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
    		new LinkedBlockingQueue<Runnable>(10);
    
    /**
     * Both pools share this factory, so thread numbers come from one counter across them.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    
    /**
     * A static field, so every IabTask shares this one pool, which uses the static queue above.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
    		MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    
    /**
     * Its queue practically never fills, so this pool stays at core size and queues work instead
     * of rejecting it.
     */
    private static final Executor SINGLE_INSTANCE_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
    		MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sSinglePoolWorkQueue, sThreadFactory);

	public <R> void excuteForFrequently(final IabRunnable<R> runnable, final IabTaskResultListener<R> listener) {
		excute(THREAD_POOL_EXECUTOR, runnable, listener);
	}
	
	public <R> void excuteForTimeConsuming(final IabRunnable<R> runnable, final IabTaskResultListener<R> listener) {
		excute(SINGLE_INSTANCE_EXECUTOR, runnable, listener);
	}
	
	// Reports ERROR_TASK if the task throws, ERROR_EXECUTOR if it could not be submitted.
	private <R> void excute(Executor executor, final IabRunnable<R> runnable, final IabTaskResultListener<R> listener) {
		try {
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						// Runs on a pool thread, so the listener is also called there, not on the
						// submitting thread.
						R result = runnable.run();
						listener.onResult(SUCCESS, result);
					} catch(Exception e) {
						Log.e(TAG, "", e);
						listener.onResult(ERROR_TASK, null);
					} 
					
				}				
			});
		} catch (Exception e) {
			Log.e(TAG, "", e);
			// Reached on the submitting thread, for example when the bounded pool rejects a task.
			listener.onResult(ERROR_EXECUTOR, null);
		}
		
	}
	
	
	
	public static interface IabTaskResultListener<R> {

		public void onResult (String code, R result);
		
	}
	
	public interface IabRunnable<R> {
		
		public R run() throws Exception ;
		
	}

}
