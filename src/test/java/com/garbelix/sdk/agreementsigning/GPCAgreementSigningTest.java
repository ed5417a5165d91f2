/*
 * Runs GPCAgreementSigningImpl against GameBackendStandIn. Each test sets the backend's user
 * regions, policies, consents or COPPA set, starts one asynchronous call, and then blocks in await
 * until a listener sets done. The shared check listener copies the status and the agree and
 * disagree lists into fields, which the test reads after await. CONF supplies the dps keys ad_a
 * and ad_b, which come back as agree lists and also filter presigned consents. setUp starts the
 * backend and registers the game before GPCModules.start, and tearDown stops them in the reverse
 * order.
 */
package com.garbelix.sdk.agreementsigning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus;
import com.garbelix.sdk.agreementsigning.bean.GPCCOPPAStatus;
import com.garbelix.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.AgreementSigningDataCacher;
import com.garbelix.sdk.misc.AgreementSigningServiceImpl2;
import com.garbelix.sdk.misc.BackendLogin;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.request.client.IServiceClient;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;

import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import backend.GameBackendStandIn;

/** Consent-mode check, presigning, sign and COPPA through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GPCAgreementSigningTest {
    /**
     * The dps array comes before the [general] header, so it stays a top-level key and is not part
     * of that table.
     */
    private static final String CONF = "dps = [\"ad_a\", \"ad_b\"]\n[general]\nscheme = \"http\"\ndomain = \"gameservice.example\"\n";
    /**
     * The backend serves these two policies for the game, so the Korean pending check expects two
     * agreements in its file. Only the first policy carries showInSettingPage.
     */
    private static final String POLICIES = "[{\"id\":1,\"title\":\"Terms\",\"type\":1,\"typeLabel\":\"Terms\",\"version\":\"1.0\","
            + "\"innerVersion\":2,\"url\":\"http://p/terms\",\"showInSettingPage\":1},"
            + "{\"id\":2,\"title\":\"Privacy\",\"type\":2,\"typeLabel\":\"Privacy\",\"version\":\"3.1\",\"innerVersion\":1,\"url\":\"http://p/privacy\"}]";

    private GPCAgreementSigningImpl signing;
    private String user;
    private GPCAgreementSigningStatus status;
    private List<String> agrees;
    private List<String> disagrees;
    private GPCException error;
    /**
     * Set by every listener callback and cleared by await, so each await waits only for the
     * callback after it. JUnit makes a new instance for each test, so these fields start as null
     * or false every time.
     */
    private boolean done;

    /**
     * Both branches set done, so await returns on success and on failure alike; on success, error
     * keeps whatever it held before.
     */
    private final GPCCheckAgreementsPendingSigningListener check = new GPCCheckAgreementsPendingSigningListener() {
        @Override
        public void onSuccess(GPCAgreementSigningStatus s, List<String> a, List<String> d) {
            status = s;
            agrees = a;
            disagrees = d;
            done = true;
        }

        @Override
        public void onFailure(GPCException e) {
            error = e;
            done = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(GPCModules.GAME_ID, GPCModules.SECRET);
        GameBackendStandIn.POLICIES.put(GPCModules.GAME_ID, JsonParser.parseString(POLICIES).getAsJsonArray());
        GPCModules.start(CONF);
        signing = new GPCAgreementSigningImpl(GPCModules.GAME_ID);
    }

    @After
    public void tearDown() {
        GPCModules.stop();
        GameBackendStandIn.stop();
    }

    private void login() throws Exception {
        // The returned user id is the key the tests use in USER_REGIONS, CONSENTS and
        // COPPA_CHILDREN.
        user = BackendLogin.login();
    }

    private void await() throws InterruptedException {
        // The assertion fails the test if GPCModules.await returns without the flag set. Resetting
        // the flag lets one test wait for a second callback, as the presign test does after sign.
        GPCModules.await(() -> done);
        assertTrue(done);
        done = false;
    }

    @Test
    public void pendingKoreanUserGetsGuardianQuestionAndDpsAsAgrees() throws Exception {
        login();
        // The region is set after login and before the check, so the backend answers the check
        // with it.
        GameBackendStandIn.USER_REGIONS.put(user, "KR");
        signing.checkAgreementsPendingSigning(check);
        await();
        assertEquals(2, status.getAgreementSigningStatusValue());
        assertEquals(2, status.getType());
        assertEquals(2, status.getAgreementSigningFile().getAgreements().size());
        assertNotNull(status.getGuardianVerification().getChildhood().getGuardianVerification());
        // The agree list is the whole dps list from CONF, in its order.
        assertEquals(Arrays.asList("ad_a", "ad_b"), agrees);
    }

    @Test
    public void europeanUserWithoutConsentsGetsNoConsentLists() throws Exception {
        login();
        GameBackendStandIn.USER_REGIONS.put(user, "EU");
        signing.checkAgreementsPendingSigning(check);
        await();
        assertEquals("EU", status.getUserRegion());
        assertNull(agrees);
        assertNull(disagrees);
    }

    @Test
    public void presignedEuConsentsAreSentOnSignThenNoPopUp() throws Exception {
        login();
        GameBackendStandIn.USER_REGIONS.put(user, "EU");
        signing.checkAgreementsPendingSigning(check);
        await();
        GPCAgreementSigningFile file = status.getAgreementSigningFile();
        // Uses the file from the first check. The agree list has ad_a and ad_x and the disagree
        // list has ad_b.
        signing.presignedEUSpecialConditions(file, Arrays.asList("ad_a", "ad_x"), Arrays.asList("ad_b"));
        signing.sign(e -> {
            error = e;
            done = true;
        });
        await();
        assertTrue(error.isNone());
        // ad_x is not among the dps keys, so it is dropped before sending.
        assertEquals(JsonParser.parseString("{\"ad_a\":1,\"ad_b\":0}"), GameBackendStandIn.CONSENTS.get(user));
        // The second check reads the stored consents back: ad_a lands in the agree list, ad_b in
        // the disagree list, and the status value becomes 1.
        signing.checkAgreementsPendingSigning(check);
        await();
        assertEquals(1, status.getAgreementSigningStatusValue());
        assertEquals(Arrays.asList("ad_a"), agrees);
        assertEquals(Arrays.asList("ad_b"), disagrees);
    }

    @Test
    public void aCheckAnsweredWithoutDataStillGetsTheDefaultStatus() throws Exception {
        // The service is built directly rather than through signing. Its cacheClient is swapped
        // for one whose get answers at once with only an error code of 0 and no data, while post
        // and the timeout setters do nothing.
        AgreementSigningServiceImpl2 service = new AgreementSigningServiceImpl2(new AgreementSigningDataCacher());
        service.cacheClient = new IServiceClient() {
            @Override
            public void get(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headers, ServiceClientResponseListener listener) {
                try {
                    listener.onSuccess(new JSONObject("{\"error\":{\"code\":0}}"));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void post(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headers, ServiceClientResponseListener listener) {
            }

            @Override
            public void updateReadTimeout(int timeout) {
            }

            @Override
            public void updateConnectTimeout(int timeout) {
            }
        };
        // Passes the comma-joined dps keys as one string and null as the third argument.
        service.checkAgreementsPendingSigning("sso", "ad_a,ad_b", null, (e, s) -> {
            error = e;
            status = s;
            done = true;
        });
        await();
        assertTrue(error.isNone());
        // Even with no data in the answer, the status value is 2, the same value the pending
        // Korean check gets.
        assertEquals(2, status.getAgreementSigningStatusValue());
    }

    @Test
    public void presignedWhileLoggedOutIsPostponedWithoutAsking() throws Exception {
        // The backend is stopped and no login happens, so presigned runs with no session.
        GameBackendStandIn.stop();
        signing.presigned(new GPCAgreementSigningFile());
        signing.checkAgreementsPendingSigning(check);
        await();
        // The expected result here is status value 3 with popUp 0, and the agree list still holds
        // every dps key.
        assertEquals(3, status.getAgreementSigningStatusValue());
        assertEquals(0, status.getPopUp());
        assertEquals(Arrays.asList("ad_a", "ad_b"), agrees);
    }

    @Test
    public void coppaChildIsAskedForTheGuardianPanel() throws Exception {
        login();
        GameBackendStandIn.COPPA_CHILDREN.add(user);
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final GPCCOPPAStatus[] coppa = new GPCCOPPAStatus[1];
        signing.checkCOPPAStatus(new GPCCheckCOPPAStatusListener() {
            @Override
            public void onSuccess(GPCCOPPAStatus s) {
                coppa[0] = s;
                done = true;
            }

            @Override
            public void onFailure(GPCException e) {
                error = e;
                done = true;
            }
        });
        await();
        assertEquals(1, coppa[0].getPopUp());
        assertTrue(coppa[0].getPopUpUrl().endsWith("/coppa/verify"));
    }

    @Test
    public void coppaWithoutWebTokenFailsWith321105() throws Exception {
        // Creates a guest session directly with empty strings for the remaining fields, without a
        // login against the backend, so checkCOPPAStatus reaches onFailure with code 321105.
        GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.GUEST, "7", "key", false, "", "", "", null);
        signing.checkCOPPAStatus(new GPCCheckCOPPAStatusListener() {
            @Override
            public void onSuccess(GPCCOPPAStatus s) {
                done = true;
            }

            @Override
            public void onFailure(GPCException e) {
                error = e;
                done = true;
            }
        });
        await();
        assertEquals("321105", error.getCode());
    }
}
