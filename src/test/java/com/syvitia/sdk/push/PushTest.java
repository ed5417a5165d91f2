package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvitia.sdk.IGGSDKConstant.PushMessageBusinessType;
import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import backend.GameBackendStandIn;

/** Push registration de-duplication and the message center's routing of received messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Map<PushMessageBusinessType, String> handled = new HashMap<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        SdkModules.start();
        ModulesManager.onInitSDKFinish(); // the gateway signing config
        for (PushMessageBusinessType type : PushMessageBusinessType.values()) {
            IGGNotificationMessageCenter.sharedInstance().addPushMessageLister(type,
                    (info, content) -> handled.put(type, content));
        }
    }

    @After
    public void tearDown() {
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    @Test
    public void theSameRegistrationIsRefusedUntilForced() {
        IGGSwitcherOfDeviceRegister guard = new IGGSwitcherOfDeviceRegister(context);
        assertTrue(guard.canRegister("g", "1", "token"));
        assertFalse(guard.canRegister("g", "1", "token"));
        assertTrue(guard.canRegister("g", "1", "token2"));
        guard.registerForciblyNextTime();
        assertTrue(guard.canRegister("g", "1", "token2"));
    }

    @Test
    public void aNewTokenReplacesTheDeviceRegisteredBefore() throws Exception {
        MobileDeviceService service = new MobileDeviceService(context);
        service.register("FCM", "token-a", "", "2001", SdkModules.GAME_ID);
        SdkModules.await(() -> "token-a".equals(new IGGPushNotificationProfile(context).currentRegId()));
        service.register("FCM", "token-b", "", "2001", SdkModules.GAME_ID);
        SdkModules.await(() -> "token-b".equals(new IGGPushNotificationProfile(context).currentRegId()));
        assertEquals("[" + SdkModules.GAME_ID + "/token-b]", GameBackendStandIn.PUSH_DEVICES.keySet().toString());
    }

    private void receive(String crm) {
        Intent intent = new Intent(IGGNotificationMessageCenter.ACTION_CODE_RECEIVER).setPackage(context.getPackageName())
                .putExtra("msg", "hello").putExtra("m_qid", "q1").putExtra("m_crm", crm);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCrmMessageGoesToTheNativeListenerOnly() {
        receive("{\"panel\":1}");
        assertEquals("{\"panel\":1}", handled.get(PushMessageBusinessType.TSNative));
        assertFalse(handled.containsKey(PushMessageBusinessType.SDK));
    }

    @Test
    public void aPlainMessageGoesToTheSdkListenerOnly() {
        receive("");
        assertEquals("hello", handled.get(PushMessageBusinessType.SDK));
        assertNull(handled.get(PushMessageBusinessType.TSNative));
    }
}
