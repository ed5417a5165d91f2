/*
 * show looks up the notification service, registers the channel on API 26 and above, and builds
 * the tap intent. It then lets subclasses add extras through addExtras and posts the notification.
 * A missing service or launch intent ends the call after a log line, with nothing posted.
 * Subclasses change only addExtras, and the appearance argument is not read here.
 */
package tsh.hybrid.internal.notification

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.syvitia.tsh.bean.IGGTSHybridAppearance

/**
 * Posts the push as a system notification whose tap opens the game (the launch activity named in
 * the config, else the app's launcher). The ticket factories add where the game then goes.
 */
open class DefaultNotificationFactory : TSHNotificationFactory {

    companion object {
        const val TAG = "TSHNotification"
        const val CHANNEL_ID = "tsh_crm"
    }

    override fun show(context: Application, tshNotificationConfig: TSHNotificationConfig, appearance: IGGTSHybridAppearance?) {
        val manager = context.getSystemService(Application.NOTIFICATION_SERVICE) as NotificationManager?
        if (manager == null) {
            Log.e(TAG, "no notification service")
            return
        }
        // This runs on every show. The system keeps one channel per ID, named with the app's
        // label.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.applicationInfo.loadLabel(context.packageManager), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val intent = launchIntent(context, tshNotificationConfig)
        if (intent == null) {
            Log.e(TAG, "no launch activity")
            return
        }
        addExtras(intent, tshNotificationConfig)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Below API 26 the builder is created without a channel.
        val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(context, CHANNEL_ID) else Notification.Builder(context)
        // A smallIcon of 0 falls back to the app's icon. The PendingIntent request code comes from
        // the clock, so one notification's extras do not overwrite another's under
        // FLAG_UPDATE_CURRENT. FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        builder.setContentTitle(tshNotificationConfig.title)
            .setContentText(tshNotificationConfig.content)
            .setSmallIcon(if (tshNotificationConfig.smallIcon != 0) tshNotificationConfig.smallIcon else context.applicationInfo.icon)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // A largeIcon of 0 means no large icon.
        if (tshNotificationConfig.largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, tshNotificationConfig.largeIcon))
        }
        // The ID also comes from the clock, so each push is posted as a new notification rather
        // than replacing the last one.
        manager.notify(TAG, System.currentTimeMillis().toInt(), builder.build())
    }

    private fun launchIntent(context: Application, config: TSHNotificationConfig): Intent? {
        if (!TextUtils.isEmpty(config.launchActivityName)) {
            // A configured class name wins, and setClassName takes the package from the context.
            return Intent().setClassName(context, config.launchActivityName)
        }
        // Returns null when the app has no launcher activity, which show treats as a failure.
        return context.packageManager.getLaunchIntentForPackage(context.packageName)
    }

    /**
     * Adds nothing by default, so a tap just opens the game.
     */
    open fun addExtras(intent: Intent, config: TSHNotificationConfig) {
    }
}
