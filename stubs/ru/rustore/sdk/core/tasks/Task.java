/*
 * Stand-in for the Task of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central): the
 * result of an asynchronous call, handed to its listeners on the main thread.
 */
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {

    private final T mResult;
    private final Throwable mError;

    private Task(T result, Throwable error) {
        mResult = result;
        mError = error;
    }

    public static <T> Task<T> success(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failure(Throwable error) {
        return new Task<>(null, error);
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
        if (mError == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        if (mError != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mError);
                }
            });
        }
        return this;
    }
}
