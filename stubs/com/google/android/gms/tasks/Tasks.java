/*
 * Stand-in for play-services-tasks' Tasks (Google's repository only): makes completed Tasks for
 * the other Play services and Firebase stand-ins.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
