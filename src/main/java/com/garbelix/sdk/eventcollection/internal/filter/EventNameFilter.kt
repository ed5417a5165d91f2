/*
 * Drops packets whose name contains a match for any regular expression in the name filter list.
 * The list comes from the general limit config or, for a listed user, from the per-user config.
 */
package com.garbelix.sdk.eventcollection.internal.filter

import android.text.TextUtils
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.util.LogUtils
import java.util.regex.Pattern

internal class EventNameFilter(val proxy: GPCEventCollectionCompatProxy, val eventLimitConfig: EventLimitConfig?, val igxIdEventLimitConfig: EventLimitWithIGXIDConfig?) : EventFilter {
    private var eventNameFiltersUse = eventLimitConfig?.eventNameFilters

    companion object {
        private const val TAG = "EventNameFilter"
    }

    override fun isAcceptable(packet: EventPacket): Boolean {
        // The per-user list replaces the field and stays in place for later packets; if that list
        // is null, no name filtering is done.
        if (igxIdEventLimitConfig != null && igxIdEventLimitConfig.userIds != null) {
            for (userId in igxIdEventLimitConfig.userIds) {
                if (TextUtils.equals(userId, proxy.userID)) {
                    eventNameFiltersUse = igxIdEventLimitConfig.eventNameFilters
                    break
                }
            }
        }
        if (eventNameFiltersUse != null && eventNameFiltersUse!!.isNotEmpty()) {
            for (eventName in eventNameFiltersUse!!) {
                LogUtils.d(TAG, "Pattern.matches($eventName,${packet.event.name})")
                try {
                    // A pattern that fails to compile or match is logged and skipped, so the
                    // remaining patterns are still tried.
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
     * Uses find rather than a full match, so "login" rejects "game.login_fail"; a pattern needs ^
     * and $ to match the whole name only. The pattern is compiled again on each call.
     */
    private fun matches(regex: String, data: String): Boolean {
        val pattern = Pattern.compile(regex)
        val m = pattern.matcher(data)
        return m.find()
    }
}
