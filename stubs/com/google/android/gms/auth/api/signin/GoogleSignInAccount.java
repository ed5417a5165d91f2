/*
 * Stand-in for play-services-auth's GoogleSignInAccount (Google's repository only): the
 * signed-in account, with the members this project reads.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mIdToken;

    GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
