/*
 * Tests IGGAgreementSigning against GameBackendStandIn, which serves one policy with id 7 for the
 * game. Setup signs in a guest directly on the backend. The signing object gets a compat proxy
 * that returns that guest's access key and IGG id along with the game id and secret, so no SDK
 * login takes part. inform runs informAsap or informKindly and waits for the listener, which
 * records the error and the status. The tests expect the kindly inform to need no request for an
 * object built with "asap", and the asap inform right after a signing to be postponed.
 */
package com.syvitia.sdk.agreementsigning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.GameBackendStandIn;

/** Inform types and the 24-hour throttle of the agreement status, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IGGAgreementSigningTest {
    private IGGAgreementSigning signing;
    private IGGException error;
    private IGGAgreementSigningStatus status;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        JsonObject policy = new JsonObject();
        policy.addProperty("id", 7);
        policy.addProperty("type", 1);
        policy.addProperty("typeLabel", "Terms");
        policy.addProperty("title", "Terms of service");
        policy.addProperty("url", "http://policies.syvitia.com/7");
        JsonArray policies = new JsonArray();
        policies.add(policy);
        // Policies are stored per game id before the modules start, so every status request for
        // GAME_ID sees this one policy.
        GameBackendStandIn.POLICIES.put(SdkModules.GAME_ID, policies);
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
        final String accessKey = GameBackendStandIn.signInGuest(SdkModules.GAME_ID, "device-1");
        // Built with "asap". The kindly inform in the first test therefore gets NotNeedRequest,
        // while informAsap gets a real status.
        signing = new IGGAgreementSigning("asap");
        signing.setCompatProxy(new IGGAgreementSigningCompatProxy() {
            public String getSecretKey() { return "secret"; }
            public String getGameId() { return SdkModules.GAME_ID; }
            public String getAccessKey() { return accessKey; }
            // Looks up the account for the access key on each call, so the id always matches the
            // guest signed in above.
            public String getIGGID() { return String.valueOf(GameBackendStandIn.accountOf(accessKey).id); }
        });
    }

    @After
    public void tearDown() {
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    private void inform(boolean asap) throws InterruptedException {
        done = false;
        // A new listener per call, but all of them write the same fields, so only the latest
        // result is kept.
        IGGStatusRequestListenerImpl listener = new IGGStatusRequestListenerImpl();
        if (asap) {
            signing.signing().informAsap(listener);
        } else {
            signing.signing().informKindly(listener);
        }
        SdkModules.await(() -> done);
        assertTrue(done);
    }

    private class IGGStatusRequestListenerImpl implements com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener {
        @Override
        public void onResponse(IGGException ex, IGGAgreementSigningStatus s) {
            error = ex;
            status = s;
            done = true;
        }
    }

    @Test
    public void anotherInformTypeNeedsNoRequest() throws Exception {
        inform(false);
        assertTrue(error.isNone());
        assertEquals(IGGAgreementSigningStatusValue.IGGAgreementSigningStatusNotNeedRequest, status.getIGGAgreementSigningStatusValue());
    }

    @Test
    public void aSigningPostponesTheNextRequestForADay() throws Exception {
        inform(true);
        assertTrue(error.isNone());
        assertEquals(IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenew, status.getIGGAgreementSigningStatusValue());

        done = false;
        // The file to sign comes from the ShouldRenew status just received. The callback carries
        // only an error.
        signing.sign(status.prepareFileToBeSigned(null), ex -> {
            error = ex;
            done = true;
        });
        SdkModules.await(() -> done);
        assertTrue(error.isNone());
        // The backend keeps the agreements it received. The first entry must contain "7:0",
        // starting with the id of the policy set up above.
        assertTrue(GameBackendStandIn.AGREED.values().iterator().next().contains("7:0"));

        inform(true);
        // The second asap inform comes right after the signing, so it falls inside the 24-hour
        // throttle and is postponed instead of asking to renew.
        assertEquals(IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenewButPostponed, status.getIGGAgreementSigningStatusValue());
    }
}
