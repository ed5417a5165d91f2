/*
 * Gives one entry point to event collection. It builds a freeform collector and a directed
 * collector around the game client of ModulesManager's event hub, and hands them out. Proxy setup
 * and buffer purging go to that hub.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.utils.modules.ModulesManager

/**
 * 事件采集
 */
class IGGEventCollection {
    private val eventCollector: IGGEventCollector

    private val unmanagedEventCollector: IGGUnmanagedEventCollector

    /**
     * The hub's client is read once here, so each collector keeps whatever client the hub held
     * when this object was built.
     */
    init {
        this.eventCollector =
            IGGEventCollector(ModulesManager.eventHub().gameClient)
        this.unmanagedEventCollector =
            IGGUnmanagedEventCollector(ModulesManager.eventHub().gameClient)
    }

    /**
     * 设置事件采集兼容代理
     *
     * @param proxy 兼容代理
     */
    fun setCompatProxy(proxy: IGGEventCollectionCompatProxy) {
        // The proxy and the purge go to ModulesManager.eventHub() itself, not to the two
        // collectors held by this object.
        ModulesManager.eventHub().setProxy(proxy)
    }

    /**
     * 获取随心采事件采集工具类
     *
     * @return 通用事件采集工具类
     */
    fun eventCollector(): IGGEventCollector {
        return this.eventCollector
    }

    /**
     * 获取定向事件采集工具类
     *
     * @return 定向事件采集工具类
     */
    fun unmanagedEventCollector(): IGGUnmanagedEventCollector {
        return this.unmanagedEventCollector
    }

    /**
     * 清空所有未发送事件以及事件缓存
     */
    fun purgeBuffer() {
        ModulesManager.eventHub().purgeBuffer()
    }

    companion object {
        const val TAG: String = "IGGEventCollection"
        const val VERSION: String = "v1"
    }
}
