/*
 * Reads the current IGG ID from the active session and the game id from the SDK configuration; the
 * IGG ID is null when no session exists.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.IGGConfiguration
import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.account.IGGSessionManager
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

internal class IGGEventCollectionDefaultCompatProxy : IGGEventCollectionCompatProxy {
    override fun getIGGID(): String? {
        return IGGSessionManager.sharedInstance().currentSession()?.iggId
    }

    override fun getGameId(): String? {
        val configuration: IGGConfiguration = IGGConfigurationManager.sharedInstance().configuration()
        return configuration.gameId
    }
}
