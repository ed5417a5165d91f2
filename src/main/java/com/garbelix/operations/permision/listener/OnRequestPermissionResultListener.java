package com.garbelix.operations.permision.listener;

/**
 * Called once per request. A false result does not tell whether the refusal is permanent.
 */
public interface OnRequestPermissionResultListener {

    /**
     * Called once per request with whether the permission is granted now.
     */
    void onRequestPermissionResult(boolean granted);
}
