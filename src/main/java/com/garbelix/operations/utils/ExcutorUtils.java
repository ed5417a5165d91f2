/*
 * Shared background executors. execute and instanceExecutor use a pool with one core thread, a
 * maximum of two and a queue of 128. instanceExecutorService returns a separate single-thread pool
 * that runs its tasks one at a time in submission order.
 */
package com.garbelix.operations.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExcutorUtils {

  /**
   * A ThreadPoolExecutor starts its second thread only once the 128-slot queue is full, so tasks
   * normally run one after another on a single thread.
   */
  private static final int CORE_POOL_SIZE = 1;
  private static final int MAXIMUM_POOL_SIZE = 2;
  /**
   * Idle time in seconds before a thread above the core size exits.
   */
  private static final int KEEP_ALIVE = 1;


  /**
   * When the queue is full and both threads are busy, DiscardOldestPolicy silently drops the
   * oldest queued task to make room for the new one.
   */
  private static final BlockingQueue<Runnable> sPoolWorkQueue =
      new LinkedBlockingQueue<Runnable>(128);

  private static final ThreadFactory sThreadFactory = new ThreadFactory() {
    public final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      return new Thread(r, "OPS Thread #" + threadNumber.getAndIncrement());
    }
  };
  private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;
  private static ExecutorService sFixedThreadPool;

  static {
    THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
        KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
        new ThreadPoolExecutor.DiscardOldestPolicy());

    sFixedThreadPool = Executors.newFixedThreadPool(1);
  }

  public static void execute(Runnable runnable) {
    instanceExecutor().execute(runnable);
  }

  public static Executor instanceExecutor() {
    return THREAD_POOL_EXECUTOR;
  }

  public static ExecutorService instanceExecutorService() {
    return sFixedThreadPool;
  }
}
