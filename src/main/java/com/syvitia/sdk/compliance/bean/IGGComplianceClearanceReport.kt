package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult

/**
 * Compliance clearance report: holds the compliance restrictions and the real-name verification result.
 */
class IGGComplianceClearanceReport {
    /**
     * 防沉迷限制信息
     */
    var restrictions: IGGComplianceRestrictions? = null
    /**
     * 实名认证结果
     */
    var realNameVerificationResult: IGGRealNameVerificationResult? = null
}
