/*
 * Stand-in for the Getui push SDK's PushService (com.igexin.sdk; Getui's own repository, not
 * Maven Central): the service that keeps the push connection. No Getui server is reachable
 * here, so it holds no connection and offers no binding.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
