/*
 * Holds the string error codes reported when a compliance query, a real-name verification query or
 * compliance config loading fails.
 */
package com.syvitia.sdk.compliance.error

interface IGGComplianceErrorCode {
    companion object {
        /*** Query实名验证数据失败  */
        const val QUERY_REALNAMEVERIFY_ERROR_FOR_DATA_ERROR: String = "330101"

        /*** Query合规数据失败  */
        const val QUERY_COMPLIANCE_INFO_ERROR: String = "330102"

        /*** Compliance功能配置数据加载失败  */
        const val COMPLIANCE_CONFIG_DATA_ERROR: String = "330103"
    }
}
