/*
 * Front door to game event collection: when built, it wraps the event hub's game client in two
 * collectors, a general one and a directed one, and hands out those same two instances. Setting
 * the compat proxy and purging the buffer skip the collectors and go straight to the shared event
 * hub, so they act on the hub itself.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.utils.modules.ModulesManager

/**
 * 事件采集
 */
class GPCEventCollection {
    private val eventCollector: GPCEventCollector

    private val unmanagedEventCollector: GPCUnmanagedEventCollector

    init {
        this.eventCollector =
            GPCEventCollector(ModulesManager.eventHub().gameClient)
        this.unmanagedEventCollector =
            GPCUnmanagedEventCollector(ModulesManager.eventHub().gameClient)
    }

    /**
     * 设置事件采集兼容代理
     *
     * @param proxy 兼容代理
     */
    fun setCompatProxy(proxy: GPCEventCollectionCompatProxy) {
        ModulesManager.eventHub().proxy = proxy
    }

    /**
     * 获取随心采事件采集工具类
     *
     * @return 通用事件采集工具类
     */
    fun eventCollector(): GPCEventCollector {
        return this.eventCollector
    }

    /**
     * 获取定向事件采集工具类
     *
     * @return 定向事件采集工具类
     */
    fun unmanagedEventCollector(): GPCUnmanagedEventCollector {
        return this.unmanagedEventCollector
    }

    /**
     * 清空所有未发送事件以及事件缓存
     */
    fun purgeBuffer() {
        ModulesManager.eventHub().purgeBuffer()
    }

    companion object {
        const val TAG: String = "GPCEventCollection"
        const val VERSION: String = "v1"
    }
}
