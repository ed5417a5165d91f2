/*
 * Exercises the shared ServerTimeModule through the primary-config notification and through NTP
 * sync. setUp starts the modules, then zeroes the offset and clears the synchronized flag, so each
 * test begins with an unsynchronized clock. postPrimaryConfig posts the notification the module
 * listens for, carrying a time in seconds and a request duration. The NTP test reads
 * ntpServerSelector directly and waits until it changes.
 */
package com.syvitia.sdk.utils.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** Where the server time comes from: the primary config's X-IGG time, unless it is a local copy; NTP moves on to the next server after a failure. */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeModuleTest {
    private final ServerTimeModule module = ServerTimeModule.sharedInstance();

    @Before
    public void setUp() {
        SdkModules.start();
        // The module is a shared instance, so its offset and flag must be reset here, or one
        // test's sync would carry into the next.
        module.setSeverOffsetTimestamp(0);
        module.setIsSynchronized(new AtomicBoolean(false));
    }

    @After
    public void tearDown() {
        SdkModules.stop();
    }

    private void postPrimaryConfig(boolean local) {
        IGGPrimaryAppConfig config = new IGGPrimaryAppConfig();
        config.setLocalConfig(local);
        IGGEasternStandardTime time = new IGGEasternStandardTime();
        // The time is given in seconds, not milliseconds.
        time.initWithTimestampOfSecond(1700000000L);
        LoadedPrimaryAppConfigEvent event = new LoadedPrimaryAppConfigEvent();
        event.setPrimaryAppConfig(config);
        event.setTime(time);
        event.setRequestTime(200);
        ModulesManager.notificationCenter().postNotification(new IGGNotification("primary_app_config_notification", event));
    }

    @Test
    public void remoteConfigTimePlusHalfTheRoundTripBecomesServerTime() {
        postPrimaryConfig(false);
        assertTrue(module.isSynchronizedServerTime());
        // 1700000000 s times 1000, plus half of the 200 ms request time, gives 1700000000100 ms.
        assertEquals(1700000000L * 1000 + 100, module.getSeverTimestamp());
    }

    @Test
    public void remoteConfigWithoutATimestampTakesTheDeviceClock() {
        LoadedPrimaryAppConfigEvent event = new LoadedPrimaryAppConfigEvent();
        event.setPrimaryAppConfig(new IGGPrimaryAppConfig());
        // An empty time has no timestamp, so the device clock is taken instead; the 5-second
        // window absorbs the test's own running time.
        event.setTime(new IGGEasternStandardTime());
        event.setRequestTime(200);
        ModulesManager.notificationCenter().postNotification(new IGGNotification("primary_app_config_notification", event));
        assertTrue(module.isSynchronizedServerTime());
        assertTrue(Math.abs(module.getSeverTimestamp() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void localConfigTimeIsIgnored() {
        postPrimaryConfig(true);
        // A local config's time is not used, so the flag cleared in setUp stays false.
        assertFalse(module.isSynchronizedServerTime());
    }

    @Test
    public void ntpFailureMovesToTheNextServer() throws Exception {
        int before = module.ntpServerSelector;
        // This sync is expected to fail, and the failure advances the selector.
        module.syncServerTime();
        SdkModules.await(() -> module.ntpServerSelector != before);
        // The selector moves up by one and is capped at 2; for example, 0 becomes 1.
        assertEquals(Math.min(before + 1, 2), module.ntpServerSelector);
        assertFalse(module.isSynchronizedServerTime());
    }
}
