/*
 * Drives RealNameVerificationCacheService.loadBackupState against the backend run by
 * GameBackendStandIn, and checks what it reports on success and on failure. setUp registers a
 * game, signs in a guest and seeds an authorized state for that account. The proxy hands the
 * service the current accessKey and ssoToken fields, so reassigning them between calls changes
 * what the next load sends. The test loads once successfully, then switches to a new access key
 * with an SSO token the backend is expected to reject, and expects the earlier state back with an
 * error.
 */
package com.syvitia.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.realname.service.RealNameVerificationCacheService;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.GameBackendStandIn;

/** The real-name state falls back to the last saved one when the server cannot be asked. */
@RunWith(RobolectricTestRunner.class)
public class RealNameVerificationCacheServiceTest {
    /**
     * These fields are read by the proxy and written by the load callback; the test body reassigns
     * accessKey and ssoToken between loads.
     */
    private String accessKey;
    private String ssoToken;
    private IGGException error;
    private IGGRealNameVerificationResult result;
    private long timestamp;
    private boolean done;

    /**
     * The proxy reads the fields at call time instead of capturing them, so each load uses
     * whatever the test assigned last; getIGGId looks up the account id for the current key.
     */
    private final IGGRealNameVerificationCompatProxy proxy = new IGGRealNameVerificationCompatProxy() {
        public String getIGGId() { return String.valueOf(GameBackendStandIn.accountOf(accessKey).id); }
        public String getGameId() { return SdkModules.GAME_ID; }
        public String getAccessKey() { return accessKey; }
        public void getSSOTokenForWeb(IGGGetWebSSOTokenListener listener) {
            // Token retrieval always completes with no error, so a failure in the second load
            // comes from the backend's answer and not from this step.
            listener.onComplete(IGGException.noneException(), ssoToken);
        }
    };

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
        accessKey = GameBackendStandIn.signInGuest(SdkModules.GAME_ID, "device-1");
        ssoToken = GameBackendStandIn.ssoTokenFor(accessKey);
        JsonObject state = new JsonObject();
        state.addProperty("state", 1);
        state.addProperty("age", 30);
        // The state is keyed by game id and account id joined with a slash; state 1 is what the
        // first load must report as IGGRealNameVerificationAuthorized.
        GameBackendStandIn.REAL_NAMES.put(SdkModules.GAME_ID + "/" + GameBackendStandIn.accountOf(accessKey).id, state);
    }

    @After
    public void tearDown() {
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    private void load() throws InterruptedException {
        // The flag is reset before each call, so await does not return at once on the value left
        // by the previous load.
        done = false;
        new RealNameVerificationCacheService().loadBackupState(proxy, (ex, r, time) -> {
            error = ex;
            result = r;
            timestamp = time;
            done = true;
        });
        // await polls until the callback sets done; assertTrue then catches the case where await
        // returns with the flag still unset.
        SdkModules.await(() -> done);
        assertTrue(done);
    }

    @Test
    public void aFailedRequestAnswersWithTheSavedState() throws Exception {
        load();
        assertTrue(error.isNone());
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized, result.getState());
        // The successful load reports a timestamp of 0, while the fallback below must report a
        // positive one, which is how the two answers are told apart.
        assertEquals(0, timestamp);

        // a new access key makes the saved state stale, so the server is asked again
        accessKey = GameBackendStandIn.signInGuest(SdkModules.GAME_ID, "device-1");
        ssoToken = "expired";
        load();
        // The error comes back alongside the saved state rather than in place of it.
        assertTrue(error.isOccurred());
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized, result.getState());
        assertTrue(timestamp > 0);
    }
}
