/*
 * Drives push device registration. registerDevice and unregisterDevice call the DeviceService, and
 * their callbacks broadcast a state code inside the app and update the push info stored in
 * IGGPushNotificationProfile. onPushTokenRefresh re-registers a logged-in user with the new token,
 * first posting an FCM or ADM refresh notification. The state codes sent are 1 and -1 for
 * registration, and 2 and -2 (PushState) for unregistration.
 */
package com.garbelix.sdk.misc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.push.service.DeviceRegistrationListener;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.push.service.DeviceUnregistrationListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.sdk.push.bean.PushType;

public class MobileDeviceManager {
    public static final String LOG_TAG = "MobileDeviceService";

    // 推送服务注册或者注销状态值
    public static final String STATE_ACTION = "com.garbelix.sdk.push.PUSH_SERVICE_STATE_ACTION";
    /**
     * Int extra that carries one of those state codes.
     */
    public static final String STATE_EXTRA = "com.garbelix.sdk.push.PUSH_SERVICE_STATE";

    public DeviceService deviceService;
    public IGGPushNotificationProfile pushProfile;
    public Context context;

    public MobileDeviceManager(Context context) {
        this.context = context;
        deviceService = MiscFactory.getDeviceService();
        pushProfile = new IGGPushNotificationProfile(context);
    }

    /**
     * The service receives the configured game id; the gameID argument is used only for the push
     * info stored on success.
     */
    public void registerDevice(String deviceType, final String regID, String rpid, final String userID, final String gameID) {
        LogUtils.i(LOG_TAG, "register:" + regID + "," + rpid + "," + userID + "," + gameID);
        deviceService.registerDevice(ModulesManager.getContext(),
                GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                deviceType,
                regID,
                filterRegId(regID, pushProfile.currentRegId()),
                userID,
                rpid,
                new DeviceRegistrationListener() {
                    @Override
                    public void onDeviceRegistrationFinished(GPCException result) {
                        // 1: registered, -1: registration failed
                        if (result.isNone()) {
                            notifyState(1);
                            // Stored info is written only after a successful registration,
                            // together with the current app version code.
                            storePushInfo(userID, regID, gameID, DeviceUtil.getAppVersionCode(context));
                        } else {
                            notifyState(-1);
                        }
                    }
                });
    }

    public void onPushTokenRefresh(String type, String newToken) {
        // Both a session and a non-empty user id are required; without them nothing is posted or
        // registered.
        if (GPCSessionManager.sharedInstance().currentSession() == null ||
                TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getUserId())) {
            // 用户未登陆
            return;
        }

        LogUtils.d(LOG_TAG, "ADID:" + GPCIdsManager.sharedInstance().getADID());
        // With no notification center the method returns here, so no registration happens for the
        // new token.
        if (ModulesManager.notificationCenter() == null){
            LogUtils.e(LOG_TAG, "notificationCenter is null!!!");
            return;
        }

        // Only FCM and ADM get an event name; other types post no notification but are still
        // registered below.
        String eventName = "";
        if (PushType.FCM.toString().equals(type)) {
            eventName = "fcm_token_refresh";
        } else if (PushType.ADM.toString().equals(type)) {
            eventName = "adm_token_refresh";
        }
        if (!TextUtils.isEmpty(eventName)) {
            GPCNotification notification = new GPCNotification(eventName, newToken);
            ModulesManager.notificationCenter().postNotification(notification);
        }

        registerDevice(type,
                newToken,
                GPCIdsManager.sharedInstance().getADID(),
                GPCSessionManager.sharedInstance().currentSession().getUserId(),
                GPCConfigurationManager.sharedInstance().configuration().getGameId());
    }

    /**
     * Does nothing when context is null; setPackage restricts the broadcast to this app's own
     * package.
     */
    public void notifyState(int code) {
        LogUtils.i(LOG_TAG, "notifyState:" + code);
        if (context == null) {
            LogUtils.w(LOG_TAG, "notifyState:context == null");
            return;
        }

        Intent intent = new Intent(STATE_ACTION);
        intent.putExtra(STATE_EXTRA, code);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void storePushInfo(String userID, String regID, String gameID, int appVersionCode) {
        if (pushProfile == null) {
            LogUtils.w(LOG_TAG, "storePushNotificationInfos:pushNotificationProfile == null");
            return;
        }

        pushProfile.storePushNotificationInfos(userID, regID, gameID, appVersionCode);
    }

    /**
     * Returns the old id to report, or an empty string; e.g. ("B","A") gives "A", ("A","A") gives
     * "", and ("B",null) gives "".
     */
    public String filterRegId(String regId, String normalRegId) {
        if (TextUtils.equals(regId, normalRegId)) {
            normalRegId = "";
        }

        return normalRegId == null ? "" : normalRegId;
    }

    /**
     * Unregister current device.
     */
    public void unregisterDevice(String gameId) {
        deviceService.unregisterDevice(gameId, new DeviceUnregistrationListener() {
            @Override
            public void onDeviceUnregistrationFinished(GPCException ex) {
                if (ex.isNone()) {
                    notifyState(PushState.UNREGISTERED_CODE);
                    // Once unregistration succeeds, overwrites the stored info with empty strings
                    // and version code 0.
                    storePushInfo("", "", "", 0);
                } else {
                    notifyState(PushState.UNREGISTER_FAILED_CODE);
                }
            }
        });
    }

    public static class PushState {
        public final static int UNREGISTERED_CODE = 2;
        public final static int UNREGISTER_FAILED_CODE = -2;
    }
}
