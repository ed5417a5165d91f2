package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext
import java.math.BigDecimal
import org.json.JSONObject

/**
 * One serialized event with its context; subclasses report how many events and bytes it
 * represents.
 */
abstract class EventPacket(
    val context: EventPacketContext,
    val event: RawEvent, val ip: String?,
    val level: Int,
    val gameVersionName: String?
) {
    /**
     * Builds the packet as JSON with the fields version, event, context and app.
     * The event object holds name, level, time (seconds, three decimals), ip and value.
     *
     * @return Json object as string
     */
    fun stringify(): String {
        val e = JSONObject()
        e.put("version", "v1")
        e.put("event", createEventJsonObject())
        e.put("context", context.toJsonObject())
        e.put("app", createAppJsonObject())
        return e.toString()
    }

    abstract fun getLength(): Int

    abstract fun getCount(): Int

    private fun createAppJsonObject(): JSONObject {
        val app = JSONObject()
        app.put("version", gameVersionName)
        return app
    }

    private fun createEventJsonObject(): JSONObject {
        val allEvents = JSONObject()
        allEvents.put("name", event.name)
        allEvents.put("level", level)
        // Milliseconds to seconds: 1700000000123 ms becomes "1700000000.123".
        val time = event.getTime() / 1000.toDouble()
        // Converting through the double's string keeps the printed digits, so the rounding to
        // three places uses them rather than binary noise.
        allEvents.put("time", BigDecimal(time.toString()).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString())
        allEvents.put("ip", ip)
        allEvents.put("value", event.value)
        return allEvents
    }
}
