/*
 * Handles "legacy_task_process" notifications for tasks named "MessageRead". It reads a message id
 * and type from the task's JSON data and asks the device service to mark that message. On success
 * it posts "legacy_task_finish" with the same task, so LegacyTaskModule drops the task from
 * persistence. The observer is subscribed in onPreInit and removed in onDestroy, and the other
 * callbacks do nothing. DynamicModule loads this class by name, so it relies on the implicit
 * public no-argument constructor.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.service.MessageMarkingListener;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.annotation.ModuleTarget;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTask;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DynamicModule reads this annotation after loading the class and only logs its value.
 */
@ModuleTarget("MiscModule")
public class MiscModule implements Module {

    private final static String TAG = "PushModule";

    private Context context;

    private IGGNotificationCenter.Observer observer = new IGGNotificationCenter.Observer() {
        @Override
        public void onNotification(IGGNotification notification) {
            if (notification.getObject() != null
                    && notification.getObject() instanceof LegacyTask) {
                // 收到 legacy_task
                LogUtils.i(TAG, "legacyTask process");
                // Declared final so the anonymous listener below can capture it and post it back
                // on success.
                final LegacyTask legacyTask = (LegacyTask) notification
                        .getObject();
                // Tasks with any other name are logged and left untouched, so this module never
                // finishes them.
                if (!"MessageRead".equals(legacyTask
                        .getName())) {
                    LogUtils.d(TAG,
                            "legacyTask is not MessageRead, ignore");
                } else {// 处理 MESSAGE_READ
                    try {
                        // The data must be a JSON object with "message_read_id" and
                        // "message_read_type" entries; a missing key or bad JSON throws
                        // JSONException, which is logged, and the task is not finished.
                        JSONObject jsonObject = new JSONObject(
                                legacyTask.getData());
                        String messageId = jsonObject
                                .getString("message_read_id");
                        String messageType = jsonObject
                                .getString("message_read_type");
                        MiscFactory.getDeviceService().markMessage(messageId, messageType,
                                new MessageMarkingListener() {
                                    @Override
                                    public void onMessageMarkingFinished(IGGException e) {
                                        // Only a result reporting no error finishes the task; on
                                        // failure it stays in persistence and is posted again the
                                        // next time legacy tasks are processed.
                                        if (e.isNone()) {
                                            LogUtils.d(TAG, "onMessageRead success");
                                            // markMessage 成功
                                            // 发送legacy_task_finish
                                            IGGNotification notification = new IGGNotification(
                                                    "legacy_task_finish", legacyTask);
                                            ModulesManager.notificationCenter()
                                                    .postNotification(notification);
                                        } else {
                                            LogUtils.d(TAG, "onMessageRead failed");
                                        }
                                    }
                                });
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "", e);
                    }
                }
            }
        }
    };

    @Override
    public void onPreInit(Context context) {
        LogUtils.d(TAG, "onPreInit");
        this.context = context;

        ModulesManager.notificationCenter().addObserver("legacy_task_process", observer);
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("legacy_task_process",
                observer);
    }

    @Override
    public void onGameIdChange(String oldGameID, String newGameID) {

    }

    @Override
    public void onIGGIdChange(String oldIGGID, String newIGGID) {

    }
}
