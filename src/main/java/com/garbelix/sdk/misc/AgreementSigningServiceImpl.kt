/*
 * Talks to a remote policy service so a user can check, sign and withdraw agreements and read
 * guardian verification state. Each public request builds a parameter map, sends it through a
 * service client to a fixed path, and passes the outcome to the caller's listener as an exception
 * plus a parsed result. Responses go through the parse helpers, which turn the service's JSON into
 * agreement, status, signed-file, alert and guardian objects, while serializeAgreements turns
 * agreements back into the JSON text sent when signing. Most requests use the lazily created
 * serviceClient; the guardian state request uses cacheClient instead.
 */
package com.garbelix.sdk.misc

import com.garbelix.sdk.agreementsigning.bean.GPCAgreement
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSignedFile
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningGuardianVerification
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningOption
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert as GPCAgreementTerminationAlert
import com.garbelix.sdk.agreementsigning.bean.GPCGuardianVerificationAboveAdolescence
import com.garbelix.sdk.agreementsigning.bean.GPCGuardianVerificationChildhood
import com.garbelix.sdk.agreementsigning.bean.GPCPolicyTextStyle
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.agreementsigning.listener.GPCGuardianVerificationRequestListener
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener
import com.garbelix.sdk.agreementsigning.listener.GPCTerminateRequestListener
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * 协议签署相关服务
 */
class AgreementSigningServiceImpl : AgreementSigningService {

    /**
     * Starts as null and is filled on first use by getOrCreateServiceClient; do not read it
     * directly before that call.
     */
    var serviceClient: IServiceClient? = null

    /**
     * Read from the service factory once, when the instance is built, and used only by
     * requestGuardianVerificationState.
     */
    var cacheClient: IServiceClient? = ModulesManager.serviceFactory().apiGatewayCacheClient

    companion object {
        const val LOG_TAG = "GPCAgreementSigning"
    }

    /**
     * Gets or create service client.
     *
     * @return the service client
     */
    fun getOrCreateServiceClient(): IServiceClient? {
        // Reuses a stored client, otherwise fetches one from the factory and stores it; if the
        // factory returns null, nothing is cached and the next call asks again.
        return serviceClient ?: run {
            serviceClient = ModulesManager.serviceFactory().serviceClient
            serviceClient
        }
    }

