package com.garbelix.sdk.utils.modules;

import android.content.Context;
import android.os.SystemClock;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.util.LogUtils;

/**
 * Measures how long the SDK's initialization takes, from pre-init to init finish.
 */
public class TimeConsumingCollectorModule implements Module {
    private static final String TAG = "TimeConsumingCollector";

    private long preInitTime;
    private long initTimeConsuming = -1;

    /**
     * Milliseconds from pre-init to init finish; -1 until init has finished.
     */
    public long getInitTimeConsuming() {
        return initTimeConsuming;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        preInitTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
        initTimeConsuming = SystemClock.elapsedRealtime() - preInitTime;
        LogUtils.i(TAG, "init time consuming(ms):" + initTimeConsuming);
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
