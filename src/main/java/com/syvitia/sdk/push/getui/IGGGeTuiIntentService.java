/*
 * Receives callbacks from the GeTui push SDK's intent service; only two of them lead to app
 * actions, and the rest just log. When the SDK issues a client id, it is saved through
 * IGGGeTuiPushStorageService. It is then registered with the mobile device service, together with
 * the IGG id and game id that IGGGeTuiPushNotification stored earlier, so initialization has to
 * write those values before the registration can carry them. Pass-through payloads are decoded to
 * JSON and handed to the handler that a concrete subclass supplies through getHandler.
 */
package com.syvitia.sdk.push.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.syvitia.sdk.push.IGGPushType;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public abstract class IGGGeTuiIntentService extends GTIntentService {
    private static final String TAG = "GeTuiIntentService";

    public IGGGeTuiIntentService() {
    }

    /**
     * 获得服务进程
     *
     * @param context
     * @param pid
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.d(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * ClientId
     *
     * @param context
     * @param clientid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.d(TAG, "onReceiveClientId -> " + "clientid = " + clientid);

        // 保存cid到本地
        IGGGeTuiPushStorageService geTuiPushService = new IGGGeTuiPushStorageService(context);
        geTuiPushService.setRegId(clientid);
        LogUtils.d(TAG, "current registrationId: " + clientid);

        String iggId = geTuiPushService.currentIGGId();
        String gameId = geTuiPushService.currentGameId();

        LogUtils.d(TAG, "current iggId: " + iggId);
        LogUtils.d(TAG, "current gameId: " + gameId);
        // Registers under the push type GETUI_NEW, with an empty string as the third argument.
        MiscFactory.getMobileDeviceService(context).registerPushDevice(IGGPushType.GETUI_NEW.toString(), clientid, "", iggId, gameId);
    }

    /**
     * 在线状态返回
     *
     * @param context
     * @param online
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * 命令执行结果回调
     *
     * @param context
     * @param message
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage message) {
        LogUtils.d(TAG, "onReceiveCommandResult -> " + message);
        int action = message.getAction();
    }

    /**
     * 通知到达
     *
     * @param context
     * @param message
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {
        LogUtils.d(TAG, "onNotificationMessageArrived -> " +
                "appid = " + message.getAppid() +
                "\ntaskid = " + message.getTaskId() +
                "\nmessageid = " + message.getMessageId() +
                "\npkg = " + message.getPkgName() +
                "\ncid = " + message.getClientId() +
                "\ntitle = " + message.getTitle() +
                "\ncontent = " + message.getContent()
        );
    }

    /**
     * 通知点击
     *
     * @param context
     * @param message
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
        LogUtils.d(TAG, "onNotificationMessageClicked -> " +
                "appid = " + message.getAppid() +
                "\ntaskid = " + message.getTaskId() +
                "\nmessageid = " + message.getMessageId() +
                "\npkg = " + message.getPkgName() +
                "\ncid = " + message.getClientId() +
                "\ntitle = " + message.getTitle() +
                "\ncontent = " + message.getContent()
        );
    }

    /**
     * 透传消息来自个推
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        LogUtils.d(TAG, "onReceiveMessageData");
        // A null payload is skipped without calling any handler.
        byte[] payload = message.getPayload();
        if (payload != null) {

            try {
                // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
                String data = new String(payload);

                LogUtils.d(TAG, "Get payload data:" + data);
                JSONObject jsonObject = new JSONObject(data);
                // getHandler is called for each message, so a subclass may return either a new
                // handler or a cached one.
                getHandler().handle(jsonObject);

            } catch (Exception e) {
                LogUtils.w(TAG, "", e);
            }
        }
    }

    /**
     * Supplies the handler for decoded payloads; a null return makes the call above throw
     * NullPointerException, which the catch block only logs.
     */
    public abstract IGGGeTuiPushMessageHandler getHandler();
}
