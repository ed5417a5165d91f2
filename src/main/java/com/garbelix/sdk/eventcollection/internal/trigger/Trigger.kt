/*
 * shouldFlush judges each packet for an upload; flush resets the trigger's own state.
 */
package com.garbelix.sdk.eventcollection.internal.trigger

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

interface Trigger {
    fun flush()

    fun shouldFlush(packet: EventPacket): Boolean
}
