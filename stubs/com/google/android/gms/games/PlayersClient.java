/*
 * Stand-in for play-services-games-v2's PlayersClient (Google's repository only). Only the
 * member this project calls: the signed-in player (see PlayGames), or SIGN_IN_REQUIRED (4).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        Player player = PlayGames.sPlayer;
        if (player == null) {
            return Tasks.forException(new ApiException(GamesSignInClient.SIGN_IN_REQUIRED));
        }
        return Tasks.forResult(player);
    }
}
