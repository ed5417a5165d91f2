/*
 * Checks which group GPCCompliance.check places a user in, and which restrictions come with it.
 * The real-name record comes from GameBackendStandIn, and the rules come from the compliance_v4
 * app config held there. setUp prepares the backend, starts the modules with CONF and logs in to
 * get a user id. Each test stores a real-name record for that user, runs a check, and waits until
 * the listener has stored the group name and restrictions it was given.
 */
package com.garbelix.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.compliance.bean.GPCComplianceRestrictions;
import com.garbelix.sdk.compliance.bean.GPCComplianceStatus;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.BackendLogin;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.GameBackendStandIn;

/** Real-name state from the stand-in, rules from the compliance_v4 config: who gets which restrictions. */
@RunWith(RobolectricTestRunner.class)
public class GPCComplianceTest {
    /**
     * The local config that the modules read at pre-init. It gives the scheme and domain for the
     * backend calls.
     */
    private static final String CONF = "[general]\nscheme = \"http\"\ndomain = \"gameservice.example\"\n";
    /**
     * Guests may play from 8:00 to 22:00 for 1 hour, with every payment cap at -1 and the text "no
     * purchases". Minors get 1.5 hours, with stage caps that rise from stage2 (50 single, 200
     * monthly) to stage3. Users still being verified count as guests (asAdult 0).
     */
    private static final String RULES = "{\"on\":1,\"realname\":{\"on\":1,\"mode\":\"force\"},\"verifying\":{\"asAdult\":0},"
            + "\"guest\":{\"on\":1,\"advanceNotice\":\"guest\",\"periodAllowed\":{\"from\":\"8:00\",\"to\":\"22:00\"},"
            + "\"durationAllowed\":{\"general\":1,\"legal_holidays\":1,\"rotation\":15},"
            + "\"paymentCap\":{\"cap\":{\"single\":-1,\"daily\":-1,\"monthly\":-1},\"text\":{\"restricted\":\"no purchases\"}}},"
            + "\"minors\":{\"on\":1,\"advanceNotice\":\"minor\",\"durationAllowed\":{\"general\":1.5,\"legal_holidays\":1.5},"
            + "\"stagedPaymentCap\":{\"stage1\":{\"cap\":{\"single\":-1}},\"stage2\":{\"cap\":{\"single\":50,\"monthly\":200},"
            + "\"text\":{\"restricted\":\"capped\"}},\"stage3\":{\"cap\":{\"single\":100,\"monthly\":400}}}}}";

    /**
     * Null until a listener callback fires. await polls for it, so each test makes only one check.
     */
    private String group;
    private GPCComplianceRestrictions restrictions;
    private String user;

    /**
     * Each callback stores its group name, and where given, the restrictions. Errors are stored as
     * "error" plus the code, so a failure shows up in the assertion message.
     */
    private final GPCCompliance.GPCComplianceClearListener listener = new GPCCompliance.GPCComplianceClearListener() {
        @Override
        public void onPostponing(GPCComplianceStatus status) {
            group = "postponing";
        }

        @Override
        public void onVerifying(GPCComplianceStatus status, GPCComplianceRestrictions r) {
            group = "verifying";
            restrictions = r;
        }

        @Override
        public void onGuest(GPCComplianceStatus status, GPCComplianceRestrictions r) {
            group = "guest";
            restrictions = r;
        }

        @Override
        public void onMinor(GPCComplianceStatus status, GPCComplianceRestrictions r) {
            group = "minor";
            restrictions = r;
        }

        @Override
        public void onAdult(GPCComplianceStatus status) {
            group = "adult";
        }

        @Override
        public void onError(GPCException e, GPCComplianceStatus status, GPCComplianceRestrictions r) {
            group = "error " + e.getCode();
        }

        @Override
        public void didFailback(String log) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // The backend is started, given the game and its rules, and only then are the modules
        // started and the user logged in. This way every request meets a backend that already
        // knows the game.
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(GPCModules.GAME_ID, GPCModules.SECRET);
        GameBackendStandIn.setAppConfig(GPCModules.GAME_ID, "compliance_v4", RULES);
        GPCModules.start(CONF);
        user = BackendLogin.login();
    }

    @After
    public void tearDown() {
        GPCModules.stop();
        GameBackendStandIn.stop();
    }

    /** The stand-in's real-name record of the user: a state and, when verified, an age. */
    private void check(int state, int age) throws InterruptedException {
        JsonObject record = new JsonObject();
        record.addProperty("state", state);
        // An age is stored only for a positive value, so the tests for unverified and submitted
        // users send a state alone.
        if (age > 0) {
            record.addProperty("age", age);
        }
        GameBackendStandIn.REAL_NAMES.put(user, record);
        new GPCCompliance().check(listener);
        // Waits up to 20 s for a callback on the main looper. If none comes, group stays null and
        // the assertion fails.
        GPCModules.await(() -> group != null);
    }

    @Test
    public void unverifiedGuestGetsGuestRestrictions() throws Exception {
        check(-1, 0);
        assertEquals("guest", group);
        // The guest restrictions come from the guest block of the rules: periodAllowed from 8:00,
        // durationAllowed general 1, and a single cap of -1 with its text.
        assertEquals("8:00", restrictions.getTime().getStart());
        assertEquals(1.0, restrictions.getDuration().getDuration(), 0);
        assertEquals(-1.0, restrictions.getPurchase().getSingle(), 0);
        assertEquals("no purchases", restrictions.getPurchase().getText().restrcied());
    }

    @Test
    public void submittedButNotVerifiedIsTreatedAsGuest() throws Exception {
        check(0, 0);
        // State 0 lands in the verifying group, but its restrictions carry the guest advance
        // notice, as asAdult is 0.
        assertEquals("verifying", group);
        assertEquals("guest", restrictions.advanceNotice());
    }

    @Test
    public void minorGetsTheCapOfItsStage() throws Exception {
        // At age 10 the minor gets stage2's caps (50 single, 200 monthly), as the assertions below
        // trace.
        check(1, 10);
        assertEquals("minor", group);
        assertEquals(50.0, restrictions.getPurchase().getSingle(), 0);
        assertEquals(200.0, restrictions.getPurchase().getMonthly(), 0);
        assertEquals(1.5, restrictions.getDuration().getDuration(), 0);
        // The minors block has no periodAllowed, so minors get no time window.
        assertNull(restrictions.getTime());
    }

    @Test
    public void adultHasNoRestrictions() throws Exception {
        check(1, 30);
        assertEquals("adult", group);
    }
}
