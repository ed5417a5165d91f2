/*
 * Stand-in for play-services-games-v2's PlayGames (Google's repository only). Only the members
 * this project calls. Nobody is signed in to Play Games unless a test's own call signs a player
 * in with the test hook setSignedInPlayerForTest.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    static volatile Player sPlayer;
    static volatile String sServerAuthCode;

    private PlayGames() {
    }

    /**
     * Test hook: the signed-in player and the one-time code that server-side access hands out
     * for it; a null player signs out.
     */
    public static void setSignedInPlayerForTest(Player player, String serverAuthCode) {
        sPlayer = player;
        sServerAuthCode = serverAuthCode;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
