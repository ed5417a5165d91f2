/*
 * Handles user agreement signing: it signs agreements, reports signing status and fetches the
 * agreements assigned to the user, through an AgreementSigningService built from a compat proxy's
 * game ID and secret key. The proxy and service are also handed to the signing and termination
 * controllers, which are created lazily. The time of the last successful signing is kept in
 * LocalStorage under a key built from the game ID and IGGID. That key is shared with
 * IGGAgreementSigningController, so signing here makes both report a postponed status for the next
 * 24 hours instead of asking the server.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.service.AgreementSigningService
import com.syvitia.sdk.agreementsigning.service.IGGAgreementSigningServiceAGImpl
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.utils.factory.MiscFactory
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LocalStorage

/**
 * 收集用户协议的入口类。
 * Entry class for collecting user agreement.
 */

class IGGAgreementSigning(informType: String) {

    /**
     * 通知类型，asap代表立即要求，kindly代表温馨提示，未传入，则不显示
     *
     */
     val informType: String = informType

    /**
     * Opens the same profile that IGGAgreementSigningController reads, so both see one stored
     * timestamp.
     */
    private val storage = LocalStorage(ModulesManager.getContext(), SIGNING_STATUS_PROFILE)

    private var controller: IGGAgreementSigningController? = null
    private var terminationController: IGGAgreementTerminationController? = null
    private var assignedAgreements: IGGAssignedAgreements? = null

    private var proxy: IGGAgreementSigningCompatProxy? = IGGAgreementSigningDefaultCompatProxy()

    /**
     * Runs at construction with the default proxy; the !! calls throw if the configured game ID or
     * secret key is null.
     */
    private var agreementSigningService: AgreementSigningService? =
            MiscFactory.getAgreementSigningService(proxy?.getGameId()!!,
                                                    proxy?.getSecretKey()!!)


    /**
     * Controllers that already exist are rewired here; controllers created later get the current
     * proxy and service in signing() or termination().
     */
    fun setCompatProxy(proxy: IGGAgreementSigningCompatProxy) {
        this.proxy = proxy
        agreementSigningService = IGGAgreementSigningServiceAGImpl(proxy.getGameId()!!,
                                                                proxy.getSecretKey()!!)
        controller?.setAgreementSigningService(agreementSigningService!!)
        controller?.setAgreementSigningCompatProxy(proxy)
        terminationController?.setAgreementSigningService(agreementSigningService!!)
        terminationController?.setAgreementSigningCompatProxy(proxy)
    }

    /**
     * Created on the first call only, so the controller keeps this object's informType.
     */
    fun signing(): IGGAgreementSigningController {
        if (null == controller) {
            controller = IGGAgreementSigningController(informType)
            controller?.setAgreementSigningService(agreementSigningService!!)
            controller?.setAgreementSigningCompatProxy(proxy!!)
        }
        return controller!!
    }

    fun termination(): IGGAgreementTerminationController {
        if (null == terminationController) {
            terminationController = IGGAgreementTerminationController()
            terminationController?.setAgreementSigningService(agreementSigningService!!)
            terminationController?.setAgreementSigningCompatProxy(proxy!!)
        }
        return terminationController!!
    }

    fun sign(file: IGGAgreementSigningFile, listener: IGGSigningListener) {
        // With no agreements the method returns without ever calling the listener.
        val agreements = file.agreements ?: return
        agreementSigningService!!.sign(proxy?.getAccessKey(), agreements, object : IGGSigningListener {
            override fun onSigned(ex: IGGException) {
                if (ex.isNone) {
                    // Only a successful signing refreshes the timestamp that requestStatus checks.
                    storage.writeLong(lastSigningTimestampKey(proxy), System.currentTimeMillis())
                }
                listener.onSigned(ex)
            }
        })
    }

    fun requestStatus(listener: IGGStatusRequestListener) {
        val now = System.currentTimeMillis()
        val lastSigningTime = storage.readLong(lastSigningTimestampKey(proxy))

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
                // The timestamp is stored only when the callback reports no error together
                // with the Signed status.
                if (ex.isNone && status?.value ==
                        IGGAgreementSigningStatusValue.IGGAgreementSigningStatusSigned) {
                        storage.writeLong(lastSigningTimestampKey(proxy), System.currentTimeMillis())
                }

                listener.onResponse(ex, status)
            }
        })
    }

    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestListener) {
        val assignedAgreements = this.assignedAgreements
        // Only a non-empty list is served from memory; a null or empty list is fetched again.
        if (null != assignedAgreements && !assignedAgreements.agreements.isNullOrEmpty()) {
            val exception = IGGException.noneException()
            listener.onResponse(exception, this.assignedAgreements)
            return
        }

        agreementSigningService!!.requestAssignedAgreementsForSetting(object : IGGAssignedAgreementsRequestListener {
            override fun onResponse(ex: IGGException, assignedAgreements: IGGAssignedAgreements?) {
                // The result is cached whatever the exception says, including null, which the
                // check above then treats as not cached.
                this@IGGAgreementSigning.assignedAgreements = assignedAgreements
                listener.onResponse(ex, assignedAgreements)
            }
        })
    }

    companion object {
        val SIGNING_STATUS_PROFILE = "signing_status.profile"
        val LAST_SIGNING_TIMESTAMP = "last_signing_timestamp"

        /**
         * 通知类型，asap代表立即要求，kindly代表温馨提示，未传入，则不显示。
         * Notification type, asap means request immediately, kindly means friendly reminder.
         * If not provided, will not be displayed.
         */
        val INFORM_TYPE_ASAP = "asap"
        val INFORM_TYPE_KINDLY = "kindly"

        /**
         * The key is scoped per game and user. For example, game "100" and IGGID "5" give
         * "last_signing_timestamp_100_5". A null proxy or IGGID becomes the text "null" in the
         * key.
         */
        fun lastSigningTimestampKey(proxy: IGGAgreementSigningCompatProxy?): String {
            return LAST_SIGNING_TIMESTAMP + "_" + proxy?.getGameId() + "_" +
                    proxy?.getIGGID()
        }
    }
}
