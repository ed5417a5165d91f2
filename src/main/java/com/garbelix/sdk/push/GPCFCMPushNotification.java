/*
 * Implements the push base class with Firebase Cloud Messaging. Construction subscribes to the
 * fcm_token_refresh notification and starts an asynchronous token fetch whose result only updates
 * registrationId. Backend registration happens later, through initialize, requestPushToken and
 * register, using fetchToken. Support depends on Google Play Services being available, and
 * onUninitialized removes the token-refresh subscription.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.push.bean.PushType;

/**
 * The Class GPCFCMPushNotification.
 */
public class GPCFCMPushNotification extends BasePushNotification implements GPCNotificationCenter.Observer {
    public static final String TAG_FCM = "FCMPush";


    /**
     * Instantiates a new GPC FCM push notification.
     *
     * @param context the context
     */
    public GPCFCMPushNotification(Context context) {
        super(context);
        ModulesManager.notificationCenter().addObserver("fcm_token_refresh", this);
        // This early fetch only records the token. A failed task or an empty result is logged and
        // leaves registrationId as it was.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            LogUtils.e(TAG_FCM, "FirebaseMessaging get token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        if(TextUtils.isEmpty(task.getResult())) {
                            LogUtils.e(TAG_FCM, "FirebaseMessaging get token result is null!");
                            return;
                        }
                        GPCFCMPushNotification.super.registrationId = task.getResult();
                        LogUtils.d(TAG_FCM, "FirebaseMessaging token result:" + GPCFCMPushNotification.super.registrationId);
                    }
                });
    }

    @Override
    public void fetchToken(IGetPushTokenCallback callback) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            // A failed fetch still calls back, with an empty string, which
                            // requestPushToken treats as nothing to register.
                            callback.onGot("");
                            LogUtils.w(TAG_FCM, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        LogUtils.d(TAG_FCM, "Refreshed token: " + token);

                        // A successful task can still yield a null or empty token; the callback
                        // receives it as it is.
                        callback.onGot(token);
                    }
                });
    }

    @Override
    public void reinitializeWithSession() {
        // Takes effect only when the object is not already initialized, because initialize flips
        // the flag with compareAndSet. An uninitialized object gets the current session's user id.
        initialize(GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    @Override
    public boolean isSupported() {
        try {
            // Any result other than SUCCESS, or an exception thrown by the check, counts as
            // unsupported.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG_FCM, "", e);
        }
        LogUtils.w(TAG_FCM, "This device FCM is not supported. No valid Google Play Services APK found");
        return false;
    }

    @Override
    public void onNotification(GPCNotification gpcNotification) {
        // A token refresh takes the notification payload as the new token; any other
        // notification goes to the base handler.
        if ("fcm_token_refresh".equals(gpcNotification.getName())) {
            // The new token is only stored here; register is not called.
            super.registrationId = (String) gpcNotification.getObject();
        } else {
            super.onNotification(gpcNotification);
        }
    }


    @Override
    public void onUninitialized() {
        // The base class calls this from releaseRegistration only when isSupported is true.
        ModulesManager.notificationCenter().removeObserver("fcm_token_refresh", this);
    }

    @Override
    public String getPushTypeName() {
        return PushType.FCM.toString();
    }
}
