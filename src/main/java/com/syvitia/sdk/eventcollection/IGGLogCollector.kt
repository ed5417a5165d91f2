/*
 * Uploads client log lines as events that all share LOG_EVENT_NAME, with a JSON body holding the
 * text under the key "message". Each level method builds that package and fixes an importance and
 * escalation pair for its level. The pairs are debug BASIC/LEVEL_1, info BASIC/LEVEL_2, warn
 * IMPORTANT/NONE, error IMPORTANT/LEVEL_1 and fatal CRUCIAL/NONE. Sending is queued on
 * EventCollectionExcutor rather than done on the caller's thread.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.EventCollectionExcutor
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import org.json.JSONException
import org.json.JSONObject

/**
 * 上传客户端日志事件
 */
open class IGGLogCollector(var eventHubClient: EventHubClient?) {

    private fun getClient(): EventHubClient? {
        return this.eventHubClient
    }

    /**
     * 上传调试日志
     *
     * @param message 日志消息
     */
    @Throws(JSONException::class)
    fun debug(message: String?) {
        val ep: EventPackage = createEventPackage(message)

        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)

        send(ep)
    }

    /**
     * 上传信息日志
     *
     * @param message 日志消息
     */
    @Throws(JSONException::class)
    fun info(message: String?) {
        val ep: EventPackage = createEventPackage(message)

        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_2)

        send(ep)
    }

    /**
     * 上传警告日志
     *
     * @param message 日志消息
     */
    @Throws(JSONException::class)
    fun warn(message: String?) {
        val ep: EventPackage = createEventPackage(message)

        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.NONE)

        send(ep)
    }

    /**
     * 上传错误日志
     *
     * @param message 日志消息
     */
    @Throws(JSONException::class)
    fun error(message: String?) {
        val ep: EventPackage = createEventPackage(message)

        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)

        send(ep)
    }

    /**
     * 上传致命日志
     *
     * @param message 日志消息
     */
    @Throws(JSONException::class)
    fun fatal(message: String?) {
        val ep: EventPackage = createEventPackage(message)

        ep.setImportance(IGGEventImportance.CRUCIAL)
        ep.setEscalation(IGGEventEscalation.NONE)

        send(ep)
    }

    private fun send(eventPackage: EventPackage) {
        val client: EventHubClient? = this.getClient()
        // The client is read now, on the caller's thread, and handed to the task. SendPackageTask
        // checks it for null only when it runs, so a missing client shows up as a warning from the
        // executor's thread, not here.
        EventCollectionExcutor.instance().execute(
            SendPackageTask(
                client,
                eventPackage
            )
        )
    }

    @Throws(JSONException::class)
    private fun createEventPackage(message: String?): EventPackage {
        val jsonObject: JSONObject = JSONObject()
        // Android's JSONObject.put removes the mapping when the value is null, so a null message
        // gives an empty body rather than a "message" key set to null.
        jsonObject.put("message", message)

        val event: IGGEvent = IGGEvent(LOG_EVENT_NAME, jsonObject)
        return EventPackage(event)
    }

    companion object {
        /**
         * Every log level uses this one name; only the importance and escalation set per level
         * tell the levels apart.
         */
        const val LOG_EVENT_NAME: String = "_.log"
        const val TAG: String = "IGGLogCollector"
    }
}
