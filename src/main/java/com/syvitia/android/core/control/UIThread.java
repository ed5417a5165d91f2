/*
 * Gives RxJava a Scheduler whose work is posted to a Handler on the main looper, so callbacks run
 * on the Android main thread in posting order.
 */
package com.syvitia.android.core.control;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * 主线程, 请求结果在这里回调
 */
public class UIThread {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each call builds a new Scheduler, but all of them post through the same handler.
     */
    public Scheduler getScheduler() {
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}
