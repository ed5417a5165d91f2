/*
 * Sends freeform events straight to an event hub client on the caller's thread, and takes each
 * event's importance from a predefined list. initialize must run before push: it stores the list
 * on its first call and ignores later calls. A push made before initialize logs an error and drops
 * the event. Each push wraps the name and JSON value in an EventPackage, sets the escalation, and
 * sends the package only if a client is present.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * 收集通用事件并上报服务端
 */
open class IGGEventCollector(var eventHubClient: EventHubClient?) {
    private var predefinedEvents: List<IGGPredefinedEvent>? = null

    /**
     * Guards push and makes initialize run once; it is never reset, so the predefined list cannot
     * be replaced afterwards.
     */
    private var hasInit: Boolean = false

    private fun getClient(): EventHubClient? {
        return this.eventHubClient
    }

    /**
     * 初始化随心采客户端
     *
     * @param predefinedEvents 预定义事件列表
     */
    fun initialize(predefinedEvents: List<IGGPredefinedEvent>?) {
        if (!this.hasInit) {
            LogUtils.d(TAG, "IGGEventCollector initialize")
            this.predefinedEvents = predefinedEvents
            this.hasInit = true
        }
    }

    /**
     * 采集事件（默认事件升级策略：IGGEventEscalation.NONE）
     *
     * @param name  事件名称
     * @param value 事件内容
     */
    fun push(name: String, value: JSONObject) {
        push(name, value, IGGEventEscalation.NONE)
    }

    /**
     * 采集事件，事件重要级别取自同名的预定义事件
     *
     * @param name       事件名称
     * @param value      事件内容
     * @param escalation 事件升级策略
     */
    fun push(name: String, value: JSONObject, escalation: IGGEventEscalation) {
        if (!this.hasInit) {
            LogUtils.e(TAG, "Have IGGEventCollector initialized yet?")
            return
        }

        val event: IGGEvent = IGGEvent(name, value)
        val ep: EventPackage = EventPackage(event)

        ep.setEscalation(escalation)

        // The first predefined event whose name equals the pushed name exactly sets the
        // importance. When no name matches or the list is null, importance is not set here and the
        // package keeps whatever EventPackage holds on its own.
        if (this.predefinedEvents != null) {
            for (predefined: IGGPredefinedEvent in this.predefinedEvents!!) {
                if (predefined.name == name) {
                    ep.setImportance(predefined.importance)
                    break
                }
            }
        }

        // A null client drops the event with a warning instead of throwing, so the caller gets no
        // signal that nothing was sent.
        val client: EventHubClient? = this.getClient()
        if (client == null) {
            LogUtils.w(TAG, "EventCollection has not inited")
            return
        }
        client.send(ep)
    }

    companion object {
        const val TAG: String = "IGGEventCollector"
    }
}
