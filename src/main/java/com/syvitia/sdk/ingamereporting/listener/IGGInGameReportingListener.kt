/*
 * Completion callback; onFinish always gets a non-null IGGException value.
 */
package com.syvitia.sdk.ingamereporting.listener

import com.syvitia.sdk.error.IGGException

interface IGGInGameReportingListener {
    fun onFinish(exception: IGGException)
}
