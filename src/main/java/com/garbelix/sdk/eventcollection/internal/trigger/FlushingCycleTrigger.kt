/*
 * Asks for an upload once enough time has passed since the last recorded flush. The interval is in
 * minutes and comes from the config, or is 30 when none is given. The last flush time is kept in a
 * local store whose name includes the client type, so it survives restarts and each type keeps its
 * own time. shouldFlush only reads that time and flush writes the current time, so the interval
 * starts again only when flush is called.
 */
package com.garbelix.sdk.eventcollection.internal.trigger

import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.bean.EventHubClientType
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.util.LocalStorage
import com.garbelix.util.LogUtils

/**
 * 时间间隔的触发
 */
class FlushingCycleTrigger(
    val context: Context,
    type: EventHubClientType,
    val proxy: GPCEventCollectionCompatProxy,
    val eventLimitConfig: EventLimitConfig?,
    val igxIdEventLimitConfig: EventLimitWithIGXIDConfig?
) : Trigger {

    companion object {
        private const val TAG = "FlushingCycleTrigger"
        private const val LAST_FLUSH_TIMESTAMP = "last_flush_timestamp"
    }

    private val flushingCycleTriggerProfile: LocalStorage

    // Upload interval, in minutes
    private var sendInternalUse: Int = eventLimitConfig?.sendInternal ?: 30


    init {
        flushingCycleTriggerProfile = LocalStorage(context, "event_collection_flushing_cycle_${type.getValue()}.profile")
    }

    override fun shouldFlush(packet: EventPacket): Boolean {
        if (igxIdEventLimitConfig?.userIds != null) {
            for (iggid in igxIdEventLimitConfig.userIds) {
                if (TextUtils.equals(iggid, proxy.getUserID())) {
                    // A matching user id replaces the interval in the field itself, so later
                    // packets keep the per-user value.
                    sendInternalUse =
                        igxIdEventLimitConfig?.sendInternal!!
                    break
                }
            }
        }

        val lastFlushTimestamp: Long = flushingCycleTriggerProfile.readLong(LAST_FLUSH_TIMESTAMP)

        val currentTimeMillis = System.currentTimeMillis()
        // Example: 30 minutes gives a limit of 1,800,000 ms, so a last flush 31 minutes ago gives
        // true and one 29 minutes ago gives false; exactly 30 minutes gives false.
        val flush: Boolean = currentTimeMillis - lastFlushTimestamp > sendInternalUse * 60 * 1000
        LogUtils.d(TAG, flush.toString() + "=" + currentTimeMillis + "-" + lastFlushTimestamp + ">" + sendInternalUse * 60 * 1000)
        return flush
    }

    override fun flush() {
        val currentTimeMillis = System.currentTimeMillis()
        flushingCycleTriggerProfile.writeLong(LAST_FLUSH_TIMESTAMP, currentTimeMillis)
    }
}
