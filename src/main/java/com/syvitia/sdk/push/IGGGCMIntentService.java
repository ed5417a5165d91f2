package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
@Deprecated
public abstract class IGGGCMIntentService extends JobIntentService {
    protected static final String TAG = "GCMIntentService";

    /**
     * Icon resource used for the posted notification.
     */
    protected abstract int notificationIcon(Context context);

    /**
     * Title used for the posted notification.
     */
    protected abstract String notificationTitle(Context context);

    /**
     * Lets a subclass handle the message itself; returning true sends it to the
     * message center instead of posting the default notification.
     */
    protected boolean generateNotification(Context context, String msg, String messageId, String action, Class<?> launchClass) {
        return false;
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Logged at error level on every job, so it appears even when debug logging is filtered
        // out.
        Log.e(TAG, "--------onHandleWork------");

        if (intent == null) {
            return;
        }
        // An intent without extras carries no push payload, so the job ends here without reaching
        // completeWakefulIntent.
        if (intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Assumes no extra holds a null value; a null value would throw here before the
                // message is processed.
                Log.d(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
            }
        }

        Context context = getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Calling isEmpty forces the Bundle to unparcel before the message type checks read from
        // it.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                IGGPushMessage message = IGGPushMessage.create(extras, 0);

                if (message != null) {
                    // The app state comes from IGGMessageMarker and is passed as the action
                    // argument; when the subclass returns false, the default notification is
                    // posted.
                    if (!generateNotification(context, message.getMsg(), message.getMessageId(), IGGMessageMarker.getAPPState(context), message.getLaunchActivity(context))) {
                        message.notify(context,IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context),notificationIcon(context),notificationTitle(context));
                    } else {
                        // Reached only when the subclass has handled the message and returned
                        // true.
                        message.sendToMessageCenter(context);
                    }
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        IGGGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
