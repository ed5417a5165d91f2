/*
 * Drives HttpCore's token check and white-list loading against a local backend. The backend is
 * started before each test and stopped after it, and tests edit its session and login tables
 * directly. checkToken sends the request, then polls while draining the main looper until the
 * callback fills code, msg and login for the asserts.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.GameBackendStandIn;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;

import internal.support.common.storage.PreferenceHelper;
import internal.support.net.callback.handler.ApiResultHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpCoreTest {
    /**
     * JUnit makes a new instance per test, so core, params and the result fields start fresh each
     * time.
     */
    private final HttpCore core = new HttpCore();
    private final WeGamersSDKParams params = WegamersSDKTest.params("1001", "wg-game", "session-1");
    private int code;
    private String msg;
    private LoginModel login;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        // Maps account 1001 to session-1, the same key params carries, so the check passes unless
        // a test changes one side.
        GameBackendStandIn.WG_SESSIONS.put("1001", "session-1");
        // the game's own server setting: http://localhost is the stand-in (backend/hosts)
        core.init(RuntimeEnvironment.getApplication(), WegamersSDK.NET_SERVER.NET_SERVER_OUT, "http://localhost");
    }

    @After
    public void tearDown() {
        GameBackendStandIn.stop();
    }

    private void checkToken() throws InterruptedException {
        // Clearing msg makes the loop below wait for this call's answer instead of seeing the
        // previous one.
        msg = null;
        core.checkToken(params, new ApiCallBack<LoginModel>(new ApiResultHandler()) {
            @Override
            public void onResult(int resultCode, String resultMsg, LoginModel data) {
                code = resultCode;
                msg = resultMsg;
                login = data;
            }
        });
        // Up to 500 rounds of 20 ms, about 10 seconds. If it runs out, the fields keep their old
        // values and the asserts decide.
        for (int i = 0; i < 500 && msg == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLiveTokenIsKept() throws Exception {
        // The first check logs in and gives a token. The second runs while the backend still knows
        // that token, and must keep it.
        checkToken();
        String token = login.accessToken;
        checkToken();
        assertEquals("success", msg);
        assertEquals(token, login.accessToken);
        assertTrue(login.config.communityHomePage.startsWith("http://localhost/"));
    }

    @Test
    public void aRefusedTokenLogsInAgain() throws Exception {
        checkToken();
        String token = login.accessToken;
        // Removing the token from the backend's login table makes the next check refuse it. The
        // answer must then be a new login: code 1 and a different token.
        GameBackendStandIn.WG_LOGINS.remove(token);
        checkToken();
        assertEquals(1, code);
        assertNotEquals(token, login.accessToken);
    }

    @Test
    public void aWrongSessionKeyIsRefused() throws Exception {
        // The session key no longer matches the one stored for 1001, so the check must answer
        // -454.
        params.setSessionkey("other");
        checkToken();
        assertEquals(-454, code);
    }

    @Test
    public void theWhiteListNamesTheCommunityHost() throws Exception {
        core.loadWhiteUrlList();
        // The wait ends once the load has written a non-zero whiteurl_request_time preference,
        // taken here as the sign that the list arrived.
        for (int i = 0; i < 500 && PreferenceHelper.getLong(RuntimeEnvironment.getApplication(), "whiteurl_request_time", 0) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The host match ignores case. The last two cases show that localhost in another site's
        // path, or as the first label of another domain, does not match.
        assertTrue(core.checkWhiteURl("http://LOCALHOST/community/topic?id=1"));
        assertFalse(core.checkWhiteURl("https://elsewhere.example/page"));
        assertFalse(core.checkWhiteURl("https://elsewhere.example/localhost/page"));
        assertFalse(core.checkWhiteURl("https://localhost.elsewhere.example/page"));
    }

    @Test
    public void aUrlCheckedBeforeTheWhiteListIsLoadedIsNotWhite() {
        // Without loadWhiteUrlList, the same host that passes in the test above is refused.
        assertFalse(core.checkWhiteURl("http://localhost/community/home"));
    }
}
