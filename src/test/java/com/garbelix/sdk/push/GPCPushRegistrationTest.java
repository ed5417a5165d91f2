/*
 * Tests GPCFCMPushNotification registering its FCM token with GameBackendStandIn. setUp makes the
 * package com.google.android.gms appear installed, sets FirebaseInstanceId's test token to token-1
 * and initializes push for user 2001. It then waits until PUSH_DEVICES holds the key
 * "gameId/token-1", so every test starts with that token registered. The tests check the stored
 * fields, the skip for an unchanged token, replacement by a new token and unregistering on
 * uninitialize.
 */
package com.garbelix.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSessionManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.GameBackendStandIn;

/** The FCM token registered for the logged-in user at the backend stand-in, and its repeat. */
@RunWith(RobolectricTestRunner.class)
public class GPCPushRegistrationTest {
    private static final String USER = "2001";
    private GPCFCMPushNotification push;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GPCModules.start("[general]\nscheme = \"http\"\ndomain = \"gameservice.example\"\n");
        GameBackendStandIn.addGame(GPCModules.GAME_ID, GPCModules.SECRET);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // The token initialize will receive.
        FirebaseInstanceId.setTokenForTest("token-1");
        push = new GPCFCMPushNotification(app);
        push.initialize(USER);
        // PUSH_DEVICES is keyed by game id, "/", then the token.
        GPCModules.await(() -> GameBackendStandIn.PUSH_DEVICES.containsKey(GPCModules.GAME_ID + "/token-1"));
    }

    @After
    public void tearDown() {
        // The test token is static, so it is cleared to keep it out of later tests.
        FirebaseInstanceId.setTokenForTest(null);
        GPCModules.stop();
        GameBackendStandIn.stop();
    }

    @Test
    public void theTokenIsRegisteredForTheUser() {
        // The device record holds the user id under "iggid" and the push channel under "d_type".
        assertEquals(USER, GameBackendStandIn.PUSH_DEVICES.get(GPCModules.GAME_ID + "/token-1").get("iggid"));
        assertEquals("FCM", GameBackendStandIn.PUSH_DEVICES.get(GPCModules.GAME_ID + "/token-1").get("d_type"));
    }

    @Test
    public void theSameTokenIsNotSentAgainAndANewOneReplacesIt() throws Exception {
        // The registration id may be stored after the backend call completes, so the test waits
        // for it before checking the skip.
        GPCModules.await(() -> "token-1".equals(push.getRegistrationId()));
        // The same game, user and token as the stored registration count as a repeat.
        assertTrue(push.shouldSkipRegistration(GPCModules.GAME_ID, USER, "token-1"));
        // A new token is registered and the old token-1 key is removed from the backend.
        push.register("token-2", "");
        GPCModules.await(() -> GameBackendStandIn.PUSH_DEVICES.containsKey(GPCModules.GAME_ID + "/token-2"));
        assertFalse(GameBackendStandIn.PUSH_DEVICES.containsKey(GPCModules.GAME_ID + "/token-1"));
    }

    @Test
    public void uninitializeUnregistersTheStoredToken() throws Exception {
        GPCModules.await(() -> "token-1".equals(push.getRegistrationId()));
        // A guest session for the same user, with access key key-1, is in place before
        // uninitialize runs.
        GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.GUEST, USER, "key-1", false, "", "", "");
        push.uninitialize();
        GPCModules.await(() -> !GameBackendStandIn.PUSH_DEVICES.containsKey(GPCModules.GAME_ID + "/token-1"));
        assertFalse(GameBackendStandIn.PUSH_DEVICES.containsKey(GPCModules.GAME_ID + "/token-1"));
    }
}
