/*
 * Stand-in for play-services-games-v2's GamesSignInClient (Google's repository only). Only the
 * members this project calls. Without a signed-in player (see PlayGames), authentication reports
 * false and server-side access fails with SIGN_IN_REQUIRED (4).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    static final int SIGN_IN_REQUIRED = 4;

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.sPlayer != null));
    }

    /**
     * Unlike the library, no sign-in screen appears; only the test hook signs in.
     */
    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.sPlayer != null));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.sPlayer == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        return Tasks.forResult(PlayGames.sServerAuthCode);
    }
}
