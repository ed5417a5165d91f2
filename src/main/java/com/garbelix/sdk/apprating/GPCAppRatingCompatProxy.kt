package com.garbelix.sdk.apprating

/**
 * Where app rating gets the game id and the user id sent with feedback.
 */
interface GPCAppRatingCompatProxy {
    val gameId: String
    /**
     * May be empty; the default proxy returns empty when there is no session.
     */
    val userId: String
}
