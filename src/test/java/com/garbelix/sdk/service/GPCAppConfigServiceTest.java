/*
 * Loads the primary app config named main through GPCAppConfigService while the tests make chosen
 * hosts fail by appending overrides to HOSTS. Each test starts GPCModules with its own config text
 * after setUp has put CONTENT on GameBackendStandIn, and load waits on done for one listener
 * callback. The fields keep the loaded config on success, or the backup and the error on failure.
 * The last two tests check that a second load is answered and that a timeout arriving while an
 * answer is handled does not report a second outcome.
 */
package com.garbelix.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.sdk.service.appconf.LoadAppConfigFormServerRunnable;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.response.HTTPResponseHeaders;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.GameBackendStandIn;

/**
 * The primary config load through the backend stand-in, tried at the static, then the dynamic,
 * then the SND host of the local config, then the saved copy. A host is "down" when the local
 * config gives it a closed port.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCAppConfigServiceTest {
    /**
     * Served as the config named main and compared with the raw string that comes back.
     */
    private static final String CONTENT = "{\"name\":\"main\"}";
    private static final String HOSTS = "[general]\nscheme = \"http\"\ndomain = \"gameservice.example\"\n";
    /**
     * Each of these lines overrides one host key, so appending it to HOSTS takes that host down.
     */
    private static final String STATIC_DOWN = "config = \"http://config.gameservice.example:1\"\n";
    private static final String DYNAMIC_DOWN = "standby-config = \"http://standby-config.gameservice.example:1\"\n";
    private static final String SND_DOWN = "config-snd = \"http://config-snd.gameservice.example:1\"\n";

    private GPCPrimaryAppConfig loaded;
    private GPCPrimaryAppConfigBackup backup;
    private GPCException error;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.setAppConfig(GPCModules.GAME_ID, "main", CONTENT);
    }

    @After
    public void tearDown() {
        GPCModules.stop();
        GameBackendStandIn.stop();
    }

    private void load() throws InterruptedException {
        done = false;
        // A new service for each call, so saved state is the only link between two loads in a
        // test.
        new GPCAppConfigService().loadPrimaryConfig("main", new GPCAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(GPCPrimaryAppConfig appConfig, GPCEasternStandardTime time) {
                loaded = appConfig;
                done = true;
            }

            @Override
            public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime time, GPCException e) {
                backup = appConfigBackup;
                error = e;
                done = true;
            }
        });
        GPCModules.await(() -> done);
        assertTrue(done);
    }

    @Test
    public void staticHostDownLoadsFromTheDynamicHost() throws Exception {
        GPCModules.start(HOSTS + STATIC_DOWN);
        load();
        assertEquals(CONTENT, loaded.getRawString());
        // The node names the host that answered, here the dynamic one.
        assertEquals("standby-config.gameservice.example", loaded.getNode());
    }

    @Test
    public void staticAndDynamicHostsDownLoadFromTheSndHost() throws Exception {
        GPCModules.start(HOSTS + STATIC_DOWN + DYNAMIC_DOWN);
        load();
        assertEquals("config-snd.gameservice.example", loaded.getNode());
    }

    @Test
    public void allHostsDownGiveTheSavedCopy() throws Exception {
        GPCModules.start(HOSTS);
        // This first load succeeds from the static host and leaves the saved copy that the second
        // load falls back to.
        load();
        assertEquals("config.gameservice.example", loaded.getNode());
        GPCModules.stop();
        GPCModules.start(HOSTS + STATIC_DOWN + DYNAMIC_DOWN + SND_DOWN);
        load();
        // With every host down, the failure callback carries the saved content, marked as local
        // config.
        assertEquals(CONTENT, backup.appConf.getRawString());
        assertTrue(backup.appConf.isLocalConfig());
        assertTrue(error.isOccurred());
    }

    @Test
    public void aSecondLoadOnTheSameServiceIsAnsweredToo() throws Exception {
        GPCModules.start(HOSTS);
        // Synchronized because the two callbacks may arrive on other threads.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        GPCAppConfigService.PrimaryAppConfigListener listener = new GPCAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(GPCPrimaryAppConfig appConfig, GPCEasternStandardTime time) {
                results.add(appConfig.getRawString());
            }

            @Override
            public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime time, GPCException e) {
                results.add("failed");
            }
        };
        GPCAppConfigService service = new GPCAppConfigService();
        service.loadPrimaryConfig("main", listener);
        service.loadPrimaryConfig("main", listener);
        // Waits for both answers rather than a done flag, since one listener serves two loads.
        GPCModules.await(() -> results.size() == 2);
        assertEquals(Arrays.asList(CONTENT, CONTENT), results);
    }

    @Test
    public void theTimeoutFiringWhileTheAnswerIsHandledIsNotReportedToo() throws Exception {
        GPCModules.start(HOSTS);
        // Any boolean method of this call returns false and any other returns 0.
        final HTTPCall call = (HTTPCall) Proxy.newProxyInstance(HTTPCall.class.getClassLoader(), new Class<?>[]{HTTPCall.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) false : (Object) 0);
        // Every client method returns the same dummy call, so no real request is sent.
        ILegacyServiceClient client = (ILegacyServiceClient) Proxy.newProxyInstance(ILegacyServiceClient.class.getClassLoader(),
                new Class<?>[]{ILegacyServiceClient.class}, (proxy, method, args) -> call);
        final LoadAppConfigFormServerRunnable task = new LoadAppConfigFormServerRunnable(client, "http://config.gameservice.example/main", RuntimeEnvironment.getApplication());
        final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
        final Thread[] timer = new Thread[1];
        // start registers the listener, and the answer is then fed in by hand below.
        task.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(GPCAppConfData appConfigData, long requestTimeMs) {
                outcomes.add(appConfigData.getRawString());
                // the five seconds run out now, while the answer is still being handled
                timer[0] = new Thread(task);
                timer[0].start();
            }

            @Override
            public void onAppConfigLoadFail(GPCException error) {
                outcomes.add("failed " + error.getCode());
            }
        });
        HTTPResponseHeaders headers = new HTTPResponseHeaders();
        // The header is given in its original case and wrapped in the lower-case view the task
        // reads.
        headers.setOriginalHeaders(Collections.singletonMap("X-IGG", Collections.singletonList("1,1,2024-01-01,21,config.gameservice.example")));
        // Delivers the headers and CONTENT straight to the task on this thread, which takes the
        // success path.
        task.onHeadersRequestFinished(GPCException.noneException(), new HTTPResponseLowerCaseHeaders(headers), CONTENT);
        // Joining makes sure the timer thread has run the task before the outcomes are checked.
        // Only CONTENT is expected, with no failed entry.
        timer[0].join();
        assertEquals(Arrays.asList(CONTENT), outcomes);
    }
}
