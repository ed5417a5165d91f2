/*
 * Callback for the signing status request; it passes an exception and a status that may be null.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.error.IGGException

//获取协议签署状态
interface IGGStatusRequestListener {
    fun onResponse(ex: IGGException, status: IGGAgreementSigningStatus?)
}
