/*
 * Builds EventPackage objects from named event payloads and sends them through an EventHubClient,
 * with no initialize step and no predefined list. The caller picks the importance (BASIC by
 * default) and the escalation (NONE by default) on every push. Each overload fills in those
 * defaults and ends in internalPush; GPCEventValue payloads are serialized and re-parsed as a
 * JSONObject first. An event is sent whenever a client is present.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.bean.GPCEvent
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.syvitia.sdk.eventcollection.bean.IGGEventValue as GPCEventValue
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

class GPCUnmanagedEventCollector {
    var eventHubClient: EventHubClient? = null
    companion object {
        const val TAG = "GPCUnmanagedEventCollector"
    }

    constructor(eventHubClient: EventHubClient?) {
        this.eventHubClient = eventHubClient
    }

    private fun getClient(): EventHubClient? {
        return eventHubClient
    }

    /**
     * Shortest form: BASIC importance and NONE escalation, with no event id.
     */
    fun push(name: String, value: GPCEventValue) {
        push(name, value, GPCEventImportance.BASIC, GPCEventEscalation.NONE)
    }

    fun deprecatedPush(name: String, value: JSONObject) {
        deprecatedPush(name, value, GPCEventImportance.BASIC, GPCEventEscalation.NONE)
    }

    fun push(name: String, value: GPCEventValue, importance: GPCEventImportance) {
        push(name, value, importance, GPCEventEscalation.NONE)
    }

    fun deprecatedPush(name: String, value: JSONObject, importance: GPCEventImportance) {
        deprecatedPush(name, value, importance, GPCEventEscalation.NONE)
    }

    fun push(name: String, value: GPCEventValue, importance: GPCEventImportance, escalation: GPCEventEscalation) {
        val json = value.serialize()
        deprecatedPush(name, JSONObject(json), importance, escalation)
    }

    /**
     * The only path that carries a caller-given eventId; a payload that does not parse as a JSON
     * object throws JSONException.
     */
    @Throws(JSONException::class)
    fun push(eventId:String, name: String, value: GPCEventValue, importance: GPCEventImportance, escalation: GPCEventEscalation) {
        val json = value.serialize()
        internalPush(eventId, name, JSONObject(json), importance, escalation)
    }

    fun deprecatedPush(name: String, value: JSONObject, importance: GPCEventImportance, escalation: GPCEventEscalation) {
        internalPush("", name, value, importance, escalation)
    }

    /**
     * There is no initialization check here, so only a null client stops delivery; the event is
     * then logged as a warning and dropped. An empty eventId keeps GPCEvent's own id.
     */
    private fun internalPush(eventId: String, name: String, value: JSONObject, importance: GPCEventImportance, escalation: GPCEventEscalation) {
        val event = GPCEvent(name, value)
        if (!eventId.isEmpty()) {
            event.setEventId(eventId)
        }
        val ep = EventPackage(event)
        ep.setImportance(importance)
        ep.setEscalation(escalation)
        val client = getClient()
        if (null == client) {
            LogUtils.w(TAG, "EventCollection has not inited")
        } else {
            client.send(ep)
        }
    }
}
