/*
 * Rejects event packets whose name matches any regex in a filter list. The list comes from the
 * general limit config. On each call it is replaced by the per-IGGID config's list if the proxy's
 * IGGID is listed there. No list, or an empty one, lets every packet through.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LogUtils
import java.util.regex.Pattern

internal class EventNameFilter(val proxy: IGGEventCollectionCompatProxy, val eventLimitConfig: EventLimitConfig?, val iggIdEventLimitConfig: EventLimitWithIGGIDConfig?) : EventFilter {
    /**
     * Holds the per-IGGID list after a match, even a null one. That value stays for later calls,
     * since nothing restores the general list.
     */
    private var eventNameFiltersUse = eventLimitConfig?.eventNameFilters

    companion object {
        private const val TAG = "EventNameFilter"
    }

    override fun isAcceptable(packet: EventPacket): Boolean {
        if (iggIdEventLimitConfig != null && iggIdEventLimitConfig.IGGIDs != null) {
            for (iggID in iggIdEventLimitConfig.IGGIDs) {
                if (TextUtils.equals(iggID, proxy.iggid)) {
                    eventNameFiltersUse = iggIdEventLimitConfig.eventNameFilters
                    break
                }
            }
        }
        // Any single matching pattern rejects the packet. Later patterns are not tried.
        if (eventNameFiltersUse != null && eventNameFiltersUse!!.isNotEmpty()) {
            for (eventName in eventNameFiltersUse!!) {
                LogUtils.d(TAG, "Pattern.matches($eventName,${packet.event.name})")
                try {
                    if (matches(eventName, packet.event.name)) {
                        LogUtils.d(TAG, "ret:false")
                        return false
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
            }
        }
        LogUtils.d(TAG, "ret:true")
        return true
    }

    /**
     * Uses find, not a full match, so a pattern hits anywhere in the name; pattern "ad" rejects
     * "sdk.load".
     */
    private fun matches(regex: String, data: String): Boolean {
        val pattern = Pattern.compile(regex)
        val m = pattern.matcher(data)
        return m.find()
    }
}
