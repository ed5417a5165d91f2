/*
 * Tracks a single flag: false from pre-init, true once onInitFinish runs, and false again after
 * destroy. The flag is volatile, so readers on other threads see the latest write.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * Tells whether the modules have finished initializing; reset by destroy.
 */
public class InitializationStatusModule implements Module {

    private volatile boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // Resetting here means a re-initialization reports not-initialized until its own
        // onInitFinish arrives.
        initialized = false;
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
        // This is the only place that sets the flag to true.
        initialized = true;
    }

    @Override
    public void onDestroy() {
        initialized = false;
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onUserIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }
}
