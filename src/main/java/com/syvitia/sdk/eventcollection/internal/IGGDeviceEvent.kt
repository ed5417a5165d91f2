/*
 * Decides when the device event is due and records each send in a local profile. shouldGenerate
 * checks three things in order: whether this is the first check ever, whether more than a day has
 * passed since the last recorded send, and whether the device hash differs from the one stored.
 * update stores the current hash and time, so the next check compares against them.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.text.TextUtils
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * IGG Event Collection - IGGDeviceEvent
 */
internal class IGGDeviceEvent(
        context: Context
) : AbstractDeviceEvent(context) {

    companion object {
        private const val TAG = "IGGDeviceEvent"

        private const val IS_NOT_FIRST_SEND_DEVICE_INFO = "is_not_first_send_device_info"

        private const val DEVICE_EVENT_INFO_MD5 = "device_event_info_md5"

        private const val DEVICE_EVENT_LAST_SEND_TIMESTAMP = "device_event_last_send_timestamp"
    }

    private val deviceEventProfile: LocalStorage = LocalStorage(context, "device_event_info.profile")

    override fun shouldGenerate(value: JSONObject): Boolean {

        val isNotFirstSendDeviceInfo = deviceEventProfile.readBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO)
        // The first-send flag is set when the check runs, not when the event is sent, so a dropped
        // first event is not retried through this branch.
        if (!isNotFirstSendDeviceInfo) {
            deviceEventProfile.writeBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO, true)
            // Always true here, because this branch runs only when the flag was false.
            return !isNotFirstSendDeviceInfo
        }

        val lastSendTimestamp = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP)
        val now = System.currentTimeMillis()
        // If the event is not sent more than 24 hours.
        if (now - lastSendTimestamp > TimeUnit.DAYS.toMillis(1)) {
            return true
        }

        // Reached only within a day of the last send; for example, a new id or app version changes
        // the hash and sends the event early.
        val currentDeviceInfoMD5 = getDeviceInfoMD5(value)
        val deviceInfoMD5 = deviceEventProfile.readString(DEVICE_EVENT_INFO_MD5)
        if (!TextUtils.equals(currentDeviceInfoMD5, deviceInfoMD5)) {
            return true
        }

        return false
    }

    fun update() {
        LogUtils.i(TAG, "udpate ${EVENT_NAME}")
        // Hashes a freshly built payload, so the stored hash matches what the next shouldGenerate
        // will compute unless something changes in between.
        val deviceInfoMD5 = getDeviceInfoMD5(value())
        deviceEventProfile.writeString(DEVICE_EVENT_INFO_MD5, deviceInfoMD5)
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis())
    }
}
