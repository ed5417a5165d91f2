/*
 * Turns a NotifyObject into a system notification whose type is both the notification id and the
 * PendingIntent request code, so a later object with the same type replaces the earlier
 * notification and its tap intent. On Android 8 and later a channel is registered first, since
 * builders there need a channel id.
 */
package com.zenbevio.androidplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the local notifications that AlarmService receives from an alarm.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "local_notification";
    private static final String CHANNEL_NAME = "Notification";

    /**
     * Shows the notification under its type as id, with the host app's "icon_0" drawable; a tap
     * opens the app's launch activity. The title falls back to the app name.
     */
    public static void notifyByAlarmByReceiver(Context context, NotifyObject obj) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null type maps to id 0, which all untyped notifications then share.
        int id = obj.type == null ? 0 : obj.type;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code; with
        // no launch activity the notification has no tap action.
        PendingIntent contentIntent = launchIntent == null ? null
                : PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is harmless; the system keeps the user's
            // settings for it.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(IGGSDKUtils.getIdentifier("drawable", "icon_0", context))
                .setContentTitle(obj.title != null ? obj.title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(obj.content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Without firstTime the notification shows the time it was built.
        if (obj.firstTime != null) {
            builder.setWhen(obj.firstTime);
        }
        notificationManager.notify(id, builder.build());
    }
}
