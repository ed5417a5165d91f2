/*
 * Puts FCM behind the shared registration flow. The constructor subscribes to token-refresh
 * notifications and asks Firebase for the instance ID in the background, caching the token in the
 * inherited registrationId field; a notification carrying a String updates the same field.
 * fetchRegistrationId prefers that cached value and otherwise reads the token directly, so the
 * base only registers when one of these sources already has a token. Support requires Google Play
 * services to report success.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.bean.PushType;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/*
 * FCM客户端 用于注册，注销等
 */
public class IGGFCMPushNotification extends IGGBasePushNotification implements IGGNotificationCenter.Observer{
    private static final String TAG = "FCMPush";

    public IGGFCMPushNotification(Context mContext){
        super(mContext);
        ModulesManager.notificationCenter().addObserver("fcm_token_refresh", this);
        // The token arrives in a later callback; if initialize runs first, fetchRegistrationId
        // falls back to the direct token read.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed task or a null result leaves registrationId unchanged.
                        if (!task.isSuccessful()) {
                            LogUtils.e(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        if (task.getResult() == null) {
                            LogUtils.e(TAG, "InstanceIdResult result is null!");
                            return;
                        }
                        registrationId = task.getResult().getToken();
                        LogUtils.d(TAG, "getInstanceId:" + registrationId);
                    }
                });
        // A separate listener whose only job is to log the failure exception.
        FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LogUtils.e(TAG, "OnFailureListener", e);
            }
        });
    }

    @Override
    public void onNotification(IGGNotification notification) {
        // A notification carrying a String token sets registrationId; any other notification
        // is passed to the base handler.
        Object object = notification.getObject();
        if (object instanceof String) {
            registrationId = (String) object;
        } else {
            super.onNotification(notification);
        }
    }

    @Override
    public boolean isSupported(){
        // The starting -1 is always replaced: by the call's result, or by SERVICE_INVALID when the
        // call throws, and any value other than SUCCESS reports the device as unsupported.
        int result = -1;
        try {
             result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch(Exception e) {
            LogUtils.e(TAG, "", e);
            result = ConnectionResult.SERVICE_INVALID;
        }
        boolean isSupported = true;
        if (result != ConnectionResult.SUCCESS) {
            LogUtils.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
            isSupported = false;
        }
        return isSupported;
    }

    @Override
    protected String fetchRegistrationId() {
    	// A null or empty cached token triggers a direct read; if that read throws, the error is
    	// logged and null is returned, so the base skips registration.
    	if(TextUtils.isEmpty(registrationId)){
	    	String refreshedToken = null;
	    	try{
		        // Get updated InstanceID token.
	    		refreshedToken  = FirebaseInstanceId.getInstance().getToken();
	    	}catch(Exception e){
	    		LogUtils.e(TAG, "", e);
	    	}
	        return refreshedToken;
    	}else{
    		return registrationId;
    	}
    }

    @Override
    protected String getPushType() {
    	return PushType.FCM.toString();
    }

    @Override
    public void onUninitialized() {
        // Only drops the refresh subscription; the base class removes the session-invalid observer
        // and unregisters the device.
        ModulesManager.notificationCenter().removeObserver("fcm_token_refresh", this);
    }

    @Override
    protected void initializeWithSession() {
        this.initialize(IGGSessionManager.sharedInstance().currentSession().getIGGId());
    }

}
