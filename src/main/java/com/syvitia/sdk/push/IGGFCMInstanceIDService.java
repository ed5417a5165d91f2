/*
 * Firebase calls onTokenRefresh when the instance token changes. The service reads the current
 * token and registers it through a new MobileDeviceService, tagged with the string form of the FCM
 * push type. A token that arrives before the SDK modules are initialized is only logged and
 * dropped, and nothing here keeps it for a later try.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvitia.sdk.push.bean.PushType;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * 监听FCM Token的变化并向IGGSDK注册
 */
public class IGGFCMInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.d(TAG, "Refreshed token: " + refreshedToken);

        register(refreshedToken);
    }

    /**
     * 向IGGSDK注册这个FCM App Token
     *
     * @param token Firebase Token
     */
    private void register(String token) {
        LogUtils.d(TAG, "register token: " + token);
        if (!ModulesManager.isInited()) {
            LogUtils.d(TAG, "IGGSDK not inited, ignore Firebase Token Refresh.");
            return;
        }
        // The device service is built on the application context rather than on the service object
        // itself.
        Context context = this.getApplicationContext();
        MobileDeviceService deviceService = new MobileDeviceService(context);
        final String REGID = PushType.FCM.toString();
        deviceService.register(REGID, token);
    }
}
