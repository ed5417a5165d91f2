package com.garbelix.sdk.push.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.push.BasePushNotification;
import com.garbelix.sdk.push.IGetPushTokenCallback;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.push.bean.PushType;

/**
 * GeTui provider. GeTui hands its client id to the app's intent service, not to fetchToken, so the
 * base never registers a token itself: the intent service passes the id to
 * MobileDeviceManager.onPushTokenRefresh, which registers it for the logged-in user.
 */
public class GPCGeTuiPushNotification extends BasePushNotification {
    private static final String TAG = "GeTuiPush";

    public GPCGeTuiPushNotification(Context context) {
        super(context);
    }

    /**
     * 初始化个推服务
     */
    @Override
    public void initialize(String userId) {
        LogUtils.i(TAG, "packagename:" + DeviceUtil.getAppPackageName(context));
        LogUtils.i(TAG, "userId:" + userId);
        super.initialize(userId);
        // Starts GeTui with the module manager's context, not the context given to the
        // constructor, after the base initialize has run.
        PushManager.getInstance().initialize(ModulesManager.getContext());
    }

    @Override
    public void fetchToken(IGetPushTokenCallback callback) {
        // Always empty, because the client id reaches the SDK through the intent service instead.
        callback.onGot("");
    }

    @Override
    public String getPushTypeName() {
        return PushType.GETUI.toString();
    }

    @Override
    public void reinitializeWithSession() {
        initialize(GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    @Override
    public boolean isSupported() {
        // GeTui is never ruled out by a device check.
        return true;
    }

    @Override
    public void onUninitialized() {
        // Stops the service with the same context that initialize started it with.
        PushManager.getInstance().stopService(ModulesManager.getContext());
    }
}
