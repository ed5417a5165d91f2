/*
 * Subclasses the GeTui SDK's PushService to give the app its own service class. Each lifecycle
 * method defers to the SDK's implementation and adds a debug log, and the results of
 * onStartCommand and onBind are passed through unchanged.
 */
package com.syvitia.sdk.push.getui;

import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.PushService;
import com.syvitia.util.LogUtils;

public class IGGGeTuiPushService extends PushService {
    private static final String TAG = "GeTuiPushService";

    public IGGGeTuiPushService() {
        LogUtils.d(TAG, "IGGGeTuiPushService");
    }

    @Override
    public void onCreate() {
        // In onCreate, onDestroy and onLowMemory, super runs before the log, so the SDK handles
        // the event first.
        super.onCreate();
        LogUtils.d(TAG, "IGGGeTuiPushService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.d(TAG, "onLowMemory");
    }
}
