/*
 * Tests the primary app-config load of IGGAppConfigService against GameBackendStandIn. A factory
 * override puts an HTTPInterceptor on every legacy service client. The interceptor records each
 * host asked, redirects hosts marked down to port 1, and strips the X-IGG header for chosen hosts.
 * setUp seeds the backend and starts SdkModules, and tearDown undoes this in reverse. The tests
 * cover the host order STATIC, DYNAMIC, SND, falling back to the saved local copy, and two loads
 * on one service. A last test drives LoadAppConfigFormServerRunnable directly through proxy
 * clients to race its timeout against a success.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.utils.factory.ServiceFactoryImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.GameBackendStandIn;

/** The primary config load through the backend stand-in: host order, then the local copy. */
@RunWith(RobolectricTestRunner.class)
public class IGGAppConfigServiceTest {
    /**
     * Hosts in the order the service is expected to try them; CONTENT is the JSON seeded in the
     * backend and expected back verbatim.
     */
    private static final String STATIC = "config.syvitia.com";
    private static final String DYNAMIC = "standby-config.syvitia.com";
    private static final String SND = "config-snd.syvitia.com";
    private static final String CONTENT = "{\"name\":\"main\"}";

    /**
     * The interceptor may append from a network thread while the test thread reads, hence a
     * copy-on-write list.
     */
    private final List<String> hosts = new CopyOnWriteArrayList<>();
    /**
     * down holds hosts whose requests are redirected to port 1; noXIgg holds hosts whose replies
     * lose the X-IGG header.
     */
    private final Set<String> down = new HashSet<>();
    private final Set<String> noXIgg = new HashSet<>();
    /**
     * Results of the latest load(); done is set by either callback and is what load() waits for.
     */
    private IGGPrimaryAppConfig loaded;
    private IGGPrimaryAppConfigBackup backup;
    private IGGException error;
    private boolean done;

