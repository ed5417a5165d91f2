/*
 * Runs the plug-in's FirebaseMessagingService under Robolectric against the real SDK classes,
 * putting recording doubles into the SDK's own registries. One test spies on MobileDeviceManager
 * through ModuleBaseFactory and shows that onNewToken passes a token on only after
 * GPCModules.start. The other puts an OperationsSDKModule at the front of OperationsSDK's module
 * list, then checks that a received push reaches it and that the default compat proxy ends up
 * installed. tearDown resets the spy map and the started state, because both are static and would
 * otherwise carry over into the next test.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.sdk.GPCModules;
import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.sdk.misc.MobileDeviceManager;
import com.garbelix.sdk.utils.factory.ModuleBaseFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The plug-in's FCM service: pushes go on to OperationsSDK, refreshed tokens to the SDK only after
 * its initialisation.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    @After
    public void tearDown() {
        // Both the spy map and GPCModules' started state outlive a test, so clearing them here
        // keeps one test's spy or initialisation out of the next.
        ModuleBaseFactory.sServiceImplMap.clear();
        GPCModules.stop();
    }

    @Test
    public void newTokenIsRegisteredOnlyOnceTheSdkIsInitialised() throws Exception {
        final List<String> tokens = new ArrayList<>();
        // The spy only records what reaches onPushTokenRefresh, so the assertions below see
        // exactly the tokens the service handed on.
        ModuleBaseFactory.addSpy(MobileDeviceManager.class.getName(), new MobileDeviceManager(RuntimeEnvironment.getApplication()) {
            @Override
            public void onPushTokenRefresh(String type, String newToken) {
                tokens.add(newToken);
            }
        });
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);

        // Before initialisation the token is dropped, not queued: the list is empty here and later
        // holds after-init alone.
        service.onNewToken("before-init");
        assertEquals(Collections.emptyList(), tokens);

        // An empty argument is enough to count as started for this check.
        GPCModules.start("");
        service.onNewToken("after-init");
        assertEquals(Collections.singletonList("after-init"), tokens);
    }

    @Test
    public void pushDataGoesToOperationsSdkWithTheDefaultProxy() {
        final List<Map<String, String>> payloads = new ArrayList<>();
        // The module list is private to the shared singleton, so it is read by reflection and
        // edited in place.
        List<OperationsSDKModule> modules = ReflectionHelpers.getField(OperationsSDK.sharedInstance(), "modules");
        modules.add(0, new OperationsSDKModule() {
            @Override
            public boolean didReceiveLinkOneMessage(int category, String payload) {
                return false;
            }

            // Only this hook records anything; the other two overrides do nothing beyond
            // returning.
            @Override
            public boolean didReceiveRemoteNotifications(Application application, Map<String, String> payload, OperationsSDKNotificationConfig config) {
                payloads.add(payload);
                return true;
            }

            @Override
            public void setNotificationsEnabledInGame(boolean enabled) {
            }
        });
        Bundle bundle = new Bundle();
        // A bundle holding only "from" gives a message with no data keys, so the payload expected
        // below is an empty map.
        bundle.putString("from", "sender");
        // no data keys: the base handler, which needs the host app's "app_name", posts nothing
        try {
            Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        } finally {
            // Removal sits in finally because the list belongs to the OperationsSDK singleton; if
            // the call threw, the recorder would otherwise stay in place for later tests.
            modules.remove(0);
        }

        assertEquals(Collections.singletonList(Collections.<String, String>emptyMap()), payloads);
        // Handling the push also leaves OperationsSDKDefaultCompatProxy as CompatProxyManager's
        // outside proxy, which is read by reflection.
        assertEquals(OperationsSDKDefaultCompatProxy.class,
                ReflectionHelpers.getField(CompatProxyManager.sharedInstance(), "outsideProxy").getClass());
    }
}
