/*
 * Checks which id the data-center module registers the device with, read through
 * getDeviceRegisterId after SdkModules.start. Each test sets the build fingerprint or the
 * advertising id before start. tearDown stops the modules and clears the advertising id, so the
 * next test starts without one.
 */
package com.syvitia.sdk.utils.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.bean.IGGDeviceIdInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Which id the device registers with: a fresh UUID on an emulator, else the stored id, else the advertising id, else a UUID. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdModuleTest {

    @After
    public void tearDown() {
        SdkModules.stop();
        AdvertisingIdClient.setAdvertisingIdForTest(null);
    }

    private static IGGDeviceIdInfo deviceId() {
        return ModulesManager.dataCenterModule().getDeviceRegisterId();
    }

    @Test
    public void anEmulatorUsesTheSessionUuid() {
        // A generic sdk_gphone fingerprint marks the device as an emulator, so the advertising id
        // set next is passed over in favour of the session UUID.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        AdvertisingIdClient.setAdvertisingIdForTest("ad-1");
        SdkModules.start();
        assertTrue(deviceId().isEmulator);
        assertEquals(IGGIdsManager.sharedInstance().getUUID(), deviceId().uuid);
    }

    @Test
    public void theFirstIdIsStoredAndKept() {
        AdvertisingIdClient.setAdvertisingIdForTest("ad-1");
        SdkModules.start();
        assertEquals("ad-1", deviceId().gaid);
        // After a restart with a different advertising id the first one is still reported, which
        // shows it was stored at the first start and read back.
        SdkModules.stop();
        AdvertisingIdClient.setAdvertisingIdForTest("ad-2");
        SdkModules.start();
        assertEquals("ad-1", deviceId().gaid);
        assertFalse(deviceId().isEmulator);
    }

    @Test
    public void withoutAnAdvertisingIdAUuidIsUsed() {
        // No advertising id was set, so registration falls back to the UUID from IGGIdsManager.
        SdkModules.start();
        assertEquals(IGGIdsManager.sharedInstance().getUUID(), deviceId().uuid);
    }
}
