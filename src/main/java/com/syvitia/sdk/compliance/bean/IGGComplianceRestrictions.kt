/*
 * Groups the compliance limits: an advance notice text set at construction, plus time, duration
 * and purchase restrictions that stay null until assigned.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction

/**
 * 合规限制。
 */
class IGGComplianceRestrictions(
    /**
     * 防沉迷提前通知内容。
     */
    protected var advanceNotice: String
) {

    var time: IGGComplianceTimeRestriction? = null

    var duration
            : IGGComplianceDurationRestriction? = null

    var purchase
            : IGGPurchaseRestriction? = null

    fun advanceNotice(): String{
        return advanceNotice
    }
}
