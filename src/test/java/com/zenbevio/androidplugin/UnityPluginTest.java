/*
 * Drives the plug-in's local-notification path under Robolectric. AlarmTimerUtil schedules and
 * cancels exact alarms. Each fired alarm starts AlarmService, which reads the NotifyObject carried
 * under KEY_NOTIFY and posts it with the object's type as the notification id. The shadow
 * AlarmManager, NotificationManager and context let the tests fire alarms, run the services that
 * were started and read what got posted. Two more checks cover IGGSDKUtils: its GDPR consent, read
 * from default shared preferences, and its price formatting, which depends on the locale.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;

/**
 * The plug-in's jobs that Unity calls by name: local notifications by alarm, consent and price.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

    /**
     * Every alarm intent uses this action, and a cancel has to name it together with the request
     * code to find the alarm again.
     */
    private static final String ACTION = "com.zenbevio.androidplugin.ALARM_NOTIFY";

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The consent test reads its preferences through this static field, so each test gives it
        // a freshly set-up activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void alarmIsScheduledExactlyAndCancelledByActionAndRequestCode() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Request code 7, trigger time 123456 ms; the map holds the extras the alarm's intent is
        // meant to carry.
        AlarmTimerUtil.setAlarmTimer(context, 7, 123456L, ACTION,
                Collections.<String, Serializable>singletonMap("KEY_NOTIFY", "x"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must be RTC_WAKEUP at the exact time given and allowed to fire while the
        // device is idle.
        assertEquals(123456L, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());

        // Cancelling with the same action and request code clears it, which shows the alarm is
        // keyed by those two values.
        AlarmTimerUtil.cancelAlarmTimer(context, ACTION, 7);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void alarmServicePostsTheNotifyObjectItCarries() throws Exception {
        NotifyObject notifyObject = new NotifyObject();
        notifyObject.type = 12;
        notifyObject.title = "Energy full";
        notifyObject.content = "Come back and play";
        // NotifyObject.to turns the object into the value the service reads back from KEY_NOTIFY.
        Intent intent = new Intent(ACTION).putExtra("KEY_NOTIFY", NotifyObject.to(notifyObject));
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);

        // Type 12 becomes the notification id, so the notification is looked up by 12.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
        assertEquals("Energy full", shadowOf(notification).getContentTitle());
        assertEquals("Come back and play", shadowOf(notification).getContentText());
    }

    @Test
    public void firedAlarmsPostTheirNotificationsACancelledOneDoesNot() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Three alarms with ids 1 to 3 fire at 1000, 2000 and 3000 ms, each titled "Alarm n"; id 3
        // is cancelled before any of them fires.
        for (int id = 1; id <= 3; id++) {
            NotifyObject notifyObject = new NotifyObject();
            notifyObject.type = id;
            notifyObject.title = "Alarm " + id;
            AlarmTimerUtil.setAlarmTimer(context, id, 1000L * id, ACTION,
                    Collections.<String, Serializable>singletonMap("KEY_NOTIFY", NotifyObject.to(notifyObject)));
        }
        AlarmTimerUtil.cancelAlarmTimer(context, ACTION, 3);
        // Firing sends each PendingIntent, and Robolectric records that as a started service
        // instead of running it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        // the device starts the service that each started intent resolves to
        for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; ) {
            assertEquals(AlarmService.class.getName(), context.getPackageManager().resolveService(started, 0).serviceInfo.name);
            Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        }

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancelled alarm never fires, so exactly two notifications are posted, with ids 1 and
        // 2.
        assertEquals(2, shadowOf(notifications).size());
        assertEquals("Alarm 1", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
        assertEquals("Alarm 2", shadowOf(shadowOf(notifications).getNotification(2)).getContentTitle());
    }

    @Test
    public void aRescheduledAlarmPostsItsNewNotification() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Both schedules use request code 5, so the second must replace the first; only "Energy
        // full" can be posted.
        for (String title : new String[]{"Energy half", "Energy full"}) {
            NotifyObject notifyObject = new NotifyObject();
            notifyObject.type = 5;
            notifyObject.title = title;
            AlarmTimerUtil.setAlarmTimer(context, 5, 5000L, ACTION,
                    Collections.<String, Serializable>singletonMap("KEY_NOTIFY", NotifyObject.to(notifyObject)));
        }
        // One fire and one service run are enough; the posted title proves the replacing alarm
        // also carried the new extras.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Robolectric.buildService(AlarmService.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("Energy full", shadowOf(notification).getContentTitle());
    }

    @Test
    public void consentNeedsPurposeOneGranted() {
        // With no IABTCF_PurposeConsents value stored, there is no consent.
        assertFalse(IGGSDKUtils.HasConsentGDPR());
        // Purpose 1 is the first character of the TCF purpose-consents string, so "0111" grants
        // purposes 2 to 4 only and still gives no consent.
        PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity).edit()
                .putString("IABTCF_PurposeConsents", "0111").commit();
        assertFalse(IGGSDKUtils.HasConsentGDPR());
        // "1000" grants purpose 1 alone, and that is enough.
        PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity).edit()
                .putString("IABTCF_PurposeConsents", "1000").commit();
        assertTrue(IGGSDKUtils.HasConsentGDPR());
    }

    @Test
    public void priceIsFormattedInTheDefaultLocalesCurrency() {
        // FormatPrice follows Locale.getDefault(), which is why the test sets it; under US, "4.99"
        // comes out as $4.99.
        Locale.setDefault(Locale.US);
        assertEquals("$4.99", IGGSDKUtils.FormatPrice("4.99"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericPriceThrows() {
        Locale.setDefault(Locale.US);
        // A non-numeric price does not fall back to any default; the parse failure reaches the
        // caller.
        IGGSDKUtils.FormatPrice("free");
    }
}
