/*
 * Builds the JSON text for one event packet, holding a fixed "version" of "v1", an "event" object
 * made from the raw event with level and ip, the context's own JSON, and an "app" object.
 * Subclasses supply only the count and length.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.context.EventContext
import java.math.BigDecimal
import org.json.JSONObject

abstract class EventPacket(
        val context: EventContext,
        val event: RawEvent,
        val ip: String?,
        val level: Int,
        val gameVersionName: String?) {

    abstract fun getCount(): Int

    abstract fun getLength(): Int

    fun stringify(): String {
        val packet = JSONObject()
        packet.put("version", "v1")

        packet.put("event", buildEventJson())
        packet.put("context", context.toJsonObject())
        packet.put("app", buildAppJson())

        return packet.toString()
    }

    private fun buildAppJson(): JSONObject {
        val app = JSONObject()
        // With org.json, putting a null removes the key, so a null version name leaves "app" as an
        // empty object.
        app.put("version", gameVersionName)
        return app
    }

    /**
     * The time becomes a string, so an event time of 1500 ms is written as "1.500".
     */
    private fun buildEventJson(): JSONObject {
        val event = JSONObject()
        event.put("name", this.event.name)
        event.put("level", level)
        // milliseconds to seconds, rounded to three decimals
        event.put("time",
                BigDecimal(java.lang.Double.toString(this.event.time.toDouble() / 1000))
                        .setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString())
        // A null ip leaves no "ip" key.
        event.put("ip", this.ip)
        event.put("value", this.event.value)

        return event
    }
}
