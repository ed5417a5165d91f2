package com.garbelix.sdk.ingamereporting

/**
 * Lets callers replace where the game id and the reporter's user id come from. Both may be null.
 */
interface GPCInGameReportingCompatProxy {
    /**
     * A val in an interface can be a computed getter, so values may differ between reads.
     */
    val gameId: String?
    val userId: String?
}
