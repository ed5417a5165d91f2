/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, served from Getui's own
 * repository, not Maven Central). Only the members this project calls: it starts and stops the
 * app's push service and remembers which intent service receives the push callbacks. No Getui
 * server is reachable here, so no client id or message ever arrives.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> mPushServiceClass = PushService.class;
    private Class<?> mIntentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialize(context, PushService.class);
    }

    public <T extends android.app.Service> void initialize(Context context, Class<T> pushService) {
        mPushServiceClass = pushService;
        context.startService(new Intent(context, pushService));
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> intentService) {
        // The SDK delivers its callbacks to this service, but this stub only stores the class.
        mIntentServiceClass = intentService;
    }

    public void stopService(Context context) {
        context.stopService(new Intent(context, mPushServiceClass));
    }
}
