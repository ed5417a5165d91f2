/*
 * Source of the game id, secret key and user id; each nullable.
 */
package com.syvitia.sdk.ingamereporting

interface IGGInGameReportingCompatProxy {
    val gameId: String?
    val secretKey: String?
    val IGGID: String?
}
