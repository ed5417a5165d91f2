/*
 * Calls MessageRouterModule's route callbacks directly, with a CompatProxyManager proxy that
 * records every posted message instead of passing it to a host. handle() runs one route with a
 * request the router builds, checks that the last posted message is a response naming that route,
 * and returns its code. The web app test also reads the intent the router starts on the host
 * activity. The event test marks SDK initialization finished around a failed-page event and undoes
 * it in finally.
 */
package com.garbelix.operations.migrate.utils.modules.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEvent;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.ui.CommonWebAppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * gpcoperations:// routes answer every request through the host's postGlobalMessage: 200 after
 * the panel call, 20002 without an Activity, 20005 for a payload that does not parse and 20006
 * for an unknown web app target. An SDK event (a failed page, its access key masked) goes to the
 * host as a gpcsdk://event/log_internal request.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRouterModuleTest {

    private final MessageRouterModule router = new MessageRouterModule();
    /**
     * Maps each route name to its callback, taken once from the router under test.
     */
    private final Map<String, Handler.Callback> routes = router.getCallbacks();
    /**
     * Every message the router posts through the proxy, in order; tests read the last one as the
     * answer.
     */
    private final List<Message> replies = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        // Sets the application context on the modules before each test.
        ModulesManager.setContext(RuntimeEnvironment.getApplication());
        CompatProxyManager.sharedInstance().setProxy(new OperationsCompatProxy() {
            public String getGameId() {
                return "1001010101";
            }

            public String getSecretKey() {
                return "";
            }

            public String getUserId() {
                return "42";
            }

            public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
                listener.onComplete(null, "sso");
            }

            // Records the message and reports it as posted, so the router sees a working host.
            public boolean postGlobalMessage(Message msg, Handler.Callback callback) {
                replies.add(msg);
                return true;
            }
        });
    }

    private int handle(String route, Activity host, JSONObject payload) {
        routes.get(route).handleMessage(router.buildRequestMessage(route, host, payload));
        // Assumes the route posted at least one message; with none, the list lookup throws.
        Message reply = replies.get(replies.size() - 1);
        assertEquals(MessageRouterState.RESPONSE.getCode(), reply.what);
        assertEquals(route, reply.getData().getString("router"));
        return reply.getData().getInt("code");
    }

    @Test
    public void versionIsAnsweredWithTheSdkVersion() throws Exception {
        assertEquals(200, handle("gpcoperations://operations/version", null, null));
        // The first reply's data_json is a JSON text whose version field holds the SDK version.
        assertEquals("1.32.0.11", new JSONObject(replies.get(0).getData().getString("data_json")).getString("version"));
    }

    @Test
    public void panelRouteWithoutAnActivityAnswers20002() {
        assertEquals(20002, handle("gpcoperations://operations/show_live_chat_panel", null, null));
    }

    @Test
    public void webAppRouteOpensThePageOrRefusesABadRequest() throws Exception {
        String route = "gpcoperations://operations/show_web_app_panel";
        JSONObject request = new JSONObject("{\"webApp\":\"event\",\"target\":{\"type\":\"url\",\"url\":\"https://goto.example/e?a=1\","
                + "\"query\":{\"b\":\"2\"}},\"options\":{\"inject\":[\"gameId\",\"ssoToken\"]}}");
        // The url target's query map is merged into its URL: a=1 plus {b:2} gives a=1&b=2, as
        // checked below.
        assertEquals(200, handle(route, activity, request));
        CommonWebDataWrapper wrapper = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(CommonWebAppController.KEY_DATA_WRAPPER);
        assertEquals("https://goto.example/e?a=1&b=2", wrapper.getUrl());
        // flags is asserted as 3 when gameId and ssoToken are requested for injection.
        assertEquals(3, wrapper.getFlags());

        request.getJSONObject("target").put("type", "file");
        // The same request with target type file is refused with 20006.
        assertEquals(20006, handle(route, activity, request));
        // A null payload makes the callback return false but still post 20005. That makes three
        // replies in all, one for each call in this test.
        assertFalse(routes.get(route).handleMessage(router.buildRequestMessage(route, activity, null)));
        assertEquals(20005, replies.get(replies.size() - 1).getData().getInt("code"));
        assertEquals(3, replies.size());
    }

    @Test
    public void aFailedPageEventGoesToTheHostWithItsAccessKeyMasked() throws Exception {
        // Marks init finished so the SDK event reaches the host; finally tears the modules down
        // again for the other tests.
        ModulesManager.onInitSDKFinish();
        try {
            SDKEvent event = new SDKEvent();
            event.setURL("https://goto.example/game/livechat/1?access_key=0123456789abcdef0123456789abcdef");
            SDKEventHelper.Companion.sdkAPIFailedEvent(event);
            Message posted = replies.get(replies.size() - 1);
            assertEquals("gpcsdk://event/log_internal", posted.getData().getString("router"));
            JSONObject payload = new JSONObject(posted.getData().getString("payload_json"));
            assertEquals("sdk.api.failed", payload.getString("name"));
            // Only the access_key value is replaced, by six asterisks; the scheme, host, path and
            // key name stay as they were.
            assertEquals("https://goto.example/game/livechat/1?access_key=******",
                    payload.getJSONObject("object").getString("api_url"));
        } finally {
            ModulesManager.onDestroy();
        }
    }
}
