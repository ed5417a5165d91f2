/*
 * Module whose lifecycle and id-change hooks are all empty, so registering it adds no setup, no
 * teardown and no reaction to game, user or session id changes.
 */
package com.garbelix.sdk.utils.modules.urlsph;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.Module;

/**
 * Registered for URL generation; the hosts themselves come from LocalConfigManager.
 */
public class URLGeneratorModule implements Module {

    /**
     * The context and configuration are ignored and no state is kept.
     */
    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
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
