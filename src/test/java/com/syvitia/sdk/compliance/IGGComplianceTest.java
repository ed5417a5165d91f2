/*
 * Checks how IGGCompliance.check sorts a player into guest, minor or adult from the compliance_v3
 * config that GameBackendStandIn serves. The real-name state comes from a spy registered in
 * ModuleBaseFactory, which answers requestState at once with the shared verified object. check
 * changes that object before each run. check waits until any listener method sets outcome, and
 * keeps the restrictions handed to the guest and minor callbacks. Teardown clears the factory's
 * service map, which removes the spy.
 */
package com.syvitia.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.realname.helper.RealNameVerification;
import com.syvitia.sdk.utils.factory.ModuleBaseFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.GameBackendStandIn;

/** Guest, minor and adult restrictions from the compliance config (served by the backend stand-in). */
@RunWith(RobolectricTestRunner.class)
public class IGGComplianceTest {
    /**
     * The guest cap is -1 for both single and monthly. The minors' stage1 cap is 50 single and 200
     * monthly. The advanceNotice strings "guest" and "minor" are what the tests read back.
     */
    private static final String CONFIG = "{\"on\":1,\"realname\":{\"on\":1,\"mode\":\"force\"},"
            + "\"guest\":{\"on\":1,\"advanceNotice\":\"guest\",\"paymentCap\":{\"text\":{\"restricted\":\"no\"},\"cap\":{\"single\":-1,\"monthly\":-1}}},"
            + "\"minors\":{\"on\":1,\"advanceNotice\":\"minor\",\"stagedPaymentCap\":{\"stage1\":{\"text\":{\"restricted\":\"cap\"},\"cap\":{\"single\":50,\"monthly\":200}}}}}";
    /**
     * One instance is shared with the spy, so the setters in check change what requestState
     * reports.
     */
    private final IGGRealNameVerificationResult verified = new IGGRealNameVerificationResult();
    private String outcome;
    private IGGComplianceRestrictions restrictions;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.setAppConfig(SdkModules.GAME_ID, "compliance_v3", CONFIG);
        // The real-name state the check gets (its own chain is tested in RealNameVerificationCacheServiceTest).
        ModuleBaseFactory.addSpy(RealNameVerification.class.getName(), new RealNameVerification() {
            public void showPanel(Context context, IGGVerificationPanelListener panelListener) { }
            public void closePanel() { }
            public void requestState(IGGVerificationStateListener callback) {
                // Reports no error together with the state that check has just set.
                callback.onResult(IGGException.noneException(), verified, 0);
            }
        });
        SdkModules.start();
    }

    @After
    public void tearDown() {
        ModuleBaseFactory.sServiceImplMap.clear();
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    private void check(IGGRealNameVerificationState state, boolean minor, int level) throws InterruptedException {
        verified.setState(state);
        verified.setMinor(minor);
        // Juvenile level 1 is the case that selects stage1. With it, a minor gets the caps 50 and
        // 200 from CONFIG.
        verified.setJuvenilesLevel(level);
        new IGGCompliance().check(new IGGCompliance.IGGComplianceClearListener() {
            public void onPostponing(IGGComplianceStatus status) { outcome = "postponing"; }
            public void onGuest(IGGComplianceStatus status, IGGComplianceRestrictions r) { restrictions = r; outcome = "guest"; }
            public void onAdult(IGGComplianceStatus status) { outcome = "adult"; }
            public void onMinor(IGGComplianceStatus status, IGGComplianceRestrictions r) { restrictions = r; outcome = "minor"; }
            // The error outcome includes the code, so a failed assert shows which error came back.
            public void onError(IGGException ex, IGGComplianceStatus status, IGGComplianceRestrictions r) { outcome = "error " + ex.getCode(); }
            public void didFailback(String log) { }
        });
        // outcome is only set, never reset. Each test calls check once, on a fresh instance where
        // outcome starts as null.
        SdkModules.await(() -> outcome != null);
    }

    @Test
    public void anUnverifiedPlayerIsAGuestWhoCannotPay() throws Exception {
        check(IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized, false, 0);
        assertEquals("guest", outcome);
        assertEquals("guest", restrictions.advanceNotice());
        // The guest's single cap of -1 from CONFIG comes back as a double, so it is compared with
        // a delta of 0.
        assertEquals(-1.0, restrictions.getPurchase().getSingle(), 0);
    }

    @Test
    public void aVerifiedMinorGetsTheCapsOfItsStage() throws Exception {
        check(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized, true, 1);
        assertEquals("minor", outcome);
        assertEquals(50.0, restrictions.getPurchase().getSingle(), 0);
        assertEquals(200.0, restrictions.getPurchase().getMonthly(), 0);
    }

    @Test
    public void aVerifiedAdultHasNoRestrictions() throws Exception {
        check(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized, false, 0);
        assertEquals("adult", outcome);
        // The adult callback passes no restrictions, so the field keeps its initial null.
        assertTrue(restrictions == null);
    }
}
