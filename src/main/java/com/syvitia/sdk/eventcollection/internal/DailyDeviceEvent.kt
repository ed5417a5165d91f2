/*
 * Sends the device event at most once per day, keeping the last-send time in a local profile.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import com.syvitia.util.LocalStorage
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal class DailyDeviceEvent(
        context: Context
) : AbstractDeviceEvent(context) {

    companion object {
        private const val TAG = "DailyDeviceEvent"

        /**
         * Uses a different key in the same profile file as IGGDeviceEvent, so the two timestamps
         * are stored separately.
         */
        private const val DEVICE_EVENT_LAST_SEND_TIMESTAMP = "daily_device_event_last_send_timestamp"
    }

    private val deviceEventProfile: LocalStorage = LocalStorage(context, "device_event_info.profile")

    override fun shouldGenerate(value: JSONObject): Boolean {
        val lastSendTimestamp = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP)
        val now = System.currentTimeMillis()

        // The comparison is strict: 25 hours after the last send gives 90,000,000 > 86,400,000 and
        // returns true, while exactly 24 hours returns false.
        if (now - lastSendTimestamp > TimeUnit.DAYS.toMillis(1)) {
            return true
        }

        return false
    }

    /**
     * Must be called after a successful send; otherwise shouldGenerate keeps returning true.
     */
    fun update() {
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis())
    }
}
