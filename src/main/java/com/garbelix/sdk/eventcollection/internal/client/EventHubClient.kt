/*
 * Base client that turns raw events into packets, drops any its filters reject, prefixes their
 * names and writes them to a stream service. After each write it asks an uploading trigger whether
 * to flush. Subclasses supply the name prefix and the init behaviour; the user, game and session
 * hooks do nothing by default. send(EventPackage) checks its input and hands off to the
 * three-argument send, which builds the packet with createEventPacket, runs isEventDiscard, writes
 * the packet and then calls shouldFlush. Close mode stops sending at the start.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.bean.SingleEventPacket
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.LogUtils

abstract class EventHubClient(
    protected var context: Context,
    private var mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    private var stream: IStreamService? = null,
    private var triggerManager: UploadingTrigger,
    private var filters: ArrayList<EventFilter>? = null,
    protected var provider: EventPacketContextProvider,
    protected var ip: String?,
    protected var gameVersionName: String?,
    protected var gameVersionCode: String?,
    protected var eventLimitConfig: EventLimitConfig?,
    protected var vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
    protected var proxy: GPCEventCollectionCompatProxy
) {

    companion object {
        private const val TAG = "EventHubClient"
        /**
         * Prefixes returned by getPrefix in subclasses; send prepends one to any event name that
         * does not already start with it.
         */
        const val PREFIX_SDK = "sdk."
        const val PREFIX_GAME = "game."
    }

    /**
     * Pushes buffered events out through the stream; when the stream is null, this and purgeBuffer
     * do nothing.
     */
    protected fun flush() {
        LogUtils.i(TAG, "flush")
        this.stream?.flush()
    }

    fun purgeBuffer() {
        this.stream?.purgeBuffer()
    }

    abstract fun getPrefix(): String

    abstract fun onEventHubInit()

    open fun onGameIdChanged(previous: String?, newGameId: String) {}

    /**
     * The user id changed through the event hub's own bookkeeping (after a restart).
     */
    open fun onUserIdChanged(previous: String?, newUserId: String) {}

    /**
     * The user id changed through a login in this run.
     */
    open fun onUserIdChange(previous: String?, newUserId: String) {}

    open fun onSessionIdChange(previous: String?, current: String) {}

    open fun updateActivity(activity: Activity?) {}

    /**
     * Flushes the stream without checking the mode and without calling the trigger's flush, unlike
     * shouldFlush.
     */
    open fun onDestroy() {
        this.stream?.flush()
    }

    /**
     * level is the sum of importance and escalation.
     */
    protected open fun createEventPacket(event: RawEvent, pipelineType: Int): EventPacket {
        // A new packet context is taken from the provider for each event, so each packet carries
        // the ids read at the moment it is created.
        return SingleEventPacket(provider.createEventPacketContext(), event, ip, pipelineType, gameVersionName, gameVersionCode)
    }

    fun send(eventPackage: EventPackage) {
        // Both checks only log and drop the event; this overload does not pass on the Boolean
        // result of the inner send.
        if (TextUtils.isEmpty(eventPackage.event.name)) {
            LogUtils.e(TAG, "event name is null.")
            return
        }
        if (eventPackage.importance == null) {
            LogUtils.e(TAG, "event importance is null, Please predefined event or set event importance!")
            return
        }

        send(eventPackage.event, eventPackage.escalation, eventPackage.importance!!)
    }

    open fun send(event: RawEvent, eventEscalation: GPCEventEscalation, importance: GPCEventImportance): Boolean {
        LogUtils.d(TAG, "send:${event.name}")
        if (mode == EventCollectionConfig.Mode.Close) {
            LogUtils.e(TAG, "mode is close!")
            return false
        }

        // The pipeline type is the sum of the two values, e.g. an importance value of 2 and an
        // escalation value of 1 give 3.
        val eventPacket = createEventPacket(event, importance.value + eventEscalation.value)

        // Filters run before the prefix is added, so they see the event name as the caller gave
        // it.
        if (isEventDiscard(eventPacket)) {
            return false
        }

        // With prefix "game.", "level_up" becomes "game.level_up", while "game.level_up" is left
        // as it is, so the prefix is never doubled.
        if (!eventPacket.event.name.startsWith(getPrefix())) {
            eventPacket.event.name = getPrefix() + eventPacket.event.name
        }
        LogUtils.d(TAG, "write event: ${eventPacket.stringify()}")
        // With a null stream nothing is written, yet send still returns true.
        this.stream?.write(eventPacket)

        shouldFlush(eventPacket)
        return true
    }

    /**
     * Flushes only in Normal mode; in any other mode events are written but never uploaded.
     */
    fun shouldFlush(packet: EventPacket): Boolean {
        // The trigger is asked first on every call, even outside Normal mode; the stream is
        // flushed before the trigger's own flush is called.
        if (this.triggerManager.shouldFlush(packet) && mode == EventCollectionConfig.Mode.Normal) {
            flush()
            this.triggerManager.flush()
            return true
        }
        return false
    }

    private fun isEventDiscard(packet: EventPacket): Boolean {
        // The first filter that rejects the packet ends the loop; a null or empty filter list
        // discards nothing.
        filters?.forEach {
            if (!it.isAcceptable(packet)) {
                return true
            }
        }
        return false
    }
}
