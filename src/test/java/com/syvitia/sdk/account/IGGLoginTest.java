/*
 * Exercises IGGLogin against GameBackendStandIn, which is registered with the SDK's game id and
 * secret. Setup starts the backend, then the modules, then marks SDK init finished, and teardown
 * stops them in reverse. The start helper can restart the modules to act as a new launch on the
 * same device. It then waits until either the start callback or the login delegate sets the shared
 * done flag. Tests change the backend token's expiry and the stored session timestamp to decide
 * which path the next start takes.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.GameBackendStandIn;

/** IGGLogin against the backend stand-in: session restore or guest login, bind states, an expired key. */
@RunWith(RobolectricTestRunner.class)
public class IGGLoginTest {
    private IGGException error;
    private IGGSession session;
    private IGGSession expired;
    /**
     * Both the start callback and the login delegate set done, so an await on it ends on whichever
     * result arrives first.
     */
    private boolean done;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
    }

    @After
    public void tearDown() {
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    /** A fresh start of the SDK on the same device, then IGGLogin.start until a result arrives. */
    private void start(boolean restart) throws Exception {
        // On a restart, stop and start run the full module lifecycle again and onInitSDKFinish
        // follows, in the same order as setUp. Stored session data is not cleared.
        if (restart) {
            SdkModules.stop();
            SdkModules.start();
            ModulesManager.onInitSDKFinish();
        }
        // Reset before each login so the wait below cannot end on the previous call's result.
        done = false;
        IGGLogin login = new IGGLogin(RuntimeEnvironment.getApplication());
        login.setLoginDelegate(s -> {
            expired = s;
            done = true;
        });
        login.start((e, s) -> {
            error = e;
            session = s;
            done = true;
        });
        SdkModules.await(() -> done);
        assertTrue(done);
    }

    @Test
    public void aStoredSessionIsRestoredWithItsKeyCheckedInsteadOfANewLogin() throws Exception {
        start(false);
        assertTrue(error.isNone());
        String iggId = session.getIGGId();
        String key = session.getAccesskey();
        // the backend now gives the key one more hour; a day later start checks it there
        GameBackendStandIn.ACCESS_TOKENS.get(key).expiresAt = System.currentTimeMillis() + 3600 * 1000;
        // The epoch timestamp makes the restart treat the stored session as due for a check. The
        // key itself is left unchanged.
        IGGSessionManager.sharedInstance().refreshSessionTimestamp(new Date(0));
        start(true);
        assertTrue(error.isNone());
        assertEquals(iggId, session.getIGGId());
        assertEquals(key, session.getAccesskey());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The backend extended the key by one hour, so the verify time must lie less than two days
        // ahead. That margin is 2 * 24 * 3600 * 1000L = 172,800,000 ms, and multiplying by the
        // long literal gives a long result.
        assertTrue(utc.parse(session.getTimeToVerify()).getTime() < System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
    }

    @Test
    public void bindStateOfTheDeviceAndOfAThirdPartyAccount() throws Exception {
        IGGLogin login = new IGGLogin(RuntimeEnvironment.getApplication());
        List<String> states = new ArrayList<>();
        // Records each answer as "iggId bound". The asserts compare whole lists, so the order of
        // calls matters.
        IGGLogin.IGGCheckAccountBindStateListener record = (e, iggId, bound, other) -> states.add(iggId + " " + bound);
        login.checkDeviceHasBind(record);
        SdkModules.await(() -> states.size() == 1);
        start(false);
        login.checkDeviceHasBind(record);
        SdkModules.await(() -> states.size() == 2);
        // Before any login the device reports IGG id 0 and not bound. After start, the same check
        // reports the new session's id as bound.
        assertEquals(Arrays.asList("0 false", session.getIGGId() + " true"), states);

        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("facebook");
        profile.setToken("fb-1");
        login.checkThirdPartyAccountHasBind(profile, record);
        SdkModules.await(() -> states.size() == 3);
        done = false;
        // This callback replaces session with the account created from the third-party profile,
        // and the final assert reads that account's id.
        login.createAndLoginWithThirdPartyAuthorization(profile, (e, s) -> {
            session = s;
            done = true;
        });
        SdkModules.await(() -> done);
        login.checkThirdPartyAccountHasBind(profile, record);
        SdkModules.await(() -> states.size() == 4);
        assertEquals(Arrays.asList("0 false", session.getIGGId() + " true"), states.subList(2, 4));
    }

    @Test
    public void expiredAccessKeyGoesToTheDelegate() throws Exception {
        start(false);
        String iggId = session.getIGGId();
        // An expiry of 0 makes the backend reject the key. Because the timestamp is reset as well,
        // the restart must check the key and get that rejection.
        GameBackendStandIn.ACCESS_TOKENS.get(session.getAccesskey()).expiresAt = 0;
        IGGSessionManager.sharedInstance().refreshSessionTimestamp(new Date(0));
        // Cleared so that the assert below proves the start callback delivered no session. Only
        // the delegate receives the expired session.
        session = null;
        start(true);
        assertNull(session);
        assertEquals(iggId, expired.getIGGId());
    }
}
