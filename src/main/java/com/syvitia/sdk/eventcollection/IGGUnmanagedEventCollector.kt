/*
 * Sends events whose importance and escalation the caller picks directly, with no initialize step
 * and no predefined list. The two shorter push overloads fill in defaults of BASIC importance and
 * NONE escalation. All of them funnel into the four-argument push, which builds the EventPackage
 * and sends it synchronously on the caller's thread.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * 收集定向事件并上报服务端
 */
class IGGUnmanagedEventCollector(var eventHubClient: EventHubClient?) {

    private fun getClient(): EventHubClient? {
        return this.eventHubClient
    }

    /**
     * 采集事件
     *
     * @param name  事件名称
     * @param value 事件内容
     */
    fun push(name: String, value: JSONObject) {
        // For example, push("x", json) becomes push("x", json, BASIC, NONE).
        push(
            name,
            value,
            IGGEventImportance.BASIC,
            IGGEventEscalation.NONE
        )
    }

    /**
     * 采集事件（默认事件升级策略：IGGEventEscalation.NONE）
     *
     * @param name       事件名称
     * @param value      事件内容
     * @param importance 事件重要级别
     */
    fun push(
        name: String,
        value: JSONObject,
        importance: IGGEventImportance
    ) {
        push(
            name,
            value,
            importance,
            IGGEventEscalation.NONE
        )
    }

    /**
     * 采集事件
     *
     * @param name       事件名称
     * @param value      事件内容
     * @param importance 事件重要级别
     * @param escalation 事件升级策略
     */
    fun push(
        name: String,
        value: JSONObject,
        importance: IGGEventImportance,
        escalation: IGGEventEscalation
    ) {
        val event: IGGEvent = IGGEvent(name, value)
        val ep: EventPackage = EventPackage(event)

        ep.setImportance(importance)
        ep.setEscalation(escalation)

        // Unlike IGGEventCollector there is no init flag here; the only guard is a null client,
        // which logs a warning and drops the event.
        val client: EventHubClient? = this.getClient()
        if (client == null) {
            LogUtils.w(TAG, "EventCollection has not inited")
            return
        }
        client.send(ep)
    }

    companion object {
        const val TAG: String = "IGGUnmanagedEventCollector"
    }
}
