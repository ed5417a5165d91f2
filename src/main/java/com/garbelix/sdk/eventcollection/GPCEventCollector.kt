/*
 * Turns named event payloads into EventPackage objects and hands them to an EventHubClient. Every
 * push overload ends in internalPush: GPCEventValue overloads serialize the value to a string and
 * re-parse it as a JSONObject, and overloads without an eventId pass "". initialize must be called
 * first; it stores the predefined event list once, and until then every push is logged and
 * dropped. Escalation comes from the caller (NONE by default), while importance comes only from
 * the predefined list.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.bean.GPCEvent
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventValue as GPCEventValue
import com.garbelix.sdk.eventcollection.bean.GPCPredefinedEvent
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

open class GPCEventCollector {
    var eventHubClient: EventHubClient? = null
    /**
     * Set by the first initialize call and never reset.
     */
    private var hasInit = false
    private var predefinedEvents: List<GPCPredefinedEvent>? = null

    companion object {
        const val TAG = "GPCEventCollector"
    }

    constructor(eventHubClient: EventHubClient?) {
        this.eventHubClient = eventHubClient
    }

    /**
     * Only the first call counts, so a later call with a different list keeps the first list, even
     * if the first list was null.
     */
    fun initialize(predefinedEvents: List<GPCPredefinedEvent>?) {
        if (!hasInit) {
            LogUtils.d(TAG, "EventCollector initialize")
            this.predefinedEvents = predefinedEvents
            this.hasInit = true
        }
    }

    private fun getClient(): EventHubClient? {
        return eventHubClient
    }

    fun push(name: String, value: GPCEventValue) {
        push(name, value, GPCEventEscalation.NONE)
    }

    fun deprecatedPush(name: String, value: JSONObject) {
        deprecatedPush(name, value, GPCEventEscalation.NONE)
    }

    /**
     * A string from serialize() that is not a JSON object makes the JSONObject constructor throw
     * JSONException to the caller.
     */
    fun push(name: String, value: GPCEventValue, escalation: GPCEventEscalation) {
        val json = value.serialize()
        deprecatedPush(name, JSONObject(json), escalation)
    }

    @Throws(JSONException::class)
    fun push(eventId: String, name: String, value: GPCEventValue, escalation: GPCEventEscalation) {
        val json = value.serialize()
        internalPush(eventId, name, JSONObject(json), escalation)
    }

    fun deprecatedPush(name: String, value: JSONObject, escalation: GPCEventEscalation) {
        internalPush("", name, value, escalation)
    }

    /**
     * Two checks can drop the event: before initialize an error is logged, and with a null client
     * a warning is logged; nothing is sent in either case. An empty eventId leaves GPCEvent's own
     * id untouched. If the list is null or no predefined name matches, no importance is set on the
     * package.
     */
    private fun internalPush(eventId: String, name: String, value: JSONObject, escalation: GPCEventEscalation) {
        if (false == hasInit) {
            LogUtils.e(TAG, "Have EventCollector initialized yet?")
        } else {
            val event = GPCEvent(name, value)
            if (eventId.isNotEmpty()) {
                event.setEventId(eventId)
            }
            val ep = EventPackage(event)
            ep.setEscalation(escalation)
            // the first predefined event with the same name decides the importance
            predefinedEvents?.let { events ->
                for (predefinedEvent in events) {
                    if (predefinedEvent.name == name) {
                        ep.setImportance(predefinedEvent.importance)
                        break
                    }
                }
            }
            val client = getClient()
            if (client == null) {
                LogUtils.w(TAG, "EventCollection has not inited")
            } else {
                client.send(ep)
            }
        }
    }

}
