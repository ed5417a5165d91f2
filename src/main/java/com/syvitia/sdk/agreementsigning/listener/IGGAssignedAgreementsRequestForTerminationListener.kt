/*
 * Callback for fetching agreements already signed under the game account; it always gets an
 * exception, and the signed file and termination alert may both be null.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.error.IGGException

/**
*  获取游戏账户下已签订的协议多语言版本和协议状态接口
*/

interface IGGAssignedAgreementsRequestForTerminationListener {
    fun onResponse(ex: IGGException, agreementSignedFile: IGGAgreementSignedFile?, agreementTerminationAlert: IGGAgreementTerminationAlert?)
}
