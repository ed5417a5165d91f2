/*
 * Combines triggers: an upload is due when any one of them asks, and flush reaches each in
 * insertion order. With no triggers added, shouldFlush is false.
 */
package com.garbelix.sdk.eventcollection.internal.trigger

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

class UploadingTrigger {

    private val triggers: ArrayList<Trigger>

    init {
        triggers = ArrayList()
    }

    fun addTrigger(trigger: Trigger) {
        triggers.add(trigger)
    }

    fun remove(trigger: Trigger) {
        triggers.remove(trigger)
    }

    fun shouldFlush(packet: EventPacket): Boolean {
        var flush = false
        // There is no early exit, so each trigger sees every packet, because some keep counts in
        // shouldFlush.
        for (trigger in triggers) {
            if (trigger.shouldFlush(packet)) {
                flush = true
            }
        }

        return flush
    }

    fun flush() {
        for (trigger in triggers) {
            trigger.flush()
        }
    }
}
