/*
 * Callback for fetching the agreements configured for the app; the exception is always passed, and
 * the agreements may be null.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.error.IGGException

/**********************************************************
 * 获取app配置的协议列表和协议内容接口
 */

interface IGGAssignedAgreementsRequestListener {
    fun onResponse(ex: IGGException, assignedAgreements: IGGAssignedAgreements?)
}
