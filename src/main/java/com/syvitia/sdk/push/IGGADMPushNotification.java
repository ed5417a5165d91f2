/*
 * Wraps the Amazon Device Messaging client as a push back end for the shared registration flow in
 * IGGBasePushNotification. isSupported creates the adm client and checks it, and
 * fetchRegistrationId and onUninitialized use that client, so isSupported has to run before them,
 * as the base initialize ensures. When ADM has no ID yet, registration is started in the
 * background and the empty value is returned, so the base skips the server call for now.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.push.bean.PushType;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/*
 * ADM客户端 用于注册，注销等
 */
public class IGGADMPushNotification extends IGGBasePushNotification
{
    private static final String TAG = "ADMPush";
    /**
     * Assigned only in isSupported and replaced on each call to it; null before the first call.
     */
    private ADM adm;
    public IGGADMPushNotification(Context mContext) {
        super(mContext);
        ModulesManager.notificationCenter().addObserver("adm_token_refresh", this);
    }

    @Override
    public boolean isSupported() {
        boolean serviceSupported = false;
        try {
            // Looks up the ADM class before building the client; a missing class is logged and the
            // back end reports unsupported.
            Class.forName("com.amazon.device.messaging.ADM");
            serviceSupported = true;
        }catch (ClassNotFoundException e){
            LogUtils.e(TAG,"",e);
        }
        if(serviceSupported){
            adm = new ADM(context);
            if(adm.isSupported()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getPushType() {
    	return PushType.ADM.toString();
    }

    @Override
    protected String fetchRegistrationId() {
        final String registrationId = adm.getRegistrationId();
        // A null or empty ID starts asynchronous registration, and that empty value is still
        // returned, so the caller sends nothing this time.
        if (TextUtils.isEmpty(registrationId)) {
            adm.startRegister();
        }
        return registrationId;
    }

    @Override
    public void onUninitialized() {
        if (adm.getRegistrationId() != null) {
            adm.startUnregister();
        }
        // Pairs with the addObserver call in the constructor.
        ModulesManager.notificationCenter().removeObserver("adm_token_refresh", this);
    }

    @Override
    protected void initializeWithSession() {
        this.initialize(IGGSessionManager.sharedInstance().currentSession().getIGGId());
    }
}
