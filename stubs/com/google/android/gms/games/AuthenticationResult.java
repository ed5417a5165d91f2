/*
 * Stand-in for play-services-games-v2's AuthenticationResult (Google's repository only).
 */
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean mAuthenticated;

    AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
