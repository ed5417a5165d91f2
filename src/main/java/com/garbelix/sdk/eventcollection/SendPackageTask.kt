/*
 * Runnable that sends one prepared event package through the client it was built with.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.util.LogUtils

/**
 * 事件采集异步任务Task
 */
internal class SendPackageTask internal constructor(
    private val client: EventHubClient?,
    private val eventPackage: EventPackage
) : Runnable {
    override fun run() {
        // A client that was null when the task was built stays null, so the package is dropped.
        if (this.client == null) {
            LogUtils.w("GPCEventCollector", "EventCollection has not inited")
            return
        }
        this.client.send(this.eventPackage)
    }
}
