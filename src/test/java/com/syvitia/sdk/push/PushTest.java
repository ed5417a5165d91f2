/*
 * Robolectric tests that start the local game backend and the SDK modules, then register a
 * listener for every push business type that records the content it receives. The first group
 * checks that push providers pass a token to the device service once, and again only after a
 * session-invalid notice. The second group checks that messages handed to the message center reach
 * either the native or the SDK listener. Registration tests swap in a spy device service and clear
 * the factory map afterwards so later tests get the real one.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import com.syvitia.sdk.IGGSDKConstant.PushMessageBusinessType;
import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.utils.factory.ModuleBaseFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.GameBackendStandIn;

/** Push registration de-duplication and the message center's routing of received messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Holds the last content per business type, since put overwrites. An empty map means no
     * listener fired.
     */
    private final Map<PushMessageBusinessType, String> handled = new HashMap<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The backend and the game's secret are set up before the SDK modules start.
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        SdkModules.start();
        ModulesManager.onInitSDKFinish(); // the gateway signing config
        // One listener per enum value lets each test assert both which type received a message and
        // which did not.
        for (PushMessageBusinessType type : PushMessageBusinessType.values()) {
            IGGNotificationMessageCenter.sharedInstance().addPushMessageLister(type,
                    (info, content) -> handled.put(type, content));
        }
    }

    @After
    public void tearDown() {
        // Modules are stopped before the backend they talk to.
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    /** Puts a device service in that records each registration as type/token/iggid. */
    private List<String> spyOnRegistrations() {
        List<String> sent = new ArrayList<>();
        // The spy is keyed by the service class name. Its register never calls super, so nothing
        // reaches the backend.
        ModuleBaseFactory.addSpy(MobileDeviceService.class.getName(), new MobileDeviceService(context) {
            @Override
            public void register(String type, String token, String adid, String iggid, String gameId) {
                // The adid and gameId arguments are dropped from the record.
                sent.add(type + "/" + token + "/" + iggid);
            }
        });
        return sent;
    }

    @Test
    public void theSameTokenIsRegisteredOnceUntilTheSessionTurnsInvalid() {
        List<String> sent = spyOnRegistrations();
        try {
            IGGGeTuiPushNotification push = new IGGGeTuiPushNotification(context);
            push.initialize("2001");
            // The repeated "token" adds nothing and "token2" adds one entry. After the invalid
            // notice, "token2" is sent again, giving 3.
            push.register("token", "");
            push.register("token", "");
            push.register("token2", "");
            // The iggid in each entry is the "2001" passed to initialize.
            assertEquals(Arrays.asList("GETUI/token/2001", "GETUI/token2/2001"), sent);
            ModulesManager.notificationCenter().postNotification(new IGGNotification("session_has_been_invalid"));
            push.register("token2", "");
            assertEquals(3, sent.size());
        } finally {
            // Without this, the spy would stay in place for later tests.
            ModuleBaseFactory.sServiceImplMap.clear();
        }
    }

    @Test
    public void anObserverLeavingOnTheNoticeDoesNotKeepItFromThePush() {
        List<String> sent = spyOnRegistrations();
        try {
            // This observer removes itself while the notice is being dispatched. The push's own
            // observer must still get the notice, so the repeated "token" is sent a second time.
            ModulesManager.notificationCenter().addObserver("session_has_been_invalid", new IGGNotificationCenter.Observer() {
                @Override
                public void onNotification(IGGNotification notification) {
                    ModulesManager.notificationCenter().removeObserver("session_has_been_invalid", this);
                }
            });
            IGGGeTuiPushNotification push = new IGGGeTuiPushNotification(context);
            push.initialize("2001");
            push.register("token", "");
            ModulesManager.notificationCenter().postNotification(new IGGNotification("session_has_been_invalid"));
            push.register("token", "");
            assertEquals(2, sent.size());
        } finally {
            ModuleBaseFactory.sServiceImplMap.clear();
        }
    }

    @Test
    public void theFcmTokenIsRegisteredAgainAfterTheSessionTurnsInvalid() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        // Makes the shadow package manager report a Google Play services package before the FCM
        // push is created.
        shadowOf(context.getPackageManager()).installPackage(gms);
        FirebaseInstanceId.setTokenForTest("fcm-1");
        List<String> sent = spyOnRegistrations();
        try {
            IGGFCMPushNotification push = new IGGFCMPushNotification(context);
            push.initialize("2001");
            ModulesManager.notificationCenter().postNotification(new IGGNotification("session_has_been_invalid"));
            push.register("fcm-1", "");
            // Only one explicit register call is made, yet two identical entries are expected. The
            // same token is therefore not skipped after the notice.
            assertEquals(Arrays.asList("FCM/fcm-1/2001", "FCM/fcm-1/2001"), sent);
        } finally {
            // Resets the test token so it does not leak into other tests.
            FirebaseInstanceId.setTokenForTest(null);
            ModuleBaseFactory.sServiceImplMap.clear();
        }
    }

    @Test
    public void aNewTokenReplacesTheDeviceRegisteredBefore() throws Exception {
        // Uses the real service, so registrations go to the backend.
        MobileDeviceService service = new MobileDeviceService(context);
        service.register("FCM", "token-a", "", "2001", SdkModules.GAME_ID);
        // Registration completes asynchronously, so this polls until the stored regId matches.
        SdkModules.await(() -> "token-a".equals(new IGGPushNotificationProfile(context).currentRegId()));
        service.register("FCM", "token-b", "", "2001", SdkModules.GAME_ID);
        SdkModules.await(() -> "token-b".equals(new IGGPushNotificationProfile(context).currentRegId()));
        // The backend keys devices as gameId/token. Only token-b is left, so the earlier device
        // was replaced rather than added to.
        assertEquals("[" + SdkModules.GAME_ID + "/token-b]", GameBackendStandIn.PUSH_DEVICES.keySet().toString());
    }

    private void receive(String crm) {
        new IGGPushMessage(0, "hello", crm, "q1", "").sendToMessageCenter(context);
        // Idling the main looper delivers the broadcast before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCrmMessageGoesToTheNativeListenerOnly() {
        receive("{\"panel\":1}");
        // A non-empty crm goes to TSNative as the crm string itself, not the "hello" body.
        assertEquals("{\"panel\":1}", handled.get(PushMessageBusinessType.TSNative));
        assertFalse(handled.containsKey(PushMessageBusinessType.SDK));
    }

    @Test
    public void aPlainMessageGoesToTheSdkListenerOnly() {
        // An empty crm sends the message body to the SDK listener.
        receive("");
        assertEquals("hello", handled.get(PushMessageBusinessType.SDK));
        assertNull(handled.get(PushMessageBusinessType.TSNative));
    }

    @Test
    public void aBroadcastWithoutExtrasReachesNoListener() {
        // The intent targets this package but carries no extras, so the center has nothing to
        // route.
        context.sendBroadcast(new Intent(IGGNotificationMessageCenter.ACTION_CODE_RECEIVER).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handled.isEmpty());
    }
}
