/*
 * Checks how IGGPassportLoginManager turns the result of its passport web page into the listener's
 * error and token. deliver starts a login from a bare activity and confirms that the page activity
 * was launched. It then passes onActivityResult a hand-built intent holding an exception code and
 * a token, and each call overwrites the error and result fields. One test instead drives the real
 * page: its WebView client receives the result URL, the page finishes, and its recorded result
 * code and intent go back to the manager.
 */
package com.syvitia.sdk.account.iggpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.syvitia.sdk.R;
import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The passport web page's result, as the activity hands it back, turned into the listener's result. */
@RunWith(RobolectricTestRunner.class)
public class IGGPassportLoginManagerTest {
    private IGGException error;
    private IGGPassportTokenResult result;

    @Before
    public void setUp() {
        SdkModules.start();
    }

    @After
    public void tearDown() {
        SdkModules.stop();
    }

    /** Opens the login page as a game would, then hands back what the page returned. */
    private void deliver(int requestCode, int resultCode, String code, String token) {
        // A new activity on every call, so getNextStartedActivity returns this login's page intent
        // and not an earlier one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGPassportLoginManager manager = new IGGPassportLoginManager();
        // The login always uses REQUEST_CODE_LOGIN. Only the request code passed to
        // onActivityResult changes between cases.
        manager.login(IGGPassportLoginManager.REQUEST_CODE_LOGIN, activity, (e, r) -> {
            error = e;
            result = r;
        });
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(IGGPassportWebViewActivity.class.getName(), page.getComponent().getClassName());
        Intent data = new Intent().putExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE, code)
                .putExtra(IGGPassportLoginManager.KEY_TOKEN, token);
        manager.onActivityResult(requestCode, resultCode, data);
    }

    @Test
    public void pageResultURLHandsOnTheToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGPassportLoginManager manager = new IGGPassportLoginManager();
        manager.login(IGGPassportLoginManager.REQUEST_CODE_LOGIN, activity, (e, r) -> {
            error = e;
            result = r;
        });
        IGGPassportWebViewActivity page = Robolectric.buildActivity(IGGPassportWebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.wv_auth_content);
        // Calling the client directly acts as if the page had navigated to the passport result URL
        // with code 0, message ok and token tk1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                IGGURLHelper.getIGGPassportResultURL() + "?code=0&msg=ok&token=tk1");
        assertTrue(page.isFinishing());
        // The shadow holds the result code and intent that the page set before finishing. Passing
        // them on is how the manager receives the token.
        manager.onActivityResult(IGGPassportLoginManager.REQUEST_CODE_LOGIN, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        assertTrue(error.isNone());
        assertEquals("tk1", result.getToken());
    }

    @Test
    public void failureCodesMapToTheirErrors() {
        // A page code of 950 becomes SDK error 114102. The page's own code stays available as the
        // underlying exception, and no result is produced.
        deliver(IGGPassportLoginManager.REQUEST_CODE_LOGIN, IGGPassportLoginManager.RESULT_CODE_FAILED, "950", "");
        assertEquals("114102", error.getCode());
        assertEquals("950", error.getUnderlyingException().getCode());
        assertNull(result);
        deliver(IGGPassportLoginManager.REQUEST_CODE_LOGIN, IGGPassportLoginManager.RESULT_CODE_FAILED, "1001", "");
        assertEquals("114103", error.getCode());
        deliver(IGGPassportLoginManager.REQUEST_CODE_LOGIN, IGGPassportLoginManager.RESULT_CODE_FAILED, "1002", "");
        assertEquals("114104", error.getCode());
        // A page code of 114107 is not passed through unchanged. It becomes 114105.
        deliver(IGGPassportLoginManager.REQUEST_CODE_LOGIN, IGGPassportLoginManager.RESULT_CODE_FAILED, "114107", "");
        assertEquals("114105", error.getCode());
        // An unrecognised code such as "x" falls through to 114101.
        deliver(IGGPassportLoginManager.REQUEST_CODE_LOGIN, IGGPassportLoginManager.RESULT_CODE_FAILED, "x", "");
        assertEquals("114101", error.getCode());
    }

    @Test
    public void cancelAndOtherRequestsAreTold() {
        // A cancel yields 114103, the same code as failure code 1001.
        deliver(IGGPassportLoginManager.REQUEST_CODE_LOGIN, IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "");
        assertEquals("114103", error.getCode());
        // Cleared so that the null check shows no error was reported for a result whose request
        // code differs from the login's.
        error = null;
        deliver(IGGPassportLoginManager.REQUEST_CODE_BIND, IGGPassportLoginManager.RESULT_CODE_SUCEESS, "0", "tk2");
        assertNull(error);
    }
}
