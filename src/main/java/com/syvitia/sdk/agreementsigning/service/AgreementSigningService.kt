/*
 * Declares the agreement operations an implementation must offer, and each one hands its result to
 * a listener instead of returning a value. Status requests and signing take a nullable access key,
 * while terminate requires a non-null one. The two requestAssignedAgreements methods take no key
 * at all. One of them fetches the agreements configured for the app, and the other fetches the
 * agreements already signed, together with their termination alert.
 */
package com.syvitia.sdk.agreementsigning.service

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener

interface AgreementSigningService {
    //获取协议签署状态
    fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener)

    //协议签署接口
    fun sign(accessKey: String?, agreements: List<IGGAgreement>, listener: IGGSigningListener)

    //终结协议接口
    fun terminate(accessKey: String, listener: IGGTerminateRequestListener)

    //获取app配置的协议列表和协议内容
    fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener)

    //获取游戏账户下已签订的协议多语言版本和协议状态
    fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener)


}
