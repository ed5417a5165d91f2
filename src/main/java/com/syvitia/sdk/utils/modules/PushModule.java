/*
 * Listens on the shared notification center for "legacy_task_process" notifications and, for tasks
 * named "MessageRead", marks the referenced message through the device service. The observer is
 * added in onPreInit and removed in onDestroy, so it only acts between those two calls. After a
 * successful mark it posts "legacy_task_finish" with the same task. A failed mark or unparsable
 * task data is only logged, and no finish notification is sent.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.service.DeviceServiceAGImpl;
import com.syvitia.sdk.push.service.MessageMarkingListener;
import com.syvitia.sdk.utils.modules.annotation.ModuleTarget;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTask;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push module
 */
@ModuleTarget("PushModule")
public class PushModule implements Module {

    private static final String TAG = "PushModule";
    private Context context;

    /**
     * Kept in a field so the same instance is passed to both addObserver and removeObserver; a new
     * instance would not match at removal.
     */
    private IGGNotificationCenter.Observer observer = new IGGNotificationCenter.Observer() {
        @Override
        public void onNotification(IGGNotification notification) {
            // Notifications whose object is not a LegacyTask are ignored without logging.
            if (notification.getObject() != null && notification.getObject() instanceof LegacyTask) {
                LogUtils.i(TAG, "legacyTask process");
                final LegacyTask legacyTask = (LegacyTask) notification.getObject();
                // Any other task name returns here without posting a finish notification.
                if (!"MessageRead".equals(legacyTask.getName())) {
                    LogUtils.d(TAG, "legacyTask is not MessageRead, ignore");
                    return;
                }

                try {
                    // The task data must be a JSON object with string fields "message_read_id" and
                    // "message_read_type"; bad JSON or a missing field throws JSONException,
                    // caught below.
                    JSONObject dataObject = new JSONObject(legacyTask.getData());
                    String sysmsgId = dataObject.getString("message_read_id");
                    String sysmsgType = dataObject.getString("message_read_type");
                    new DeviceServiceAGImpl().markMessage(sysmsgId, sysmsgType, new MessageMarkingListener() {
                        @Override
                        public void onMessageMarkingFinished(IGGException ex) {
                            // Only a successful mark leads to the finish notification; on failure
                            // nothing is posted, so listeners waiting for "legacy_task_finish" get
                            // no signal.
                            if (ex.isNone()) {
                                LogUtils.d(TAG, "onMessageRead success");
                                // Carries the same LegacyTask object that arrived, now under the
                                // finish name.
                                IGGNotification _notification = new IGGNotification("legacy_task_finish", legacyTask);
                                ModulesManager.notificationCenter().postNotification(_notification);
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
    };

    public PushModule() {

    }

    @Override
    public void onPreInit(Context context) {
        LogUtils.d(TAG, "onPreInit");
        this.context = context;
        // Registration happens here rather than in the constructor, so no task is handled until
        // the module is pre-initialised.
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
        // Must use the same name and observer instance as in onPreInit for the removal to match.
        ModulesManager.notificationCenter().removeObserver("legacy_task_process", observer);
    }

    @Override
    public void onIGGIdChange(String oldIGGId, String newIGGId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }
}
