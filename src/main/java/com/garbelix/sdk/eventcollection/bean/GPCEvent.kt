package com.garbelix.sdk.eventcollection.bean

import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import org.json.JSONObject

/**
 * An event as the game records it: a name and its JSON value, stamped with the time it was made.
 * The event id is optional; null means none was given.
 */
open class GPCEvent(name: String, value: JSONObject) : RawEvent(name, value) {
    private var eventId: String? = null

    /**
     * Must be set before the packet is stringified for the id to appear in it.
     */
    fun setEventId(eventId: String) {
        this.eventId = eventId
    }

    fun getEventId(): String? {
        return eventId
    }
}
