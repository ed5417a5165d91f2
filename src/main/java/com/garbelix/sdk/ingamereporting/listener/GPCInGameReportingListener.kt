package com.garbelix.sdk.ingamereporting.listener

import com.garbelix.sdk.error.GPCException

/**
 * Success and failure share this one callback, and the exception tells them apart.
 */
interface GPCInGameReportingListener {
    /**
     * The parameter is non-null, so every call passes a GPCException instance.
     */
    fun onFinish(exception: GPCException)
}
