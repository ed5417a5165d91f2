/*
 * Accepts a packet when the bit for its level is set in a limit mask. The mask comes from the
 * general limit config or, for a listed user, from the per-user config.
 */
package com.garbelix.sdk.eventcollection.internal.filter

import android.text.TextUtils
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.util.LogUtils

internal class EventLevelFilter(val proxy: GPCEventCollectionCompatProxy, val eventLimitConfig: EventLimitConfig?, val igxIdEventLimitConfig: EventLimitWithIGXIDConfig?) : EventFilter {
    private var limitLevelUse: Int = 0

    companion object {
        private const val TAG = "EventLevelFilter"
    }

    init {
        limitLevelUse = eventLimitConfig?.eventLevel ?: 511
    }

    override fun isAcceptable(packet: EventPacket): Boolean {
        // sdk.device 的不过滤
        if (TextUtils.equals(packet.event.name, "sdk.device")) {
            return true
        }
        // The per-user level is stored in the field, so it stays in effect for later packets.
        if (igxIdEventLimitConfig != null && igxIdEventLimitConfig != null && igxIdEventLimitConfig.userIds != null) {
            for (userId in igxIdEventLimitConfig.userIds) {
                if (TextUtils.equals(userId, proxy.userID)) {
                    limitLevelUse = igxIdEventLimitConfig.eventLevel
                    break
                }
            }
        }
        // Level n maps to bit n-1: with mask 511 (binary 111111111), level 3 gives 4, and 4 and
        // 511 is 4, so it is accepted; level 10 gives 512, which shares no bit with 511, so it is
        // rejected.
        val level = 1 shl packet.level - 1
        LogUtils.d(TAG, "limitLevelUse level:" + limitLevelUse.toString(2))
        LogUtils.d(TAG, "packet level:" + level.toString(2))
        val ret = level and limitLevelUse == level
        LogUtils.d(TAG, "ret:$ret")
        return ret
    }
}
