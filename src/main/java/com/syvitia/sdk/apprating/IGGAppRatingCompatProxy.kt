/*
 * Adds an IGG id and a game id to the SSO token proxy.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy

interface IGGAppRatingCompatProxy : IGGSSOTokenCompatProxy {
    fun getIGGId(): String
    val gameId: String
}
