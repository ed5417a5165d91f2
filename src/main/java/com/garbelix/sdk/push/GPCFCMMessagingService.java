package com.garbelix.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.push.bean.PushType;

import java.util.Map;

/**
 * Base for an app's FCM service; subclasses provide the handler that turns the data payload into a
 * notification.
 */
public abstract class GPCFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        // Notification-only messages have an empty data map and are not handled here; FCM shows
        // those itself while the app is in the background.
        if (data.size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + data);
            // Every data key goes to the handler: GPCPushMessage reads the rich layout (ex_*) and
            // source keys besides msg, m_qid, m_display and m_crm.
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // Values stay strings, so a handler reads them back as string extras.
                bundle.putString(entry.getKey(), entry.getValue());
            }
            // This intent has no action or component; it only carries the extras to the handler
            // and is never started.
            Intent intent = new Intent();
            intent.putExtras(bundle);

            GPCPushMessageHandler handler = getGPCPushMessageHandler();
            // A null handler drops the message.
            if (handler != null) {
                handler.handle(intent);
            }
        }
    }

    /**
     * Called for every data message, on FCM's worker thread rather than the main thread.
     */
    public abstract GPCPushMessageHandler getGPCPushMessageHandler();

    /*
    This method is called if the ID ever changes which should be rare.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        LogUtils.d(TAG, "onNewToken");
        // A refreshed token is registered for the logged-in user under the FCM push type.
        MiscFactory.getMobileDeviceService(getApplicationContext()).onPushTokenRefresh(PushType.FCM.toString(), refreshedToken);
    }
}
