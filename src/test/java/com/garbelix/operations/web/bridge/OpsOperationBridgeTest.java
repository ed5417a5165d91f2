/*
 * Calls the handlers of GPCJavaScriptOperationBridge directly and checks both their replies and
 * the GPCJavaScriptUIBehaviour calls they make. A dynamic proxy stands in for the behaviour and
 * records every method call with its arguments. The call helper feeds a caller with
 * responseHandler "cb" and collects the replies in order, and code reads the error code of a given
 * reply. The media test shows that a reply can be held back until
 * sendUploadMediaOnSelectedResponser supplies the result.
 */
package com.garbelix.operations.web.bridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The operations bridge turns page calls into screen behaviour and answers them: at once, with
 * 100400 when no screen is attached, or later for a media pick.
 */
@RunWith(RobolectricTestRunner.class)
public class OpsOperationBridgeTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> behaviourCalls = new ArrayList<>();
    private final List<GPCJavaScriptResponser> replies = new ArrayList<>();

    /**
     * Each behaviour call is recorded as the method name plus its argument list. For example,
     * turnTo("LiveChat", 1) becomes "turnTo[LiveChat, 1]". The handler returns null for every
     * method.
     */
    private final GPCJavaScriptUIBehaviour behaviour = (GPCJavaScriptUIBehaviour) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{GPCJavaScriptUIBehaviour.class},
            (proxy, method, args) -> {
                behaviourCalls.add(method.getName() + (args == null ? "" : java.util.Arrays.asList(args)));
                return null;
            });

    /**
     * Looks the handler up in the bridge's register by its name and calls it directly, so no
     * JavaScript core takes part. Each reply is appended to replies.
     */
    private void call(GPCJavaScriptOperationBridge bridge, String handler, String parameter) throws Exception {
        GPCJavaScriptCaller caller = new GPCJavaScriptCaller();
        caller.setHandler(handler);
        caller.setParameter(new JSONObject(parameter));
        caller.setResponseHandler("cb");
        bridge.getRegister().get(handler).handle(caller, new GPCJavaScriptHandlerCallback() {
            public void onResponse(GPCJavaScriptResponser responser) {
                replies.add(responser);
            }
        });
    }

    /**
     * Returns the error code of the reply at the given index in arrival order.
     */
    private int code(int reply) throws Exception {
        return replies.get(reply).getParameter().getJSONObject("error").getInt("code");
    }

    @Test
    public void turnToReachesTheScreenOrFailsWithoutOne() throws Exception {
        GPCJavaScriptOperationBridge bridge = new GPCJavaScriptOperationBridge(activity);
        call(bridge, "OPS.TurnTo", "{\"type\":\"LiveChat\",\"mode\":1}");
        // With no behaviour set, the handler still answers, with 100400.
        assertEquals(100400, code(0));

        bridge.setBehaviour(behaviour);
        call(bridge, "OPS.TurnTo", "{\"type\":\"LiveChat\",\"mode\":1}");
        assertEquals(0, code(1));
        // Once a behaviour is set, the type and mode from the page JSON reach turnTo unchanged.
        assertEquals(List.of("turnTo[LiveChat, 1]"), behaviourCalls);
    }

    @Test
    public void mediaPickIsAnsweredOnceTheFilesAreChosen() throws Exception {
        GPCJavaScriptOperationBridge bridge = new GPCJavaScriptOperationBridge(activity);
        bridge.setBehaviour(behaviour);
        // The four page fields arrive at pickupMedia in order as maximum, itemId, uploadToken and
        // maxSize, followed by a fifth argument.
        call(bridge, "OPS.UploadMedia.OnStarted", "{\"maximum\":2,\"itemId\":\"i1\",\"uploadToken\":\"t\",\"maxSize\":1024}");
        // Idling the main looper for 100 ms lets any work posted there run before behaviourCalls
        // is checked.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(List.of("pickupMedia[2, i1, t, 1024, ]"), behaviourCalls);
        // Starting a pick sends no reply. The callback waits until the chosen files are reported.
        assertEquals(0, replies.size());

        // The static call finds the waiting callback by itemId "i1", so the pending reply is not
        // tied to the bridge variable held here.
        GPCJavaScriptOperationBridge.sendUploadMediaOnSelectedResponser("i1", new JSONObject().put("count", 2));
        assertEquals(0, code(0));
        // The late reply still goes to the caller's responseHandler, and the data object passed in
        // arrives as the reply's data.
        assertEquals("cb", replies.get(0).getHandler());
        assertEquals(2, replies.get(0).getParameter().getJSONObject("data").getInt("count"));
    }
}
