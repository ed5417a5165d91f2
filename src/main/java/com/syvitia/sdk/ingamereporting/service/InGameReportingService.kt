/*
 * Sends a violation with an id and nickname; the outcome goes to the listener.
 */
package com.syvitia.sdk.ingamereporting.service

import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener

interface InGameReportingService {
    fun report(iggId: String, nickname: String, violation: IGGRuleViolation, listener: IGGInGameReportingListener)
}
