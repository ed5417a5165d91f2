/*
 * Stand-in for play-services-auth's GoogleSignIn (Google's repository only). Only the members
 * this project calls. Nobody is signed in unless a test's own call signs an account in with the
 * test hook setSignedInAccountForTest; without one, the sign-in screen's result is a cancelled
 * sign-in (ApiException 12501, GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final int SIGN_IN_CANCELLED = 12501;

    static volatile GoogleSignInAccount sSignedInAccount;

    private GoogleSignIn() {
    }

    /** Test hook: signs in an account with this id token; null signs it out. */
    public static void setSignedInAccountForTest(String idToken) {
        sSignedInAccount = idToken == null ? null : new GoogleSignInAccount(idToken);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * data is ignored here; the library reads the result from this intent.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = sSignedInAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(account);
    }
}
