/*
 * Extends the SSO token proxy with a game id and an IGGID getter.
 */
package com.syvitia.tsh.compact

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy

interface TSHCompactProxy : IGGSSOTokenCompatProxy {

    fun getGameId(): String

    fun getIGGID(): String

}
