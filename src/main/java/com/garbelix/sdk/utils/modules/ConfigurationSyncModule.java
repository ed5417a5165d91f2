package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;

/**
 * Keeps the shared configuration in step with the one the modules were initialized with: a
 * different instance handed to pre-init is copied into the shared one.
 */
public class ConfigurationSyncModule implements Module {

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // When a different configuration is passed, this must not be null, because it is copied
        // into.
        GPCConfiguration shared = GPCConfigurationManager.sharedInstance().configuration();
        // Skipped when null or already the shared object, since copying an object into itself
        // changes nothing.
        if (configuration != null && configuration != shared) {
            shared.copyFrom(configuration);
        }
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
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
