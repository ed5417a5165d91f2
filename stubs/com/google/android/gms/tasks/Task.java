/*
 * Stand-in for play-services-tasks' Task (Google's repository only). Only the members this
 * project calls. A Task here is made complete (Tasks.forResult / Tasks.forException) and hands
 * its outcome to each listener added, on the main thread as the library does.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    /**
     * Always true here, since every Task is made already complete; a library Task can still be
     * pending.
     */
    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public Exception getException() {
        return mException;
    }

    public TResult getResult() {
        if (mException != null) {
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (mException != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mException);
                }
            });
        }
        return this;
    }
}
