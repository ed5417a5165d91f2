/*
 * Stand-in for play-services-tasks' OnFailureListener (Google's repository only).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
