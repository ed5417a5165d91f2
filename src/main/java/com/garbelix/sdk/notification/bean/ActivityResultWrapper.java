/*
 * Keeps the three onActivityResult arguments in final fields so they travel as one object. The
 * Intent may be null, since Android passes null when a result carries no data.
 */
package com.garbelix.sdk.notification.bean;

import android.content.Intent;

/**
 * An onActivityResult call, passed on with the activity_result_received notification.
 */
public class ActivityResultWrapper {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResultWrapper(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
