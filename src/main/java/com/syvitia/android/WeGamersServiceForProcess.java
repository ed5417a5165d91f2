/*
 * Reuses all of WeGamersService's behaviour under a separate service class. Its two start
 * overloads mirror the parent's but pass this class, so the intent targets this service.
 */
package com.syvitia.android;

import android.content.Context;

import com.syvitia.android.core.model.WeGamersSDKParams;

/**
 * 在独立的WeGamers进程中运行的WeGamersService
 */
public class WeGamersServiceForProcess extends WeGamersService {

    /**
     * Without params, the service relies on params saved by an earlier start.
     */
    public static void start(Context context, IntentServiceConnection connection, String action) {
        start(context, WeGamersServiceForProcess.class, connection, null, action);
    }

    public static void start(Context context, IntentServiceConnection connection, WeGamersSDKParams params, String action) {
        start(context, WeGamersServiceForProcess.class, connection, params, action);
    }
}
