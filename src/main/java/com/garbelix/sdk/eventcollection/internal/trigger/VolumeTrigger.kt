/*
 * Asks for an upload when the number of recorded events reaches a limit (100 by default) or when
 * the cache directory plus the incoming packet would pass a size limit in MB (1 by default). The
 * running count is kept in a local store named by client type. It is loaded at construction and
 * written back on every packet, so it carries across restarts. shouldFlush adds to the count each
 * time it is called, and flush sets it back to zero.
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
import java.io.File

/**
 * 按事件条数或缓存大小触发
 */
class VolumeTrigger(
    val context: Context,
    type: EventHubClientType,
    val cacheDir: String,
    val proxy: GPCEventCollectionCompatProxy,
    val eventLimitConfig: EventLimitConfig?,
    val igxIdEventLimitConfig: EventLimitWithIGXIDConfig?
) : Trigger {

    companion object {
        private const val TAG = "VolumeTrigger"
        private const val RECORD_COUNT = "record_count"
    }

    private val volumeTriggerProfile: LocalStorage

    // Record count that triggers an upload
    private var maxRecordCountUse: Int = eventLimitConfig?.maxRecordCount ?: 100

    // Cache size limit, in MB
    private var maxCacheSizeUse: Int = eventLimitConfig?.maxCacheSize ?: 1

    private var recordCount: Int = 0

    init {
        volumeTriggerProfile = LocalStorage(context, "event_collection_volume_${type.getValue()}.profile")
        recordCount = volumeTriggerProfile.readInt(RECORD_COUNT)
    }

    override fun shouldFlush(packet: EventPacket): Boolean {
        if (igxIdEventLimitConfig?.userIds != null) {
            for (iggid in igxIdEventLimitConfig.userIds) {
                if (TextUtils.equals(iggid, proxy.getUserID())) {
                    maxRecordCountUse = igxIdEventLimitConfig.maxRecordCount
                    maxCacheSizeUse = igxIdEventLimitConfig.maxCacheSize
                    break
                }
            }
        }



        // The packet is counted before the limit test, so the packet that crosses the limit is
        // part of the count it is judged by.
        recordCount += packet.getCount()

        volumeTriggerProfile.writeInt(RECORD_COUNT, recordCount)

        LogUtils.d(TAG, "cache:$cacheDir")
        LogUtils.d(TAG, "maxRecordCountUse:$maxRecordCountUse")

        // The size check, which lists the directory, runs only when the count alone is below the
        // limit.
        val flush: Boolean = recordCount >= maxRecordCountUse || isReachMaxCacheSize(packet)

        LogUtils.d(TAG, "recordCount:$recordCount")

        return flush
    }

    override fun flush() {
        recordCount = 0
        volumeTriggerProfile.writeInt(RECORD_COUNT, recordCount)
    }

    private fun isReachMaxCacheSize(packet: EventPacket): Boolean {
        var fileSize: Long = 0

        val length = packet.getLength()
        val file = File(cacheDir)
        if (file.exists() && file.isDirectory) {
            val files = file.listFiles()
            if (files != null) {
                for (f in files) {
                    LogUtils.d(TAG, "cache length.${f.length()}")
                    fileSize += f.length()
                }
            }
        }

        LogUtils.d(TAG, "fileSize:$fileSize")

        // MB
        return (fileSize + length) > maxCacheSizeUse * 1024 * 1024
    }
}
