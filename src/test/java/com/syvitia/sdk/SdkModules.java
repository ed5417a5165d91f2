/*
 * Drives the SDK module lifecycle for Robolectric tests. start runs onCreate, then onPreInit with
 * the test application, then installs a configuration for GAME_ID, then onAsyncInit, and stop runs
 * onDestroy. await polls a condition and idles the main looper between checks so that posted
 * callbacks run. It returns after 20 seconds even when the condition never holds, so callers
 * assert afterwards.
 */
package com.syvitia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.utils.modules.ModulesManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Runs the module lifecycle the way IGGSDKFundamental.initialize does, for tests. */
public final class SdkModules {
    public static final String GAME_ID = "1051029902";

    public static void start() {
        ModulesManager.onCreate();
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication());
        IGGConfigurationManager.sharedInstance().generatorConfiguration(new IGGConfigurationBuilder()
                .setGameId(GAME_ID).setSecretKey("secret").setSwitchHttps(false)
                .setRegionalCenter(IGGSDKConstant.IGGIDC.SND).setFamily(IGGSDKConstant.IGGFamily.IGG));
        ModulesManager.onAsyncInit();
    }

    public static void stop() {
        ModulesManager.onDestroy();
    }

    /** Runs the main looper until the condition holds (callbacks arrive there), at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The 20000 ms deadline is fixed when the method is called, so every call gets its own
        // full 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
