/*
 * Stand-in for play-services-tasks' OnCompleteListener (Google's repository only).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
