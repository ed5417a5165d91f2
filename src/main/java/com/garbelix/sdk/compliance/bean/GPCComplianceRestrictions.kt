package com.garbelix.sdk.compliance.bean

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction

/**
 * 合规限制: play time of day, play duration and purchase caps, with the notice given in advance.
 */
class GPCComplianceRestrictions(
    /**
     * 防沉迷提前通知内容。
     */
    protected var advanceNotice: String
) {

    /**
     * Each restriction stays null until set; a null time restriction is treated as no violation.
     */
    var time: IGGComplianceTimeRestriction? = null

    /**
     * Stays null until set, like the other restrictions; this class applies no default when it is
     * absent.
     */
    var duration: IGGComplianceDurationRestriction? = null

    var purchase: GPCPurchaseRestriction? = null

    /**
     * Public read accessor for the protected constructor property, which callers outside the class
     * cannot read directly.
     */
    fun advanceNotice(): String {
        return advanceNotice
    }
}
