/*
 * Stores the context passed to onPreInit so other code can read it through getContext; every other
 * lifecycle callback does nothing.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * Holds the context the SDK was initialized with.
 */
public class ContextModule implements Module {

    private Context context;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        this.context = context;
    }

    /**
     * Returns null until onPreInit or setContext has run.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Overwrites whatever onPreInit stored, and a later onPreInit overwrites this value in turn.
     */
    public void setContext(Context context) {
        this.context = context;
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
