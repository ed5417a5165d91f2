package com.garbelix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.familyurl.LocalConfigManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Runs the module lifecycle the way GPCSDKFundamental.initialize does, for tests. */
public final class GPCModules {
    /**
     * GPCStartTest registers this same id and key with the backend, so both sides must keep the
     * same values.
     */
    public static final String GAME_ID = "1051029902";
    public static final String SECRET = "secret";

    /** The modules read this local config file (conf toml text) at pre-init. */
    public static void start(String conf) throws Exception {
        File file = File.createTempFile("gpc_conf", ".toml");
        Files.write(file.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        // This is a static field. stop() restores the default name so later tests read the bundled
        // file again.
        LocalConfigManager.S_CONF_FILE_NAME = file.getAbsolutePath();
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        configuration.setGameId(GAME_ID);
        // The gateway key has no place in the provider; the deprecated setter still feeds it.
        configuration.setSecretKey(SECRET);
        // The lifecycle steps must run in this order; pre-init reads the conf file and the
        // configuration set above.
        ModulesManager.onCreate();
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), configuration);
        ModulesManager.onAsyncInit();
        ModulesManager.onInitSDKFinish();
    }

    public static void stop() {
        ModulesManager.onDestroy();
        LocalConfigManager.S_CONF_FILE_NAME = "gpc_sdk_conf.toml";
    }

    /** Runs the main looper until the condition holds (callbacks arrive there), at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 000 ms without failing, so a missing answer shows up in the caller's
        // next assertion.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads post their callbacks before the next idle.
            Thread.sleep(20);
        }
    }
}
