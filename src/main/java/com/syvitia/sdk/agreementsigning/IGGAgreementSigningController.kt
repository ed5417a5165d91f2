package com.syvitia.sdk.agreementsigning

import android.text.TextUtils
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.service.AgreementSigningService
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LocalStorage

/**
 * 同意用户协议的入口类。
 * Entry class to agree on user agreements.
 */

class IGGAgreementSigningController(informType: String) {
    val informType: String = informType

    /**
     * Same profile as IGGAgreementSigning, so signings recorded by either object share one
     * timestamp per game ID and IGGID.
     */
    private val storage = LocalStorage(ModulesManager.getContext(), IGGAgreementSigning.SIGNING_STATUS_PROFILE)

    /**
     * Set by IGGAgreementSigning before the controller is handed out; with a null proxy the
     * timestamp key and access key both use null values.
     */
    private var proxy: IGGAgreementSigningCompatProxy? = null

    /**
     * Must be set before a status request reaches the server, or the non-null assertion throws.
     */
    private var agreementSigningService: AgreementSigningService? = null

    fun setAgreementSigningCompatProxy(proxy: IGGAgreementSigningCompatProxy?) {
        this.proxy = proxy
    }

    fun setAgreementSigningService(service: AgreementSigningService) {
        agreementSigningService = service
    }

    /**
     * 立即显示最新的用户协议。
     * Immediate display of the latest user agreements.
     *
     * @param listener 监听器，详见 com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
     * Listener, see com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
     */

    fun informAsap(listener: IGGStatusRequestListener) {
        informByType(IGGAgreementSigning.INFORM_TYPE_ASAP, listener)
    }

    /**
     * 温馨提示最新的用户协议。
     * Friendly display of the latest user agreements.
     *
     * @param listener 监听器，详见 com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
     * Listener, see com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
     */

    fun informKindly(listener: IGGStatusRequestListener) {
        informByType(IGGAgreementSigning.INFORM_TYPE_KINDLY,listener)
    }

    /**
     * 根据提示类型来决定是否进行签署协议。
     * Decide whether to sign the agreement according to the notification type.
     *
     * @param inform 申明类型
     * Type of statement, ASAP or kindly
     * @param listener 监听器，详见 com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
     * Listener, see com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
     */
    fun informMatches(inform: String, listener: IGGStatusRequestListener) {
        informByType(inform, listener)
    }

    private fun matchesInformType(inform_Type: String?): Boolean {
        // TextUtils.equals treats two nulls as equal, so a null inform type matches only a null
        // stored type.
        return TextUtils.equals(inform_Type, informType)
    }

    /**
     * A mismatched type never contacts the server and reports NotNeedRequest with no error.
     */
    private fun informByType(inform_Type: String?, listener: IGGStatusRequestListener) {
        if (matchesInformType(inform_Type)) {
            requestStatus(listener)
        } else {
            val agreementSigningStatus = IGGAgreementSigningStatus()
            agreementSigningStatus.value = IGGAgreementSigningStatusValue.IGGAgreementSigningStatusNotNeedRequest

            val exception = IGGException.noneException()
            listener.onResponse(exception, agreementSigningStatus)
        }
    }

    private fun requestStatus(listener: IGGStatusRequestListener) {
        val now = System.currentTimeMillis()
        val lastSigningTime = storage.readLong(IGGAgreementSigning.lastSigningTimestampKey(proxy))

        // Skip the server request if the agreements were signed within the last 24 hours
        if (now - lastSigningTime <= (60 * 60 * 24 * 1000)) {
            val agreementSigningStatus = IGGAgreementSigningStatus()
            agreementSigningStatus.value = IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenewButPostponed

            val exception = IGGException.noneException()
            listener.onResponse(exception, agreementSigningStatus)
            return
        }

        agreementSigningService!!.requestStatus(proxy?.getAccessKey(), object : IGGStatusRequestListener {
            override fun onResponse(ex: IGGException, status: IGGAgreementSigningStatus?) {
                // The timestamp is refreshed only when the callback carries no exception together
                // with the Signed status.
                if (!ex.isOccurred && status?.value ==
                        IGGAgreementSigningStatusValue.IGGAgreementSigningStatusSigned) {
                    storage.writeLong(IGGAgreementSigning.lastSigningTimestampKey(proxy), System.currentTimeMillis())
                }

                listener.onResponse(ex, status)
            }
        })
    }
}
