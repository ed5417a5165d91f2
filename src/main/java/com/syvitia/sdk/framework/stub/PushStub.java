/*
 * Chooses and starts one push-notification implementation at startup from the configured push
 * type, passing the logged-in IGGId. onCreate only stores the context. onStartUp needs a current
 * session with a non-empty IGGId; without one it logs and starts no push. onDestroy uninitializes
 * whatever implementation was started.
 */
package com.syvitia.sdk.framework.stub;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.push.IGGADMPushNotification;
import com.syvitia.sdk.push.IGGBasePushNotification;
import com.syvitia.sdk.push.IGGFCMPushNotification;
import com.syvitia.sdk.push.IGGGeTuiPushNotification;
import com.syvitia.util.LogUtils;

public class PushStub implements Stub{

    private static final String TAG = "PushStub";

    private Context context;

    private IGGBasePushNotification pushNotification;

    public PushStub( ){

    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        this.context = context;
    }

    @Override
    public void onDestroy() {
        if(pushNotification != null){
            pushNotification.uninitialize();
        }
    }

    @Override
    public void onStartUp(IGGConfigurationProvider config) {
        // Login must happen before MainStub.onStartUp; otherwise push is skipped for this startup.
        if(  IGGSessionManager.sharedInstance().currentSession() == null ||
                TextUtils.isEmpty(IGGSessionManager.sharedInstance().currentSession().getIGGId())){
            LogUtils.e(TAG,"session or iggid is null, please login first!");
            return;
        }
        String iggid = IGGSessionManager.sharedInstance().currentSession().getIGGId();
        // FCM, GETUI and ADM each build their implementation from the context stored by onCreate,
        // so onCreate must run before onStartUp.
        switch (config.getPushType()){
            case FCM:
                pushNotification = new IGGFCMPushNotification( context );
                break;
            case GETUI:
                pushNotification = new IGGGeTuiPushNotification( context );
                break;
            case ADM:
                pushNotification = new IGGADMPushNotification( context );
                break;
            default:
                break;
        }
        // PushType.NONE leaves no push implementation to initialize
        if(pushNotification != null){
            pushNotification.initialize( iggid );
        }
    }
}
