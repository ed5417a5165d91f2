/*
 * Report payload; every field defaults to an empty string.
 */
package com.syvitia.sdk.ingamereporting.bean

data class IGGRuleViolation(
    var IGGID: String = "",
    var nickname: String = "",
    var content: String = "",//举报的信息内容
    var type: String = ""//举报的类型
)
