package com.garbelix.operations.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.IntentHelper;
import com.garbelix.util.LogUtils;
import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.ui.CommonWebAppController;

import java.util.HashMap;

/**
 * Posts the push as a system notification whose tap opens the web app's page
 * (CommonWebAppController, marked as opened from a notification); when the page address cannot
 * be resolved the tap just opens the game.
 */
public class DefaultActivityNotificationImpl {

    private static final String TAG = "DefaultActivityNotificationImpl";
    private static final String CHANNEL_ID = "ops_web_app";

    public void notification(Application application, NotificationConfig config) {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            LogUtils.e(TAG, "no notification service");
            return;
        }
        // From Android 8 (API 26) a notification needs a channel. Creating an existing channel
        // again only updates its name, so doing it on every post is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    application.getApplicationInfo().loadLabel(application.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(application, CHANNEL_ID)
                : new Notification.Builder(application);
        builder.setContentTitle(config.getTitle())
                .setContentText(config.getContent())
                .setSmallIcon(config.getSmallIcon() != 0 ? config.getSmallIcon() : application.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(application, (int) System.currentTimeMillis(),
                        createIntent(application, config), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (config.getLargeIcon() != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), config.getLargeIcon()));
        }
        // The id is the low 32 bits of the current milliseconds, so a new post does not replace an
        // earlier one under the same tag.
        manager.notify(TAG, (int) System.currentTimeMillis(), builder.build());
    }

    private Intent createIntent(Application application, NotificationConfig config) {
        try {
            // Any exception while building the page's data, the URL included, lands in the catch
            // below.
            CommonWebDataWrapper wrapper = new CommonWebDataWrapper();
            wrapper.setAppName(config.getWebAppId());
            wrapper.setUrl(APIHelperKt.getWebUrl(APIHelperKt.URL_GOTO));
            wrapper.setHomeUrl(wrapper.getUrl());
            HashMap<String, String> payload = new HashMap<>();
            // An empty payload is left out, so the page gets an empty map.
            if (!TextUtils.isEmpty(config.getWebAppPayload())) {
                payload.put("web_app_payload", config.getWebAppPayload());
            }
            wrapper.setPayload(payload);
            // The page needs the user: both the SSO token and the game id go on the URL.
            wrapper.setFlags(3);
            wrapper.setOpenSource(CommonWebDataWrapper.SOURCE_NOTIFICATION);
            Intent intent = new Intent(application, CommonWebAppController.class);
            intent.putExtra("data_wrapper", wrapper);
            // Needed because the activity is started from the notification, outside any task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (Exception e) {
            LogUtils.e(TAG, "web app address unavailable, opening the game", e);
            return IntentHelper.getAppLaunchIntent(application);
        }
    }
}
