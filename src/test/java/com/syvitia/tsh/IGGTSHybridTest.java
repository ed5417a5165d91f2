/*
 * Feeds push payloads to IGGTSHybrid.didReceiveRemoteNotifications and counts the notifications
 * recorded by Robolectric's NotificationManager shadow. Foreground or background is set through a
 * single running-process entry for this package on the ActivityManager shadow. page is a
 * BroadcastSender receiver that accepts only a notification action whose data carries question_id
 * 77, the id used in crm(). The in-game switch lives on the shared IGGTSHybrid instance, so
 * tearDown turns it off and unregisters page to keep the tests apart.
 */
package com.syvitia.tsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tsh.hybrid.internal.broadcast.BroadcastSender;

/**
 * CRM pushes: only "m_crm" payloads are taken; in the background a system notification is posted,
 * in the foreground only when no open page took the broadcast and in-game notifications are on.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGTSHybridTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BroadcastSender.Receiver page = new BroadcastSender.Receiver() {
        @Override
        public boolean onReceive(String action, String data) {
            // page returns true only for this one ticket, so the CRM payload's id must arrive in
            // the broadcast data as question_id "77".
            return "ACTION_TSH_NOTIFICATION".equals(action) && data.contains("\"question_id\":\"77\"");
        }
    };

    private final IGGTSHybirdNotificationConfig config = new IGGTSHybirdNotificationConfig();

    {
        // An instance initializer sets the launch activity name on the config that is passed along
        // with CRM payloads.
        config.setLaunchActivityName("android.app.Activity");
    }

    @After
    public void tearDown() {
        BroadcastSender.unregister(page);
        IGGTSHybrid.sharedInstance().setNotificationsEnabledInGame(false);
    }

    private Map<String, String> crm() {
        Map<String, String> payload = new HashMap<>();
        // m_crm holds a JSON string whose id is the ticket id that page checks for.
        payload.put("m_crm", "{\"id\":\"77\"}");
        payload.put("m_title", "Support");
        payload.put("msg", "Your ticket has a reply");
        return payload;
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        // The process entry's importance is the only thing the tests vary to switch between
        // foreground and background.
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void crmPushInBackgroundPostsANotificationOtherPushesAreNotTaken() {
        setForeground(false);
        BroadcastSender.register(page);
        Map<String, String> other = new HashMap<>();
        other.put("msg", "hello");

        // A payload without m_crm is refused with false, even though page is registered.
        assertFalse(IGGTSHybrid.sharedInstance().didReceiveRemoteNotifications(app, other, null));
        // In the background, page's registration does not stop the system notification from being
        // posted.
        assertTrue(IGGTSHybrid.sharedInstance().didReceiveRemoteNotifications(app, crm(), config));
        assertEquals(1, notifications());
    }

    @Test
    public void crmPushInForegroundTakenByAPagePostsNothing() {
        setForeground(true);
        IGGTSHybrid.sharedInstance().setNotificationsEnabledInGame(true);
        BroadcastSender.register(page);

        // page takes the broadcast, so nothing is posted even though the in-game switch is on.
        assertTrue(IGGTSHybrid.sharedInstance().didReceiveRemoteNotifications(app, crm(), config));
        assertEquals(0, notifications());
    }

    @Test
    public void crmPushInForegroundNotTakenPostsOnlyWithInGameNotificationsOn() {
        setForeground(true);
        // No receiver is registered and the switch is still off, so nothing is posted; the same
        // push after the switch is turned on posts one.
        IGGTSHybrid.sharedInstance().didReceiveRemoteNotifications(app, crm(), config);
        assertEquals(0, notifications());

        IGGTSHybrid.sharedInstance().setNotificationsEnabledInGame(true);
        IGGTSHybrid.sharedInstance().didReceiveRemoteNotifications(app, crm(), config);
        assertEquals(1, notifications());
    }
}
