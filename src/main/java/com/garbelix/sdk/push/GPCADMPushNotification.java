/*
 * Provides Amazon Device Messaging as one push channel of BasePushNotification. It subscribes to
 * "adm_token_refresh" on the shared notification center when constructed and unsubscribes in
 * onUninitialized. A refreshed id is stored in the inherited registrationId, while every other
 * notification goes to the base class. Reinitializing uses the current session's user id.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.push.bean.PushType;

/*
 * ADM客户端 用于注册，注销等
 */
public class GPCADMPushNotification extends BasePushNotification {
    private static final String TAG = "ADMPush";
    /**
     * Null until isSupported finds the ADM library.
     */
    private ADM adm;

    public GPCADMPushNotification(Context context) {
        super(context);
        ModulesManager.notificationCenter().addObserver("adm_token_refresh", this);
    }

    @Override
    public boolean isSupported() {
        boolean serviceSupported = false;
        try {
            // Probing by class name lets builds without the ADM library run. The missing class is
            // only logged, and the result is false.
            Class.forName("com.amazon.device.messaging.ADM");
            serviceSupported = true;
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "", e);
        }
        if (serviceSupported) {
            // The ADM client is only created here; initialize and releaseRegistration both call
            // this before fetchToken and onUninitialized use it.
            adm = new ADM(context);
            // Having the library is not enough: the device itself must also report ADM support.
            if (adm.isSupported()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty id starts registration and is still handed on, so no token is registered on this
     * pass; the new id later arrives through MobileDeviceManager.onPushTokenRefresh.
     */
    @Override
    public void fetchToken(IGetPushTokenCallback callback) {
        String registrationId = adm.getRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            adm.startRegister();
        }
        callback.onGot(registrationId);
    }

    @Override
    public void onNotification(GPCNotification gpcNotification) {
        if ("adm_token_refresh".equals(gpcNotification.getName())) {
            // The notification's object is cast to the id string, with no check of its type.
            registrationId = (String) gpcNotification.getObject();
        } else {
            super.onNotification(gpcNotification);
        }
    }

    @Override
    public void onUninitialized() {
        // Unregisters only while an id is held; the observer is removed either way.
        if (adm.getRegistrationId() != null) {
            adm.startUnregister();
        }
        ModulesManager.notificationCenter().removeObserver("adm_token_refresh", this);
    }

    @Override
    public void reinitializeWithSession() {
        // Initializes again with the user id of the session current at this moment.
        initialize(GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    @Override
    public String getPushTypeName() {
        return PushType.ADM.toString();
    }
}
