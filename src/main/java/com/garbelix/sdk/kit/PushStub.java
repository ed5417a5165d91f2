/*
 * Starts a push client for the logged-in user. onCreate stores the context. onStartUp picks an
 * FCM, GeTui or ADM implementation from the provider's push type and initializes it with the user
 * id, and onDestroy uninitializes it. onCreate must run before onStartUp, because the chosen
 * client is built with the stored context.
 */
package com.garbelix.sdk.kit;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.sdk.push.BasePushNotification;
import com.garbelix.sdk.push.GPCADMPushNotification;
import com.garbelix.sdk.push.GPCFCMPushNotification;
import com.garbelix.sdk.push.getui.GPCGeTuiPushNotification;
import com.garbelix.util.LogUtils;

public class PushStub implements Stub {
    public static final String TAG = "PushStub";
    public Context context;
    public BasePushNotification pushNotification;

    @Override
    public void onStartUp(GPCConfigurationProvider provider) {
        // Without a session or a non-empty user id, no client is created or initialized.
        if (GPCSessionManager.sharedInstance().currentSession() == null || TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getUserId())) {
            LogUtils.e(TAG, "session or igxid is null, please login first!");
            return;
        }
        String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
        // A push type matching none of these cases creates no client; the null check below then
        // skips initialization unless an earlier call set one.
        switch (provider.getPushType()) {
            case FCM:
                pushNotification = new GPCFCMPushNotification(context);
                break;
            case GETUI:
                pushNotification = new GPCGeTuiPushNotification(context);
                break;
            case ADM:
                pushNotification = new GPCADMPushNotification(context);
                break;
        }
        if (null != pushNotification) {
            pushNotification.initialize(userId);
        }
    }

    /**
     * Not built on StubBase, so the host passed here is not kept.
     */
    @Override
    public void onCreate(StubHost host, Context context) {
        this.context = context;
    }

    @Override
    public void onDestroy() {
        if (null != pushNotification) {
            pushNotification.uninitialize();
        }
    }
}
