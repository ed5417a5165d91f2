/*
 * Fetches the agreements a user has signed so they can be offered for termination, and sends a
 * termination request, both through an AgreementSigningService. Both the service and the compat
 * proxy are dereferenced with !!, so the setters must be called before either request. A
 * successful termination resets the last-signing timestamp kept in LocalStorage under the signing
 * status profile, and only then is the caller's listener notified.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.agreementsigning.service.AgreementSigningService
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LocalStorage

class IGGAgreementTerminationController {

    private var agreementSigningService: AgreementSigningService? = null
    private var compatProxy: IGGAgreementSigningCompatProxy? = null
    /**
     * Storage bound to the signing status profile; terminate writes to it.
     */
    private val localStorage: LocalStorage = LocalStorage(
        ModulesManager.getContext(), IGGAgreementSigning.SIGNING_STATUS_PROFILE
    )

    fun setAgreementSigningCompatProxy(compatProxy: IGGAgreementSigningCompatProxy?) {
        this.compatProxy = compatProxy
    }

    fun setAgreementSigningService(service: AgreementSigningService) {
        this.agreementSigningService = service
    }

    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        // The inner listener forwards the service's response to the caller unchanged.
        agreementSigningService!!.requestAssignedAgreementsForSigned(object :
            IGGAssignedAgreementsRequestForTerminationListener {
            override fun onResponse(
                ex: IGGException, assignedAgreements: IGGAgreementSignedFile?,
                tdAlert: IGGAgreementTerminationAlert?
            ) {
                listener.onResponse(ex, assignedAgreements, tdAlert)
            }
        })
    }

    fun terminate(listener: IGGTerminateRequestListener) {
        // The access key is taken from the compat proxy and must be non-null here.
        agreementSigningService!!.terminate(compatProxy?.accessKey!!,
            object : IGGTerminateRequestListener {
                override fun onResponse(ex: IGGException) {
                    // The timestamp is reset to 0 only when the error is none, so a failed
                    // termination leaves it untouched; the caller's listener is called in both
                    // cases.
                    if (ex.isNone)
                        localStorage.writeLong(
                            IGGAgreementSigning.lastSigningTimestampKey(compatProxy), 0
                        )
                    listener.onResponse(ex)
                }
            }
        )
    }

}
