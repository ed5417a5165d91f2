/*
 * Subscribes an Observable on the injected background executor and delivers its events to the
 * subscriber through the UI thread's scheduler.
 */
package com.syvitia.android.core.control;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 在后台线程执行请求, 在主线程回调结果
 */
public class Runner {
    private final ThreadExecutor threadExecutor;
    private final UIThread uiThread;

    public Runner(ThreadExecutor threadExecutor, UIThread uiThread) {
        this.threadExecutor = threadExecutor;
        this.uiThread = uiThread;
    }

    /**
     * subscribeOn moves the subscription and the source's work onto threadExecutor, while
     * observeOn hops onNext, onError and onCompleted to the main looper; unsubscribing the
     * returned Subscription stops delivery.
     */
    public <T> Subscription execute(Observable<T> observable, Subscriber<? super T> subscriber) {
        return observable.subscribeOn(Schedulers.from(threadExecutor))
                .observeOn(uiThread.getScheduler())
                .subscribe(subscriber);
    }
}
