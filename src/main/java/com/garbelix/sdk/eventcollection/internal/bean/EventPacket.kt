package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.bean.GPCEvent
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext
import java.math.BigDecimal
import org.json.JSONObject

/**
 * One event as sent to the stream: the event itself, the context ids and the app version. level
 * is the sum of importance and escalation.
 */
abstract class EventPacket(
    val context: EventPacketContext,
    val event: RawEvent, val ip: String?,
    val level: Int,
    val gameVersionName: String?,
    val gameVersionCode: String?
) {
    fun stringify(): String {
        val e = JSONObject()
        e.put("version", getVersion())
        e.put("event", createEventJsonObject())
        e.put("context", context.toJsonObject())
        e.put("app", createAppJsonObject())
        // Built fresh on each call, so getLength and the write each serialize the whole packet
        // again.
        return e.toString()
    }

    /**
     * Subclasses override this to mark their format; the base and single packets report v1.
     */
    open fun getVersion(): String = "v1"

    abstract fun getLength(): Int

    abstract fun getCount(): Int

    private fun createAppJsonObject(): JSONObject {
        val app = JSONObject()
        app.put("version", gameVersionName)
        app.put("version_code", gameVersionCode)
        return app
    }

    private fun createEventJsonObject(): JSONObject {
        val allEvents = JSONObject()
        allEvents.put("name", event.name)
        allEvents.put("level", level)
        // Seconds with three decimals, e.g. 1700000000123 ms gives "1700000000.123".
        val time = event.getTime() / 1000.toDouble()
        // BigDecimal parses the double's text, rounding to milliseconds; toPlainString avoids
        // exponent form such as "1.7E9".
        allEvents.put("time", BigDecimal(time.toString()).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString())
        allEvents.put("ip", ip)
        allEvents.put("value", event.value)
        // A game event pushed with an id carries it; events without one have no "id" key.
        if (event is GPCEvent && event.getEventId() != null) {
            allEvents.put("id", event.getEventId())
        }
        return allEvents
    }
}
