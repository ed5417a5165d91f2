/*
 * Registers and unregisters this device for push delivery through a DeviceServiceAGImpl, reports
 * the outcome to the app as a broadcast, and saves the registration in an
 * IGGPushNotificationProfile. The two-argument register checks for a session and a notification
 * center, posts a token-refresh notification for FCM or ADM, and then hands off to the
 * five-argument register with the ADID, IGG id and game id. The device service callback decides
 * the result: success broadcasts 1 or 2 and updates the profile, and failure broadcasts -1 or -2.
 * The profile's current reg id is read before each registration so that a changed token can be
 * sent along with the previous one.
 */
package com.syvitia.sdk.push.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.bean.PushType;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

public class MobileDeviceService {

    private static final String TAG = "MobileDeviceService";
    private DeviceService deviceService;
    private Context context;
    /**
     * Action of the broadcast sent by notifyState. Receivers read the int state under
     * IGG_PUSH_SERVICE_STATE_EXTRA_KEY: 1 or -1 after registration, 2 or -2 after unregistration.
     */
    public static final String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
    public static final String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";
    /**
     * Holds the last stored registration. Its currentRegId feeds getCommitOldRegId, and each
     * successful register or unregister overwrites it.
     */
    private IGGPushNotificationProfile pushNotificationProfile;

    public MobileDeviceService(Context context) {
        this.context = context;
        this.deviceService = new DeviceServiceAGImpl();
        pushNotificationProfile = new IGGPushNotificationProfile(context);
    }

    public void register(String pushType, String pushJsonInfo) {

        // Without a session that has an IGG id there is nothing to register against, so the call
        // ends quietly and sends no broadcast.
        if (IGGSessionManager.sharedInstance().currentSession() == null
                || IGGSessionManager.sharedInstance().currentSession().getIGGId() == null) return;


        LogUtils.d(TAG, "ADID:" + IGGIdsManager.sharedInstance().getADID());

        if (ModulesManager.notificationCenter() == null) {
            LogUtils.e(TAG, "notificationCenter is null!!!");
            return;
        }
        // Push types other than FCM and ADM leave this empty, so no notification is posted, but
        // registration still goes ahead below.
        String notificationName = "";
        if (PushType.FCM.toString().equals(pushType)) {
            notificationName = "fcm_token_refresh";
        } else if (PushType.ADM.toString().equals(pushType)) {
            notificationName = "adm_token_refresh";
        }
        if (!TextUtils.isEmpty(notificationName)) {
            IGGNotification notification = new IGGNotification(notificationName, pushJsonInfo);
            ModulesManager.notificationCenter().postNotification(notification);
        }

        // pushJsonInfo is passed on as the token, so the same string is both the notification
        // payload and the value sent to the device service.
        register(pushType, pushJsonInfo, IGGIdsManager.sharedInstance().getADID(), IGGSessionManager.sharedInstance().currentSession().getIGGId(), IGGConfigurationManager.sharedInstance().configuration().getGameId());

    }

    public void register(String pushType, final String pushToken, final String adid, final String iggid, final String gameId) {

        LogUtils.d(TAG, "register:" + pushToken + "," + adid + "," + iggid + "," + gameId);

        // The game id sent here is read from configuration, while the gameId argument is only what
        // gets stored after success. The previous reg id is sent only when it differs from the new
        // token.
        this.deviceService.registerDevice(ModulesManager.contextModule().getContext(), IGGConfigurationManager.sharedInstance().configuration().getGameId(), pushType, pushToken, getCommitOldRegId(pushToken, pushNotificationProfile.currentRegId()), iggid, adid, new DeviceRegistrationListener() {
            @Override
            public void onDeviceRegistrationFinished(IGGException exception) {
                // Runs when the device service finishes. Success broadcasts 1 and records the IGG
                // id, token, game id and app version code, so the next registration compares
                // against this token.
                if (exception.isNone()) {
                    notifyState(1);
                    storePushNotificationInfos(iggid, pushToken, gameId, DeviceUtil.getAppVersionCode(context));
                } else {
                    notifyState(-1);
                }
            }
        });
    }

    private void notifyState(int state) {
        LogUtils.i(TAG, "notifyState:" + state);

        // With no context there is nowhere to broadcast, so the state is only logged.
        if (context == null) {
            LogUtils.w(TAG, "notifyState:context == null");
            return;
        }

        Intent intent = new Intent(IGG_PUSH_SERVICE_STATE_ACTION);
        intent.putExtra(IGG_PUSH_SERVICE_STATE_EXTRA_KEY, state);
        context.sendBroadcast(intent);
    }

    public void storePushNotificationInfos(String iggid, String token, String gameId, int appVersion) {
        if (pushNotificationProfile == null) {
            LogUtils.w(TAG, "storePushNotificationInfos:pushNotificationProfile == null");
            return;
        }
        pushNotificationProfile.storePushNotificationInfos(iggid, token, gameId, appVersion);
    }

    /**
     * Returns the stored id when it differs from the new token, and an empty string otherwise, so
     * an unchanged token is not reported as old. For example, new "b" with stored "a" gives "a",
     * new "a" with stored "a" gives "", and stored null gives "".
     */
    private String getCommitOldRegId(String newToken, String oldToken) {
        if (TextUtils.equals(newToken, oldToken)) {
            oldToken = "";
        }
        if (oldToken == null) {
            oldToken = "";
        }
        return oldToken;
    }

    public void unregisterDevice(String oldToken) {
        this.deviceService.unregisterDevice(oldToken, new DeviceUnregistrationListener() {
            @Override
            public void onDeviceUnregistrationFinished(IGGException exception) {
                if (exception.isNone()) {
                    notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_SUCCESS);
                    // Overwrites the stored registration with empty strings and app version 0.
                    storePushNotificationInfos("", "", "", 0);
                } else {
                    notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_FAIL);
                }
            }
        });
    }

    /**
     * State codes for unregistration results; registration broadcasts the literals 1 and -1
     * instead.
     */
    public static class IGG_PUSH_SERVICE_STATE{
        public static final int PUSH_SERVICE_UNINIT_FAIL = -2;
        public static final int PUSH_SERVICE_UNINIT_SUCCESS = 2;
    }
}
