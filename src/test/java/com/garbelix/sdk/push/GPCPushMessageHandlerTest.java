/*
 * Feeds push intents to a GPCPushMessageHandler and reads the result from Robolectric's shadow
 * NotificationManager and from listeners registered on GPCNotificationMessageCenter. A plain
 * message is expected as a notification plus an SDK listener call, and a CRM message only as a
 * TSNative listener call. setUp registers a launcher activity and pre-initializes the message
 * center, which tearDown destroys. The last test calls RichNotificationHelper directly with a
 * config that has no picture.
 */
package com.garbelix.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant.PushMessageBusinessType;
import com.garbelix.sdk.push.helper.RichNotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A received push message: a notification for a plain one, the message center for a CRM one. */
@RunWith(RobolectricTestRunner.class)
public class GPCPushMessageHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built with id 0, and the overridden title "Game" is what the notification shows.
     */
    private final GPCPushMessageHandler handler = new GPCPushMessageHandler(app, 0) {
        @Override
        public int notificationIcon() {
            return android.R.drawable.ic_dialog_info;
        }

        @Override
        public String notificationTitle() {
            return "Game";
        }
    };

    @Before
    public void setUp() {
        // the notification opens the app's launcher activity
        ComponentName launcher = new ComponentName(app, Activity.class);
        // Adds the activity with a MAIN/LAUNCHER filter to the shadow package manager, so a launch
        // intent for the app resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        GPCNotificationMessageCenter.sharedInstance().onPreInit(app, GPCConfigurationManager.sharedInstance().configuration());
    }

    @After
    public void tearDown() {
        GPCNotificationMessageCenter.sharedInstance().onDestroy();
    }

    private List<Notification> handle(String crm) {
        // The extras carry the text, the queue id and the CRM payload; null for m_crm marks a
        // plain message.
        handler.handle(new Intent().putExtra("msg", "Your troops are ready").putExtra("m_qid", "q1").putExtra("m_crm", crm));
        // Idling the main looper runs any work the handler posted before the notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageWhileTheGameIsNotRunningBecomesANotification() {
        String[] received = new String[1];
        GPCNotificationMessageCenter.sharedInstance().addPushMessageLister(PushMessageBusinessType.SDK,
                (info, text) -> received[0] = info.getMqId() + ":" + text + ":" + info.getMessageState());
        List<Notification> posted = handle(null);
        assertEquals(1, posted.size());
        assertEquals("Game", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Your troops are ready", shadowOf(posted.get(0)).getContentText());
        // The listener gets the queue id, the text and message state 2.
        assertEquals("q1:Your troops are ready:2", received[0]);
    }

    @Test
    public void aCrmMessageGoesOnlyToTheMessageCenter() {
        String[] received = new String[1];
        GPCNotificationMessageCenter.sharedInstance().addPushMessageLister(PushMessageBusinessType.TSNative,
                (info, crm) -> received[0] = crm);
        // No notification is posted, and the TSNative listener gets the raw CRM JSON.
        assertTrue(handle("{\"crm\":1}").isEmpty());
        assertEquals("{\"crm\":1}", received[0]);
    }

    @Test
    public void aBroadcastWithoutExtrasReachesNoListener() {
        String[] received = new String[1];
        GPCNotificationMessageCenter.sharedInstance().addPushMessageLister(PushMessageBusinessType.SDK,
                (info, text) -> received[0] = text);
        // setPackage makes the broadcast go only to this app; with no extras, the SDK listener is
        // never called.
        app.sendBroadcast(new Intent(GPCNotificationMessageCenter.ACTION_CODE_RECEIVER).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(received[0]);
    }

    @Test
    public void aPictureThatDoesNotDecodeStillShowsTheText() {
        // No picture is set on the config, and both calls still post a notification with the text.
        RichNotificationHelper.NotificationConfig2 config = new RichNotificationHelper.NotificationConfig2();
        config.title = "Game";
        config.content = "Your troops are ready";
        config.buttonName = "Open";
        config.smallIcon = android.R.drawable.ic_dialog_info;
        RichNotificationHelper.showBigPictureWithAction(app, config);
        // The second call uses notificationId -1 and still posts a separate notification, which
        // gives two in all.
        config.notificationId = -1;
        RichNotificationHelper.showBigPictureNotification(app, config);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals("Your troops are ready", shadowOf(posted.get(0)).getContentText());
        assertEquals("Your troops are ready", shadowOf(posted.get(1)).getContentText());
    }
}
