/*
 * Tests how GPCJavaScriptCoreImpl routes page calls to registered bridges and how
 * GPCWebViewJavaScriptBridge answers a message it cannot decode. The bridge helper builds a bridge
 * with one named handler. The call helper sends a caller with responseHandler "cb_1" through the
 * core and returns the reply's parameter JSON, which the tests check for error codes and data. The
 * last test goes through a real WebView and decodes the script evaluated on it.
 */
package com.garbelix.operations.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.webkit.WebView;

import com.garbelix.operations.web.core.GPCWebViewJavaScriptBridge;
import com.garbelix.operations.web.core.api.GPCJavaScriptBridge;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandler;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;
import com.garbelix.operations.web.core.impl.GPCJavaScriptCoreImpl;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Page calls reach the bridge that registered the handler; the reply goes to the page's
 * responseHandler, and unknown or failing handlers are answered with an error code.
 */
@RunWith(RobolectricTestRunner.class)
public class OpsJavaScriptBridgeTest {

    /**
     * Builds a bridge that reports version "1.0" and exposes exactly one handler name.
     */
    private static GPCJavaScriptBridge bridge(final String name, final String handlerName, final GPCJavaScriptHandler handler) {
        return new GPCJavaScriptBridge() {
            public String getBridgeName() {
                return name;
            }

            public String getBridgeVersion() {
                return "1.0";
            }

            // A new map is built on every call. The handler value may be null, as the first bridge
            // in the dispatch test uses it.
            public HashMap<String, GPCJavaScriptHandler> getRegister() {
                HashMap<String, GPCJavaScriptHandler> map = new HashMap<>();
                map.put(handlerName, handler);
                return map;
            }
        };
    }

    /**
     * Sends one call through the core and returns the reply's parameter object.
     */
    private static JSONObject call(GPCJavaScriptCoreImpl core, String handler) throws Exception {
        GPCJavaScriptCaller caller = new GPCJavaScriptCaller();
        caller.setHandler(handler);
        caller.setParameter(new JSONObject());
        caller.setResponseHandler("cb_1");
        final AtomicReference<GPCJavaScriptResponser> reply = new AtomicReference<>();
        core.call(caller, new GPCJavaScriptHandlerCallback() {
            public void onResponse(GPCJavaScriptResponser responser) {
                reply.set(responser);
            }
        });
        // The reply is read as soon as core.call returns, so this helper only works for handlers
        // that answer synchronously. It also checks that the reply is addressed to the caller's
        // responseHandler.
        assertEquals("cb_1", reply.get().getHandler());
        return reply.get().getParameter();
    }

    @Test
    public void dispatchesToTheBridgeHoldingTheHandler() throws Exception {
        GPCJavaScriptCoreImpl core = new GPCJavaScriptCoreImpl();
        // The first bridge does not hold "A.Do", so the core has to look further than the first
        // registered bridge.
        core.registerJavaScriptBridge(bridge("first", "A.Other", null));
        core.registerJavaScriptBridge(bridge("second", "A.Do", new GPCJavaScriptHandler() {
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                responser.setSuccessParameter();
                callback.onResponse(responser);
            }
        }));
        // Error code 0 means the second bridge's handler ran and called setSuccessParameter.
        assertEquals(0, call(core, "A.Do").getJSONObject("error").getInt("code"));
        // The built-in version handler returns a data object keyed by bridge name, here "second"
        // mapped to its "1.0".
        assertEquals("1.0", call(core, "BridgeCore.GetJSBridgeVersion").getJSONObject("data").getString("second"));
    }

    @Test
    public void unknownHandlerAnswers100404AndAFailingOne100405() throws Exception {
        GPCJavaScriptCoreImpl core = new GPCJavaScriptCoreImpl();
        core.registerJavaScriptBridge(bridge("b", "A.Boom", new GPCJavaScriptHandler() {
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                throw new IllegalStateException("boom");
            }
        }));
        // No registered bridge has "A.Missing", and the core still answers on the responseHandler
        // with 100404.
        assertEquals(100404, call(core, "A.Missing").getJSONObject("error").getInt("code"));
        // The exception thrown by the handler is turned into a reply with 100405 rather than
        // escaping core.call.
        assertEquals(100405, call(core, "A.Boom").getJSONObject("error").getInt("code"));
    }

    @Test
    public void undecodableCallIsAnsweredOnTheErrorHandler() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // The page side sends Base64 of URL-encoded text. Encoding "not json" this way gets
        // through both layers and fails only at JSON parsing.
        new GPCWebViewJavaScriptBridge(webView).GPCJavaScriptBridge_JSToNative(
                Base64.encodeToString(URLEncoder.encode("not json", "UTF-8").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        String js = null;
        // The answer is evaluated later, so the loop idles the main looper up to 100 times, 20 ms
        // apart (about 2 s), until the WebView shadow records a script.
        for (int i = 0; i < 100 && js == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            js = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        }
        assertTrue(js, js.startsWith("javascript:GPCJavaScriptBridge_NativeToJS('"));
        // The payload is the single-quoted argument of GPCJavaScriptBridge_NativeToJS.
        String payload = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));
        // Reverses the page-side encoding: Base64 decode, then URL decode, then parse as JSON.
        JSONObject reply = new JSONObject(URLDecoder.decode(new String(Base64.decode(payload, Base64.NO_WRAP), StandardCharsets.UTF_8), "UTF-8"));
        assertEquals("BridgeCore.JSCallNativeOnError", reply.getString("handler"));
        // The decode failure is reported through the BridgeCore.JSCallNativeOnError handler with
        // code 100001.
        assertEquals(100001, reply.getJSONObject("parameter").getJSONObject("error").getInt("code"));
    }
}