    /** Records each host asked and sends the ones marked down to a closed port. */
    private final HTTPInterceptor hostSwitch = new HTTPInterceptor() {
        @Override
        public void interceptRequest(HTTPRequest request) {
            String host = request.getUrl().getHost();
            hosts.add(host);
            if (down.contains(host)) {
                try {
                    // Keeping host and path and changing only the port makes the connection fail,
                    // while the interceptor has already logged the real host name.
                    request.setUrl(new URL("http", host, 1, request.getUrl().getFile()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPResponse response) {
            if (noXIgg.contains(request.getUrl().getHost())) {
                // The header map is copied, edited and set back, and equalsIgnoreCase drops the
                // header whatever its casing.
                Map<String, List<String>> headers = new HashMap<>(response.getHeaders().getOriginalHeaders());
                headers.keySet().removeIf("X-IGG"::equalsIgnoreCase);
                response.getHeaders().setOriginalHeaders(headers);
            }
        }

        @Override
        public void interceptException(HTTPRequest request, HTTPException exception) {
        }
    };

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.setAppConfig(SdkModules.GAME_ID, "main", CONTENT);
        // Every legacy client the factory creates carries hostSwitch; the factory is installed
        // before SdkModules.start().
        Factory.setServiceFactory(new ServiceFactoryImpl() {
            @Override
            public ILegacyServiceClient createService() {
                ILegacyServiceClient service = super.createService();
                service.addHTTPInterceptor(hostSwitch);
                return service;
            }
        });
        SdkModules.start();
    }

    @After
    public void tearDown() {
        // Teardown runs in the reverse order of setUp.
        SdkModules.stop();
        Factory.setServiceFactory(null);
        GameBackendStandIn.stop();
    }

    private void load() throws InterruptedException {
        // Only done is reset, so loaded, backup and error keep values from an earlier load()
        // unless the new callback overwrites them.
        done = false;
        new IGGAppConfigService().loadPrimaryConfig("main", new IGGAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(IGGPrimaryAppConfig appConf, IGGEasternStandardTime time) {
                loaded = appConf;
                done = true;
            }

            @Override
            public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfBackup, IGGEasternStandardTime time, IGGException e) {
                backup = appConfBackup;
                error = e;
                done = true;
            }
        });
        SdkModules.await(() -> done);
        // Fails the test if await gave up before either callback ran.
        assertTrue(done);
    }

    @Test
    public void staticHostDownLoadsFromTheDynamicHost() throws Exception {
        // With only STATIC down, the service is expected to try DYNAMIC next and stop there.
        down.add(STATIC);
        load();
        assertEquals(Arrays.asList(STATIC, DYNAMIC), hosts);
        assertEquals(CONTENT, loaded.getRawString());
        // getNode names the host that answered, and the client IP is what the backend reports for
        // the local connection.
        assertEquals(DYNAMIC, loaded.getNode());
        assertEquals("127.0.0.1", loaded.getClientIP());
    }

    @Test
    public void aReplyWithoutXIggCountsAsAFailure() throws Exception {
        // The reply arrives but lacks X-IGG, and the service is expected to move on to DYNAMIC as
        // if STATIC were unreachable.
        noXIgg.add(STATIC);
        load();
        assertEquals(Arrays.asList(STATIC, DYNAMIC), hosts);
        assertEquals(DYNAMIC, loaded.getNode());
    }

    @Test
    public void allHostsDownGivesTheSavedCopy() throws Exception {
        // The first load succeeds, and the copy it stores is what the failing load returns later.
        load();
        assertNotNull(loaded);
        // Cleared so that hosts holds only the second load's requests.
        hosts.clear();
        down.addAll(Arrays.asList(STATIC, DYNAMIC, SND));
        load();
        // All three hosts are tried, in order, before the failure is reported.
        assertEquals(Arrays.asList(STATIC, DYNAMIC, SND), hosts);
        assertEquals(CONTENT, backup.appConf.getRawString());
        // isLocalConfig marks the config as the saved copy rather than a server reply.
        assertTrue(backup.appConf.isLocalConfig());
        assertTrue(error.isOccurred());
    }

    @Test
    public void allHostsDownWithoutACopyGivesNoBackup() throws Exception {
        // No load has succeeded in this test, so the failure comes with no backup.
        down.addAll(Arrays.asList(STATIC, DYNAMIC, SND));
        load();
        assertNull(backup);
        assertTrue(error.isOccurred());
    }

    @Test
    public void aSecondLoadOnTheSameServiceIsAnsweredToo() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<>();
        IGGAppConfigService.PrimaryAppConfigListener listener = new IGGAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(IGGPrimaryAppConfig appConf, IGGEasternStandardTime time) {
                results.add(appConf.getRawString());
            }

            @Override
            public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfBackup, IGGEasternStandardTime time, IGGException e) {
                results.add("failed");
            }
        };
        IGGAppConfigService service = new IGGAppConfigService();
        // The second load starts without waiting for the first; both must reach the listener, each
        // with the content.
        service.loadPrimaryConfig("main", listener);
        service.loadPrimaryConfig("main", listener);
        SdkModules.await(() -> results.size() == 2);
        assertEquals(Arrays.asList(CONTENT, CONTENT), results);
    }

    @Test
    public void theTimeoutFiringWhileTheAnswerIsHandledIsNotReportedToo() throws Exception {
        // Every boolean method of this call returns false and the others return 0.
        final HTTPCall call = (HTTPCall) Proxy.newProxyInstance(HTTPCall.class.getClassLoader(), new Class<?>[]{HTTPCall.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) false : (Object) 0);
        // Any method of the client returns that same call object.
        ILegacyServiceClient client = (ILegacyServiceClient) Proxy.newProxyInstance(ILegacyServiceClient.class.getClassLoader(),
                new Class<?>[]{ILegacyServiceClient.class}, (proxy, method, args) -> call);
        // The runnable is built directly with the proxy client and a STATIC URL, bypassing
        // IGGAppConfigService.
        final LoadAppConfigFormServerRunnable task = new LoadAppConfigFormServerRunnable(client, "http://" + STATIC + "/main", RuntimeEnvironment.getApplication());
        final List<String> outcomes = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous listener hand the thread back to the test.
        final Thread[] timer = new Thread[1];
        task.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData appConf, long spanTime) {
                outcomes.add(appConf.getRawString());
                // the five seconds run out now, while the answer is still being handled
                timer[0] = new Thread(task);
                timer[0].start();
            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {
                // The error code goes into the outcome, so a wrongly reported timeout would show
                // up in the list.
                outcomes.add("failed " + e.getCode());
            }
        });
        HTTPResponseHeaders headers = new HTTPResponseHeaders();
        // Gives the response the X-IGG header that the earlier tests show is needed for a reply to
        // count as success.
        headers.setOriginalHeaders(Collections.singletonMap("X-IGG", Collections.singletonList("1,1,2024-01-01,21," + STATIC)));
        // Called directly, as if the request had finished with no error, these headers and CONTENT
        // as the body.
        task.onHeadersRequestFinished(IGGException.noneException(), new HTTPResponseLowerCaseHeaders(headers), CONTENT);
        // join makes sure any failure the timer thread reports is already in outcomes before the
        // check.
        timer[0].join();
        // Exactly one outcome, the success; the timeout must not add a second one.
        assertEquals(Arrays.asList(CONTENT), outcomes);
    }
}