    override fun requestStatus(ssoToken: String?, listener: GPCStatusRequestListener) {
        // If no client is available, the safe call below does nothing and the listener is never
        // called.
        with(getOrCreateServiceClient()) {
            val params: Map<String, String?> = mapOf("sso_token" to ssoToken)
            this?.get("/ums/policy/has_agreed", HashMap(params), null, object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    val status: GPCAgreementSigningStatus
                    try {
                        // Parsing can throw, for example when data or a required key is missing,
                        // so it is caught here and reported as a failure with a null status.
                        status = parseAgreementSigningStatus(response)
                    } catch (e: Exception) {
                        LogUtils.e(LOG_TAG, "", e)
                        // The parse failure uses the same "320103" code with error 5001 that
                        // onFail produces for error 5001, so callers cannot tell the two apart.
                        listener.onResponse(
                                GPCExceptionUtils.instantiatedException(
                                        "320103",
                                        "20",
                                        5001
                                ), null)
                        return
                    }
                    listener.onResponse(GPCException.noneException(), status)
                }

                override fun onBusinessError(errorCode: Int, response: JSONObject?) {
                    // A business error always reports an exception; only when errorCode is 202
                    // does it also pass a status whose agreementSigningStatusValue is 1, otherwise
                    // the status is null.
                    listener.onResponse(
                            GPCExceptionUtils.instantiatedException(
                                    "320104",
                                    "10",
                                    errorCode
                            ), if (202 == errorCode) {
                        GPCAgreementSigningStatus().apply {
                            agreementSigningStatusValue = 1
                        }
                    } else {
                        null
                    })
                }

                override fun onFail(errorCode: Int) {
                    // The default is "320101"; errors 3000 and 4000 map to "320102", and 5000,
                    // 5001 and 6000 map to "320103". For example, 4000 yields "320102" and 7000
                    // keeps "320101".
                    var exception = GPCExceptionUtils.instantiatedException("320101", "20", errorCode)
                    if (errorCode == 3000 || errorCode == 4000) {
                        exception = GPCExceptionUtils.instantiatedException("320102", "20", errorCode)
                    } else if (errorCode == 6000 || errorCode == 5000 || errorCode == 5001) {
                        exception = GPCExceptionUtils.instantiatedException("320103", "20", errorCode)
                    }
                    listener.onResponse(exception, null)
                }
            })
        }
    }

    override fun sign(
            ssoToken: String?,
            agreements: List<GPCAgreement>,
            listener: GPCSigningListener
    ) {
        with(getOrCreateServiceClient()) {
            // The policies value is the JSON array text built by serializeAgreements, such as
            // [{"id":3,"version":"1.0","innerVersion":2}].
            val params: Map<String, String?> =
                    mapOf("sso_token" to ssoToken, "policies" to serializeAgreements(agreements))
            this?.get("/ums/policy/agree", HashMap(params), null, SigningResponseListener(listener))
        }
    }

    override fun signKRSpecialConditions(
            ssoToken: String?,
            agreements: List<GPCAgreement>,
            guardianVerification: Int,
            listener: GPCSigningListener
    ) {
        with(getOrCreateServiceClient()) {
            val params = HashMap<String, String>()
            // toString on a null token gives the text "null", so that text is sent rather than the
            // key being left out.
            params["sso_token"] = ssoToken.toString()
            params["policies"] = serializeAgreements(agreements)
            // Same path as sign, with guardian_verification added as its decimal text.
            params["guardian_verification"] = guardianVerification.toString()
            this?.get("/ums/policy/agree", params, null, SigningKRResponseListener(listener))
        }
    }

    override fun terminate(
            ssoToken: String,
            listener: GPCTerminateRequestListener
    ) {
        with(getOrCreateServiceClient()) {
            val params: Map<String, String> = mapOf("sso_token" to ssoToken)
            this?.get("/ums/policy/disagree", HashMap(params), null, TerminateResponseListener(listener))
        }
    }

    @Throws(JSONException::class)
    fun parseAgreementSigningStatus(responseJson: JSONObject?): GPCAgreementSigningStatus {
        val agreementSigningStatus = GPCAgreementSigningStatus()
        var agreementSigningFile = GPCAgreementSigningFile()

        // agreements data
        val agreements: MutableList<GPCAgreement> = ArrayList()
        val data = responseJson?.getJSONObject("data")
        val agreementsArrayJson = data?.getJSONArray("policies")
        // The default of 1 applies only when the response or data is null; if data exists but has
        // no popupType, getInt throws.
        val type = data?.getInt("popupType") ?: 1
        LogUtils.d(LOG_TAG, "createAgreementSigningStatusFromResponse popupType is:$type")
        if (agreementsArrayJson != null) {
            agreementsArrayJson.run {
                var index = 0
                val length = length()
                // Counts from 0 up to the last index; for an empty array, length minus 1 is -1, so
                // no element is read and the list stays empty.
                while (index <= length - 1) {
                    val agreementJSONObject = agreementsArrayJson.getJSONObject(index)
                    agreementJSONObject?.apply {
                        agreements.add(parseAgreement(agreementJSONObject))
                    }
                    // Leaving at the last index ends the loop at the same point the loop condition
                    // would.
                    if (index == length - 1) {
                        break
                    }
                    index++
                }
            }
        }
        agreementSigningFile.agreements = agreements

        // display labels data
        var displayLabels = data?.getJSONObject("displayLabels")
        if (displayLabels != null) {
            // The title, message and agree labels are required and throw if absent; optString
            // returns an empty string for the one-click label instead.
            agreementSigningFile.localizedTitle = displayLabels.getString("popupTitle")
            agreementSigningFile.localizedCaption = displayLabels.getString("popupMessage")
            agreementSigningFile.localizedActionSign = displayLabels.getString("labelOfAgreeButton")
            agreementSigningFile.localizedAgreeAllPolicies = displayLabels.optString("labelOfAgreeAllPoliciesWithOneClick")
        }

        // guardian verification and agreement options data
        if (type == 2) {
            val guardianVerificationJson = data?.getJSONObject("guardianVerification")
            val guardianVerification = createGuardianVerification(guardianVerificationJson)
            val agreementOptionsArrayJson = data?.getJSONArray("policyCheckboxes")
            val agreementSigningOptions: MutableList<GPCAgreementSigningOption> = ArrayList()
            if (agreementOptionsArrayJson != null) {
                val length = agreementOptionsArrayJson.length()
                var index = 0
                while (index < length) {
                    val agreementOptionJsonObject = agreementOptionsArrayJson.getJSONObject(index)
                    val agreementSigningOption = GPCAgreementSigningOption()
                    agreementSigningOption.label = agreementOptionJsonObject.getString("label")
                    agreementSigningOption.required = agreementOptionJsonObject.getInt("required")
                    // policyIds maps each key to an agreement id, which is resolved against the
                    // agreements parsed above. For example, {"a":5} stores key a with the
                    // agreement whose id is 5.
                    val policies = agreementOptionJsonObject.getJSONObject("policyIds")
                    val agreementsMap: MutableMap<String, GPCAgreement> = HashMap()
                    val iterator = policies.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val agreementId = policies.getInt(key)
                        // This is a linear scan that takes the first match; an id with no parsed
                        // agreement is silently dropped from the map.
                        val agreement = agreements.firstOrNull { it.id == agreementId }
                        if (agreement != null) {
                            agreementsMap[key] = agreement
                        }
                    }
                    agreementSigningOption.setVariables(agreementsMap)
                    agreementSigningOptions.add(agreementSigningOption)
                    index++
                }
            }
            agreementSigningStatus.agreementOptions = agreementSigningOptions
            agreementSigningStatus.guardianVerification = guardianVerification
        }
        // Set on every parse that completes, regardless of popupType.
        agreementSigningStatus.agreementSigningStatusValue = 2
        agreementSigningStatus.agreementSigningFile = agreementSigningFile
        agreementSigningStatus.type = type
        return agreementSigningStatus
    }

    @Throws(JSONException::class)
    fun createGuardianVerification(guardianVerificationJson: JSONObject?): GPCAgreementSigningGuardianVerification {
        val guardianVerification = GPCAgreementSigningGuardianVerification()
        if (guardianVerificationJson != null) {
            val guardianVerificationForAdolescent = GPCGuardianVerificationAboveAdolescence()
            val guardianVerificationForChildhood = GPCGuardianVerificationChildhood()
            val adolescentJson = guardianVerificationJson.getJSONObject("aboveAdolescence")
            guardianVerificationForAdolescent.label = adolescentJson.getString("label")
            LogUtils.d(LOG_TAG, "createGuardianVerification aboveAdolescence.label is:" + guardianVerificationForAdolescent.label)
            guardianVerificationForAdolescent.value = adolescentJson.getInt("value")
            LogUtils.d(LOG_TAG, "createGuardianVerification aboveAdolescence.value is:" + guardianVerificationForAdolescent.value)
            val childrenJson = guardianVerificationJson.getJSONObject("childhood")
            guardianVerificationForChildhood.label = childrenJson.getString("label")
            LogUtils.d(LOG_TAG, "createGuardianVerification childhood.label is:" + guardianVerificationForChildhood.label)
            guardianVerificationForChildhood.value = childrenJson.getInt("value")
            LogUtils.d(LOG_TAG, "createGuardianVerification childhood.value is:" + guardianVerificationForChildhood.value)
            guardianVerificationForChildhood.url = childrenJson.optString("url")
            LogUtils.d(LOG_TAG, "createGuardianVerification childhood.url is:" + guardianVerificationForChildhood.url)
            guardianVerificationForChildhood.status = childrenJson.getInt("status")
            LogUtils.d(LOG_TAG, "createGuardianVerification childhood.status is:" + guardianVerificationForChildhood.status)
            guardianVerification.aboveAdolescence = guardianVerificationForAdolescent
            guardianVerification.childhood = guardianVerificationForChildhood
        }
        return guardianVerification
    }

    override fun requestAssignedAgreementsForSetting(listener: GPCAssignedAgreementsRequestListener) {
        with(getOrCreateServiceClient()) {
            // No parameters are sent; the listener receives this instance along with the caller's
            // listener.
            this?.get("/ums/policy/policies", null,
                    null, AssignedAgreementsResponseListener(listener, this@AgreementSigningServiceImpl))
        }
    }

    override fun requestAssignedAgreementsForSigned(listener: GPCAssignedAgreementsRequestForTerminationListener) {
        with(getOrCreateServiceClient()) {
            this?.get("/ums/policy/popup_in_setting_page", null,
                    null, object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    LogUtils.d(LOG_TAG, "response:" + response?.toString())
                    val agreementSignedFile: GPCAgreementSignedFile
                    val terminationAlert: GPCAgreementTerminationAlert
                    try {
                        // Both objects come from the same response, and a failure in either
                        // reports "320403" with error 5001 and two nulls.
                        agreementSignedFile = parseAgreementSignedFile(response)
                        terminationAlert = parseTerminationAlert(response)
                    } catch (exception: Exception) {
                        LogUtils.e(LOG_TAG, "", exception)
                        listener.onResponse(
                                GPCExceptionUtils.instantiatedException(
                                        "320403",
                                        "20",
                                        5001
                                ), null, null)
                        return
                    }
                    listener.onResponse(GPCException.noneException(), agreementSignedFile, terminationAlert)
                }

                override fun onBusinessError(errorCode: Int, response: JSONObject?) {
                    listener.onResponse(
                            GPCExceptionUtils.instantiatedException(
                                    "320404",
                                    "10",
                                    errorCode
                            ), null, null)
                }

                override fun onFail(errorCode: Int) {
                    // Same mapping as requestStatus, in the "3204" range: "320401" by default,
                    // "320402" for 3000 or 4000, and "320403" for 5000, 5001 or 6000.
                    var exception = GPCExceptionUtils.instantiatedException("320401", "20", errorCode)
                    if (errorCode == 3000 || errorCode == 4000) {
                        exception = GPCExceptionUtils.instantiatedException("320402", "20", errorCode)
                    } else if (errorCode == 6000 || errorCode == 5000 || errorCode == 5001) {
                        exception = GPCExceptionUtils.instantiatedException("320403", "20", errorCode)
                    }
                    listener.onResponse(exception, null, null)
                }
            })
        }
    }

    @Throws(JSONException::class)
    fun parseAgreementSignedFile(responseJson: JSONObject?): GPCAgreementSignedFile {
        val file = GPCAgreementSignedFile()
        val agreements: MutableList<GPCAgreement> = ArrayList()
        val data = responseJson?.getJSONObject("data")
        // When data is null the safe call skips the loop, and file.agreements is set to an empty
        // list.
        data?.getJSONArray("popupPolicies")?.apply {
            var index = 0
            val length = length()
            while (index <= length - 1) {
                val agreementJSONObject = getJSONObject(index)
                agreementJSONObject?.apply {
                    val agreement = parseAgreement(agreementJSONObject)
                    agreements.add(agreement)
                }
                if (index == length - 1) {
                    break
                }
                index++
            }
        }
        file.agreements = agreements

        var displayLabels = data?.getJSONObject("displayLabels")
        if (displayLabels != null) {
            file.localizedTitle = displayLabels.getString("popupTitle")
            file.localizedCaption = displayLabels.getString("popupMessage")
            file.localizedActionSign = displayLabels.getString("labelOfAgreeButton")
            if (displayLabels.has("labelOfDisAgreeButton")) {
                file.localizedActionRefuse = displayLabels.getString("labelOfDisAgreeButton")
            }
        }
        return file
    }

    /**
     * The JSON is built by hand with only version quoted. For example, id 3, version 1.0 and
     * innerVersion 2 give {"id":3,"version":"1.0","innerVersion":2}.
     */
    fun serializeAgreement(agreement: GPCAgreement): String {
        return "{" +
                "\"id\":" + agreement.id +
                ",\"version\":\"" + agreement.version + "\"" +
                ",\"innerVersion\":" + agreement.innerVersion +
                "}"
    }

    fun serializeAgreements(agreements: List<GPCAgreement>): String {
        val sb = StringBuilder()
        sb.append('[')
        // A comma goes after every element except the last, so two agreements give [{...},{...}]
        // and an empty list gives [].
        agreements.forEachIndexed { index, agreement ->
            sb.append(
                    serializeAgreement(agreement)
            )
            if (index < agreements.size - 1) {
                sb.append(',')
            }
        }
        sb.append(']')

        return sb.toString()
    }

    @Throws(JSONException::class)
    fun parseAgreement(agreementJSONObject: JSONObject): GPCAgreement {
        val agreement = GPCAgreement()
        agreement.id = agreementJSONObject.getInt("id")
        agreement.title = agreementJSONObject.getString("title")
        agreement.type = agreementJSONObject.getInt("type")
        agreement.setLocalizedName(agreementJSONObject.getString("typeLabel"))
        if (agreementJSONObject.has("version")) {
            agreement.version = agreementJSONObject.getString("version")
        }
        if (!agreementJSONObject.isNull("showInSettingPage")) {
            // Only the value 1 means true; 0, 2 or any other number gives false.
            agreement.showInSettingPage = 1 == agreementJSONObject.getInt("showInSettingPage")
        }
        if (agreementJSONObject.has("innerVersion")) {
            agreement.innerVersion = agreementJSONObject.getInt("innerVersion")
        }
        agreement.url = agreementJSONObject.getString("url")


        // Style errors never fail the whole agreement; the outer catch covers a style value that
        // is not an object.
        try {
            if (agreementJSONObject.has("style")) {
                val styleJSONObject = agreementJSONObject.getJSONObject("style")
                var remoteBold = false
                var remoteItalic = false
                var remoteColor: String? = null
                try {
                    // Each attribute is read in its own try block so that one bad field keeps the
                    // others. Any value of 1 or more counts as set, so 2 means bold and 0 does
                    // not.
                    remoteBold = styleJSONObject.getInt("bold") >= 1
                } catch (e: Exception) {
                    LogUtils.e(LOG_TAG, "createAgreement remote bold is error.")
                }
                try {
                    remoteItalic = styleJSONObject.getInt("italic") >= 1
                } catch (e: Exception) {
                    LogUtils.e(LOG_TAG, "createAgreement remote italic is error.")
                }
                try {
                    // If color is missing it stays null while bold and italic are still applied.
                    remoteColor = styleJSONObject.getString("color")
                } catch (e: Exception) {
                    LogUtils.e(LOG_TAG, "createAgreement remote color is error.")
                }
                // A style is attached only when the style key exists; otherwise policyTextStyle
                // keeps its default.
                agreement.policyTextStyle = GPCPolicyTextStyle(remoteBold, remoteItalic, remoteColor)
            }
        } catch (e: Exception) {
            LogUtils.e(LOG_TAG, "createAgreement remote style is error.")
        }
        return agreement
    }

    @Throws(JSONException::class)
    fun parseTerminationAlert(responseJson: JSONObject?): GPCAgreementTerminationAlert {
        val terminationAlert = GPCAgreementTerminationAlert()
        val data = responseJson?.getJSONObject("data")
        val displayLabels = data?.getJSONObject("displayLabels")
        if (displayLabels != null) {
            terminationAlert.localizedTitle = displayLabels.getString("popupTitle")
            terminationAlert.localizedCaption = displayLabels.getString("popupConfirmDisagreeMessage")
            terminationAlert.localizedActionDismiss = displayLabels.getString("labelOfAgreeButtonInConfirmation")
            terminationAlert.localizedActionTerminate = displayLabels.getString("labelOfDisagreeButtonInConfirmation")
        }
        return terminationAlert
    }

    override fun requestGuardianVerificationState(
            ssoToken: String?,
            listener: GPCGuardianVerificationRequestListener
    ) {
        // Unlike the other requests, this one uses cacheClient rather than
        // getOrCreateServiceClient.
        with(cacheClient) {
            val params = HashMap<String, String>()

            // A null or empty token leaves sso_token out of the request entirely.
            if (!ssoToken.isNullOrEmpty()) {
                params["sso_token"] = ssoToken.toString()
            }
            this?.get("/ums/policy/get_guardian_verification_state", params, null, object : ServiceClientResponseListener {
                @Throws(JSONException::class)
                override fun onSuccess(response: JSONObject?) {
                    // The data object itself is treated as the guardian verification JSON. There
                    // is no try block here, so a JSONException leaves onSuccess to the invoking
                    // client instead of reaching the listener.
                    val data = response?.getJSONObject("data")
                    val guardianVerification = createGuardianVerification(data)
                    listener.onResponse(
                            GPCException.noneException(), guardianVerification
                    )
                }

                override fun onBusinessError(errorCode: Int, response: JSONObject?) {
                    listener.onResponse(
                            GPCExceptionUtils.instantiatedException(
                                    "320604",
                                    "10",
                                    errorCode
                            ), null
                    )
                }

                override fun onFail(errorCode: Int) {
                    // Same mapping pattern in the "3206" range: "320601" by default, "320602" for
                    // 3000 or 4000, and "320603" for 5000, 5001 or 6000.
                    var exception = GPCExceptionUtils.instantiatedException("320601", "20", errorCode)
                    if (errorCode == 3000 || errorCode == 4000) {
                        exception = GPCExceptionUtils.instantiatedException("320602", "20", errorCode)
                    } else if (errorCode == 6000 || errorCode == 5000 || errorCode == 5001) {
                        exception = GPCExceptionUtils.instantiatedException("320603", "20", errorCode)
                    }
                    listener.onResponse(exception, null)
                }
            })
        }
    }
}
