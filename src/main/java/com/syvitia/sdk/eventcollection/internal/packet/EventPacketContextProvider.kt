/*
 * Collects identifiers for an EventPacketContext from three sources: the proxy, the IGGIdsManager
 * singleton and the data-center module. Each call to createEventPacketContext reads all five
 * values fresh.
 */
package com.syvitia.sdk.eventcollection.internal.packet

import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

class EventPacketContextProvider(val proxy: IGGEventCollectionCompatProxy?) {
    private fun getIGGID(): String? {
        // A null proxy yields null here and for the game id.
        return proxy?.iggid
    }

    private fun getGameId(): String? {
        return proxy?.gameId
    }

    private fun getUIID(): String? {
        return IGGIdsManager.sharedInstance().uiid
    }

    private fun getADID(): String? {
        return IGGIdsManager.sharedInstance().adid
    }

    private fun getUDID(): String? {
        return ModulesManager.dataCenterModule().guestDeviceId
    }

    fun createEventPacketContext(): EventPacketContext {
        try {
            return EventPacketContext(getIGGID(), getGameId(), getUIID(), getUDID(), getADID())
        } catch (e: Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
        }
        // Reached only when a lookup throws. The caller then gets a context of empty strings
        // instead of an exception.
        return EventPacketContext("", "", "", "", "")
    }
}
