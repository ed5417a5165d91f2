/*
 * Schedules and cancels exact wake-up alarms that start a service in this app's package. An alarm
 * is identified by its action and request code, so cancelAlarmTimer must be given the same pair
 * that setAlarmTimer used.
 */
package com.zenbevio.androidplugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public class AlarmTimerUtil {
    /**
     * timeStamp is wall-clock milliseconds since the epoch (RTC_WAKEUP), and the alarm fires even
     * in Doze idle. Setting it again with the same action and requestCode replaces the earlier
     * alarm, and FLAG_UPDATE_CURRENT replaces its extras too.
     */
    public static void setAlarmTimer(Context context, int requestCode, long timeStamp, String action, Map<String, Serializable> extras) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            for (String key : extras.keySet()) {
                intent.putExtra(key, extras.get(key));
            }
        }

        PendingIntent pendingIntent =
                PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeStamp, pendingIntent);
    }

    public static void cancelAlarmTimer(Context context, String action, int requestId){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(context, requestId, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
