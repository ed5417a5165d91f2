/*
 * Runs IGGAccountManagementGuideline against GameBackendStandIn, using a device guest session that
 * setup creates. bind gets the third-party binding scene from the guideline, binds a profile with
 * the given token and waits for the callback, which records the error and the account it reports.
 * One test then loads the user from the network and checks its single binding. The other first
 * creates an account that owns a token and logs back in as a guest. It then expects the bind to
 * fail with code 111411 and to name that owner.
 */
package com.syvitia.sdk.accountmanagementguideline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.GameBackendStandIn;

/** The guideline's bind scene and user load against the backend stand-in, as a guest. */
@RunWith(RobolectricTestRunner.class)
public class IGGAccountManagementGuidelineTest {
    private IGGLogin login;
    private IGGAccountManagementGuideline guideline;
    private IGGSession guest;
    private IGGException error;
    private String account;
    private IGGUserProfile user;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
        login = new IGGLogin(RuntimeEnvironment.getApplication());
        // Setup blocks until the guest session arrives. The guideline is then built on this same
        // IGGLogin.
        login.createAndLoginWithDevice((e, s) -> guest = s);
        SdkModules.await(() -> guest != null);
        guideline = new IGGAccountManagementGuideline(login);
    }

    @After
    public void tearDown() {
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    private IGGThirdPartyAuthorizationProfile facebook(String token) {
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("facebook");
        profile.setToken(token);
        return profile;
    }

    private void bind(String token) throws Exception {
        // Reset on each call, so a second bind in one test waits for its own callback.
        done = false;
        IGGThirdPartyAccountBindingScene scene = guideline.getAccountBindScene(RuntimeEnvironment.getApplication())
                .getThirdPartyAccountBindingScene();
        scene.bind(facebook(token), (e, a) -> {
            error = e;
            account = a;
            done = true;
        });
        SdkModules.await(() -> done);
    }

    @Test
    public void loadUserReadsTheBindingsOfTheSession() throws Exception {
        bind("fb-1");
        assertTrue(error.isNone());
        guideline.loadUserFromNetwork((e, u) -> {
            error = e;
            user = u;
        });
        // The wait ends only on a non-null user. A failed load leaves user null until the 20 s
        // timeout, and the first assert then throws.
        SdkModules.await(() -> user != null);
        assertEquals(guest.getIGGId(), user.getIGGID());
        IGGUserBindingProfile binding = user.getBindingProfiles().get(0);
        // Exactly one binding is expected: the third-party account bound just before.
        assertEquals(1, user.getBindingProfiles().size());
        assertEquals("facebook", binding.getType());
        assertEquals("fb-1", binding.getKey());
        // The display name is expected as the platform, a space, then the guest's IGG id.
        assertEquals("facebook " + guest.getIGGId(), binding.getDisplayName());
        assertTrue(binding.isHasBound());
    }

    @Test
    public void bindingAnAccountBoundElsewhereNamesItsOwner() throws Exception {
        // the session object is shared and updated in place, so the ids are read at once
        String[] owner = new String[1];
        // The account created here now owns token fb-2.
        login.createAndLoginWithThirdPartyAuthorization(facebook("fb-2"), (e, s) -> owner[0] = s.getIGGId());
        SdkModules.await(() -> owner[0] != null);
        // Cleared so that the wait below ends on the new guest login and not on the session from
        // setup.
        guest = null;
        login.loginAsGuest((e, s) -> guest = s);
        SdkModules.await(() -> guest != null);
        bind("fb-2");
        assertEquals("111411", error.getCode());
        // The failed bind reports the IGG id of the account that already holds fb-2.
        assertEquals(owner[0], account);
    }
}
