/*
 * Handles GeTui push service callbacks. When GeTui delivers a client ID, it is saved as the
 * registration ID and registered with the device service along with the IGG ID and game ID that
 * IGGGeTuiPushNotification stored earlier, with an empty ADID. Pass-through data messages are
 * parsed as JSON into a push message that subclasses may take over through generateNotification;
 * by default the SDK notification is shown with the subclass's icon and title. The remaining
 * callbacks only log.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.syvitia.sdk.push.bean.PushType;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IGGGeTuiIntentService extends GTIntentService {

    private static final String TAG = "GeTuiIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);

        // This storage links the callback to initService in IGGGeTuiPushNotification, which writes
        // the IGG ID and game ID read below; the values sent are whatever that storage holds at
        // this moment.
        IGGGeTuiPushStorageService storage = new IGGGeTuiPushStorageService(context);
        storage.setRegId(clientid);

        LogUtils.d(TAG, "current registrationId: " + clientid);

        String iggId = storage.currentIGGId();
        String gameId = storage.currentGameId();
        LogUtils.d(TAG, "current iggId: " + iggId);
        LogUtils.d(TAG, "current gameId: " + gameId);
        MobileDeviceService service = MiscFactory.getMobileDeviceService(context);
        // Calls the device service directly, without the base class's initialized flag or
        // registration guard, so each client ID delivery is sent to the server.
        service.register(PushType.GETUI.toString(), clientid, "", iggId, gameId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        cmdMessage.getAction();
    }

    public abstract String notificationTitle(Context context);

    public abstract int notificationIcon(Context context);

    /**
     * Reads the shared message center config on every call, so a change in the config applies to
     * the next message.
     */
    protected boolean isCustomHandle(Context context) {
        return IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context);
    }

    /**
     * generate a custom notification
     *
     * @param context
     * @param msg
     * @param messageId
     * @param appState
     * @param launchClazz the launch activity class
     * @return boolean : return false to show the default notification; true sends the message to the message center.
     */
    public boolean generateNotification(Context context, String msg, String messageId, String appState,
                                        Class<?> launchClazz) {
        // The default false sends every message down the standard notification path.
        return false;
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtils.d(TAG, "onNotificationMessageArrived -> " + "appid = " + gtNotificationMessage.getAppid()
                + "\ntaskid = " + gtNotificationMessage.getTaskId()
                + "\nmessageid = " + gtNotificationMessage.getMessageId()
                + "\npkg = " + gtNotificationMessage.getPkgName()
                + "\ncid = " + gtNotificationMessage.getClientId()
                + "\ntitle = " + gtNotificationMessage.getTitle()
                + "\ncontent = " + gtNotificationMessage.getContent());

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtils.d(TAG, "onNotificationMessageClicked -> " + "appid = " + gtNotificationMessage.getAppid()
                + "\ntaskid = " + gtNotificationMessage.getTaskId()
                + "\nmessageid = " + gtNotificationMessage.getMessageId()
                + "\npkg = " + gtNotificationMessage.getPkgName()
                + "\ncid = " + gtNotificationMessage.getClientId()
                + "\ntitle = " + gtNotificationMessage.getTitle()
                + "\ncontent = " + gtNotificationMessage.getContent());

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        LogUtils.d(TAG, "onReceiveMessageData");
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Bytes are decoded with the platform default charset.
            String data = new String(payload);
            LogUtils.d(TAG, "Get payload data:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                IGGPushMessage pushMessage = IGGPushMessage.create(jsonObject, 0);
                // A null result drops the message with no notification and no message center
                // entry.
                if (pushMessage == null) {
                    return;
                }

                if (!generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(),
                        IGGMessageMarker.getAPPState(context), pushMessage.getLaunchActivity(context))) {
                    pushMessage.notify(
                            context,
                            isCustomHandle(context),
                            notificationIcon(context),
                            notificationTitle(context));
                } else {
                    pushMessage.sendToMessageCenter(context);
                }
            } catch (JSONException e) {
                LogUtils.w(TAG, "Data format error:" + data);
                LogUtils.w(TAG, "Data format error:" + e.getMessage());

            }
        }
    }


}
