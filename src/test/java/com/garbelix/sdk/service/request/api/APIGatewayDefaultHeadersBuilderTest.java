/*
 * Tests that ServiceClient requests carry signed headers GameBackendStandIn accepts. Each test
 * registers the game with a chosen secret, sends one request with guest_id "guest-1" by GET or
 * POST, and waits for the listener to set result. The listener turns the outcome into "success",
 * "business <code>" or "fail <status>". With GPCModules.SECRET both methods succeed; registering
 * any other secret makes the backend answer HTTP 401.
 */
package com.garbelix.sdk.service.request.api;

import static org.junit.Assert.assertEquals;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;
import com.garbelix.sdk.utils.modules.ModulesManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import backend.GameBackendStandIn;

/** API gateway requests signed with the game's key, checked by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class APIGatewayDefaultHeadersBuilderTest {
    /**
     * Null until a callback fires; the wait in call() ends on the first non-null value.
     */
    private String result;

    private final ServiceClientResponseListener listener = new ServiceClientResponseListener() {
        @Override
        public void onSuccess(JSONObject object) {
            result = "success";
        }

        @Override
        public void onBusinessError(int code, JSONObject object) {
            result = "business " + code;
        }

        @Override
        public void onFail(int statusCode) {
            result = "fail " + statusCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GPCModules.start("[general]\nscheme = \"http\"\ndomain = \"gameservice.example\"\n");
    }

    @After
    public void tearDown() {
        GPCModules.stop();
        GameBackendStandIn.stop();
    }

    private void call(boolean post, String secret) throws InterruptedException {
        // The secret the backend checks signatures against for this game.
        GameBackendStandIn.addGame(GPCModules.GAME_ID, secret);
        HashMap<String, String> params = new HashMap<>();
        params.put("guest_id", "guest-1");
        if (post) {
            // POST sends the params as a body; GET sends them on a different path as a query.
            ModulesManager.serviceFactory().getServiceClient().post("/ums/member/guest", params, null, listener);
        } else {
            ModulesManager.serviceFactory().getServiceClient().get("/ums/member/binding/guest", params, null, listener);
        }
        GPCModules.await(() -> result != null);
    }

    @Test
    public void aSignedGetIsAccepted() throws Exception {
        call(false, GPCModules.SECRET);
        assertEquals("success", result);
    }

    @Test
    public void aSignedPostWithItsBodyDigestIsAccepted() throws Exception {
        call(true, GPCModules.SECRET);
        assertEquals("success", result);
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefused() throws Exception {
        call(false, "another-secret");
        assertEquals("fail 401", result);
    }
}
