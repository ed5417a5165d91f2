/*
 * Holds an allowed window as hour:minute start and end text, plus its display text.
 */
package com.syvitia.sdk.compliance.bean

/**
 * 防沉迷充值启用时间段。
 */
class IGGComplianceTimeRestriction {

    var text: IGGComplianceTimeRestrictionText? = null

    var start: String = ""
    var end: String= ""
}
