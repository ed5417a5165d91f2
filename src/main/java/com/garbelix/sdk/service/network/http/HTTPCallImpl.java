/*
 * Wraps an HTTPTask as a call: enqueue runs it on the NetworkExcutor pool and posts the outcome to
 * a Handler, while execute runs it on the calling thread and throws its exception. The Handler is
 * bound when the call is created, to that thread's looper or else the main looper, so callbacks
 * land on that thread.
 */
package com.garbelix.sdk.service.network.http;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.util.LogUtils;

import java.util.concurrent.FutureTask;

/**
 * 应用层请求对象
 */
public class HTTPCallImpl implements HTTPCall {

    public static final String TAG = "HTTPCallImpl";

    private HTTPTask task;
    private Handler handler;

    /**
     * Null until enqueue; cancel before enqueue is therefore a no-op that reports true.
     */
    private FutureTask futureTask;

    HTTPCallImpl(HTTPTask task) {
        this.task = task;
        if (Looper.myLooper() != null) {
            handler = new Handler(Looper.myLooper());
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Cancel the request.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling before a pool thread picks the task up means it never runs and no callback is
        // posted; once running, cancel only interrupts the thread when asked, and the runnable
        // does not check for cancellation before posting.
        if (futureTask == null) {
            return true;
        }
        LogUtils.d(TAG, "task cancel,mayInterruptIfRunning:" + mayInterruptIfRunning);
        LogUtils.d(TAG, "HTTPCallImpl:" + this.hashCode() + ", cancel futureTask:" + futureTask.hashCode());
        return futureTask.cancel(mayInterruptIfRunning);
    }

    /**
     * Enqueue the request.
     *
     * @param callback -The request's callback.
     */
    @Override
    public void enqueue(final HTTPCallback callback) {
        LogUtils.d(TAG, "task enqueue");
        // Runs the whole request, including any retry, on the pool thread, then hands the state to
        // the Handler thread.
        futureTask = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                task.run();
                HTTPClientImpl.RequestState state = task.getResult();
                TaskEndRunnable runnable = new TaskEndRunnable(state, callback);
                handler.post(runnable);
            }
        }, null);

        LogUtils.d(TAG, "HTTPCallImpl:" + this.hashCode() + ", futureTask:" + futureTask.hashCode());

        NetworkExcutor.instance().execute(futureTask);
    }

    @Override
    public HTTPResponse execute() throws HTTPException {
        LogUtils.d(TAG, "task execute");
        task.run();
        HTTPClientImpl.RequestState state = task.getResult();
        if (state.exception != null) {
            throw state.exception;
        }
        return state.response;
    }

    /**
     * Picks the callback from the state: runtime failures and any set exception go to
     * onConnectionError, otherwise onResponse; a null callback is allowed and drops the result.
     */
    public static class TaskEndRunnable implements Runnable {
        HTTPClientImpl.RequestState result;
        HTTPCallback callback;

        TaskEndRunnable(HTTPClientImpl.RequestState result, HTTPCallback callback) {
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run() {

            if (result.runtimeFailed) {
                LogUtils.e(TAG, "Runtime exception in network thread!!!");
                if (callback != null) {
                    callback.onConnectionError(result.request, result.exception);
                }
                return;
            }

            if (result.exception == null) {
                if (callback != null) {
                    callback.onResponse(result.request, result.response);
                }
            } else {
                if (callback != null) {
                    callback.onConnectionError(result.request, result.exception);
                }
            }
        }
    }
}
