package com.garbelix.sdk.ingamereporting.service

import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener

/**
 * report returns Unit, so the outcome reaches the caller only through the listener's onFinish.
 */
interface InGameReportingService {
    /**
     * The reporter's user id, nickname and server id are passed separately from the violation,
     * which holds those of the reported player.
     */
    fun report(userId: String, nickname: String, serverId: Int, violation: GPCRuleViolation, listener: GPCInGameReportingListener)
}
