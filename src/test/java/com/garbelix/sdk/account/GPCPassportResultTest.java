/*
 * Feeds GPCPassportLoginManager.onActivityResult with different result codes and page codes, and
 * checks what its login callback reports. resultOf starts a login, sends back an intent with the
 * page code, token and a true new-user flag, and returns the callback's "code token isNew" text.
 */
package com.garbelix.sdk.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garbelix.sdk.account.passport.GPCPassportLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Result codes of the passport page, as the passport scenes receive them. */
@RunWith(RobolectricTestRunner.class)
public class GPCPassportResultTest {

    /**
     * Each call uses a new manager and activity, so no login from another call can answer this
     * one.
     */
    private String resultOf(int resultCode, String code, String token) {
        final StringBuilder out = new StringBuilder();
        GPCPassportLoginManager manager = new GPCPassportLoginManager();
        manager.login(GPCPassportLoginManager.REQUEST_CODE_LOGIN, Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                (e, t, isNew) -> out.append(e.getCode()).append(' ').append(t).append(' ').append(isNew));
        // The intent always says the user is new, so a false in the output means the manager did
        // not pass the flag on.
        Intent data = new Intent().putExtra("KEY_EXCEPTION_CODE", code).putExtra("PASSPORT_TOKEN", token)
                .putExtra("GPC_PASSPORT_IS_NEW_USER", true);
        manager.onActivityResult(GPCPassportLoginManager.REQUEST_CODE_LOGIN, resultCode, data);
        return out.toString();
    }

    @Test
    public void successCarriesTheToken() {
        assertEquals("0 tk true", resultOf(16897, "0", "tk"));
    }

    @Test
    public void failureMapsThePageCode() {
        // Result code 16898 with page code "1002" gives 114104, and the token and new-user flag
        // are dropped.
        assertEquals("114104 null false", resultOf(16898, "1002", ""));
    }

    @Test
    public void cancelIsReported() {
        assertEquals("114103 null false", resultOf(16899, "", ""));
    }

    @Test
    public void failedPageLoadIsAnError() {
        // Even with result code 16897, a non-zero page code "114107" is reported as that error,
        // without token or flag.
        assertEquals("114107 null false", resultOf(16897, "114107", ""));
    }
}
