/*
 * A Robolectric test that starts the test backend (GameBackendStandIn) and seeds one app config
 * per game ID. It then starts SdkModules and GPCModules and loads the primary config through each
 * tree's service. Each success callback fills an AtomicReference. The test waits until both are
 * set, then checks the raw body and the node host each tree reached. tearDown stops both module
 * trees and the backend after every test, whatever its outcome.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.GPCAppConfigService;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGAppConfigService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each tree's app-config load reaches the stand-in over HTTPS through the settings alone: the
 * com.syvitia host by the hosts file, the com.garbelix one named by the shipped local config file,
 * both trusted through the stand-in's trust store.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigThroughSettingsTest {

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the next test starts with no modules or backend
        // running.
        SdkModules.stop();
        GPCModules.stop();
        GameBackendStandIn.stop();
    }

    @Test
    public void bothTreesLoadOverHttpsThroughTheSettings() throws Exception {
        GameBackendStandIn.start();
        // Each config is stored under a game ID and a name; the names match those passed to
        // loadPrimaryConfig below.
        GameBackendStandIn.setAppConfig(SdkModules.GAME_ID, "syvitia", "{\"tree\":\"syvitia\"}");
        GameBackendStandIn.setAppConfig(GPCModules.GAME_ID, "garbelix", "{\"tree\":\"garbelix\"}");
        // The callbacks set values that the test thread reads; AtomicReference makes the writes
        // visible across threads.
        AtomicReference<IGGPrimaryAppConfig> syvitia = new AtomicReference<>();
        AtomicReference<GPCPrimaryAppConfig> garbelix = new AtomicReference<>();

        SdkModules.start();
        // HTTPS is switched on before the load starts, so this tree's request goes over HTTPS.
        IGGConfigurationManager.sharedInstance().configuration().setSwitchHttps(true);
        new IGGAppConfigService().loadPrimaryConfig("syvitia", new IGGAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(IGGPrimaryAppConfig appConf, IGGEasternStandardTime time) {
                syvitia.set(appConf);
            }

            // The failure callbacks are empty: a failed load leaves its reference null, and the
            // await below decides the outcome.
            @Override
            public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime time, IGGException e) {
            }
        });
        // The GPC tree is started from the asset text, read whole as UTF-8; try-with-resources
        // closes the stream.
        try (InputStream conf = RuntimeEnvironment.getApplication().getAssets().open("gpc_sdk_conf.toml")) {
            GPCModules.start(new String(conf.readAllBytes(), StandardCharsets.UTF_8));
        }
        new GPCAppConfigService().loadPrimaryConfig("garbelix", new GPCAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(GPCPrimaryAppConfig appConfig, GPCEasternStandardTime time) {
                garbelix.set(appConfig);
            }

            @Override
            public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup backup, GPCEasternStandardTime time, GPCException e) {
            }
        });
        // Blocks until both references are set, so it does not matter which load finishes first.
        SdkModules.await(() -> syvitia.get() != null && garbelix.get() != null);

        assertEquals("{\"tree\":\"syvitia\"}", syvitia.get().getRawString());
        // The node assertions show which host each tree reached through its own settings.
        assertEquals("config.syvitia.com", syvitia.get().getNode());
        assertEquals("{\"tree\":\"garbelix\"}", garbelix.get().getRawString());
        assertEquals("config.gameservice.example", garbelix.get().getNode());
    }
}
