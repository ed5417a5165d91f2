/*
 * Wraps a SimpleServiceClient aimed at the policies API (protocol "1.1", game id and secret key)
 * to query agreement signing status, fetch agreement lists, sign and terminate. Each public method
 * builds an optional parameter map, issues one get call with a path and an anonymous
 * ServiceClientResponseListener, and turns the success, business-error and failure branches into
 * an IGGException handed to the caller's listener. Within each such listener, each branch reports
 * to the caller once, with a result object only on success or in one business-error case. The
 * private helpers parse the response's "data" object into beans through createAgreement, while
 * sign goes the other way and serializes agreements into a JSON array string by hand. Error codes
 * follow one pattern: 320X01 default failure, 320X02 for 3000/4000, 320X03 for 5000/5001/6000 or
 * parse errors, 320X04 business errors, with X fixed per method.
 */
package com.syvitia.sdk.agreementsigning.service

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.service.request.client.ServiceClientResponseListener
import com.syvitia.sdk.service.request.client.SimpleServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Used to request agreement signing status and perform agreement signing operations.
 * @deprecated IGGAgreementSigningService is deprecated.
 */
@Deprecated("")
class IGGAgreementSigningService(gameId: String, secretKey: String) : SimpleServiceClient(IGGURLHelper.getIGGPoliciesApi(), "1.1", gameId, secretKey) {

    /**
     * Request agreement signing status.
     * @param accessKey  access token
     * @param listener  request listener
     */
    fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener) {

        // accessKey is nullable and is put into the map as given, so a null token still reaches
        // get under "access_token".
        val params = HashMap<String, String?>()
        params["access_token"] = accessKey

        get("index/has_agreed", params, null, object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                val agreementSigningStatus: IGGAgreementSigningStatus?
                try {
                    // The parse can throw when "data", "policies", "displayLabels" or a required
                    // agreement field is missing; catching Exception also covers anything else
                    // that goes wrong while building the beans.
                    agreementSigningStatus = createAgreementSigningStatusFromResponse(response)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    // A parse failure is reported with the same 320103 code and 5001 sub-code that
                    // onFail uses for 5001, so the caller cannot tell the two apart.
                    val resultIggException = IGGExceptionUtils.instantiatedIGGException("320103", "20", 5001)
                    listener.onResponse(resultIggException, null)
                    return
                }

                // On success the status object carries value 2, set inside
                // createAgreementSigningStatusFromResponse.
                val resultIggException = IGGException.noneException()
                listener.onResponse(resultIggException, agreementSigningStatus)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val resultIggException = IGGExceptionUtils.instantiatedIGGException("320104", "10", businessErrorCode)
                var agreementSigningStatus: IGGAgreementSigningStatus? = null
                // Only business code 202 yields a status object (value 1) alongside the error; for
                // example, code 202 gives exception 320104/"10"/202 plus that status, while code
                // 500 gives 320104/"10"/500 and a null status.
                if (businessErrorCode == 202) {
                    agreementSigningStatus = IGGAgreementSigningStatus()
                    agreementSigningStatus.setIGGAgreementSigningStatusValue(1)
                }
                listener.onResponse(resultIggException, agreementSigningStatus)
            }

            override fun onFail(failCode: Int) {
                // Starts from the default 320101 and lets the when override it; for example,
                // failCode 4000 becomes 320102 and 6000 becomes 320103, while any unlisted code
                // such as 1234 stays 320101.
                var resultIggException = IGGExceptionUtils.instantiatedIGGException("320101", "20", failCode)
                when (failCode) {
                    3000, 4000 -> resultIggException = IGGExceptionUtils.instantiatedIGGException("320102", "20", failCode)
                    6000, 5000, 5001 -> resultIggException = IGGExceptionUtils.instantiatedIGGException("320103", "20", failCode)
                }
                listener.onResponse(resultIggException, null)
            }
        })
    }

    /**
     * Terminate the signing of all previously signed agreements.
     * @param accessKey  access token
     * @param listener  request listener
     * @see IGGTerminateRequestListener
     */
    fun terminate(accessKey: String, listener: IGGTerminateRequestListener) {

        val params = HashMap<String, String?>()
        params["access_token"] = accessKey

        get("index/disagree", params, null, object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                // String concatenation turns a null response into the text "response:null", so
                // logging never throws here.
                LogUtils.d(TAG, "response:" + (response?.toString() ?: null))
                // Termination success ignores the response body and reports only the none
                // exception.
                val iggException = IGGException.noneException()
                listener.onResponse(iggException)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                // Business errors for termination use 320504 with the server's code as the
                // sub-code.
                val iggException = IGGExceptionUtils.instantiatedIGGException("320504", "10", businessErrorCode)
                listener.onResponse(iggException)
            }

            override fun onFail(failCode: Int) {
                // Same failure mapping as requestStatus, but in the 3205xx range.
                var iggException = IGGExceptionUtils.instantiatedIGGException("320501", "20", failCode)
                when (failCode) {
                    3000, 4000 -> iggException = IGGExceptionUtils.instantiatedIGGException("320502", "20", failCode)
                    6000, 5000, 5001 -> iggException = IGGExceptionUtils.instantiatedIGGException("320503", "20", failCode)
                }
                listener.onResponse(iggException)
            }
        })
    }


    /**
     * Request for a list of assigned agreements that your game needs to set the signing of, before signing.
     * @param listener  request action listener
     * @see IGGAssignedAgreementsRequestListener
     */
    fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener) {
        get("index/policies", null, null, object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                // optJSONArray gives null when "data" is missing or is not an array, so that case
                // reaches the 320303 branch here like a null response.
                val jsonArray = response?.optJSONArray("data")
                // A null array is treated as a parse failure and reported like a 5001 failure,
                // never as an empty list.
                if (jsonArray == null) {
                    val resultIggException = IGGExceptionUtils.instantiatedIGGException("320303", "20", 5001)
                    listener.onResponse(resultIggException, null)
                    return
                }

                try {
                    // The list is completed before it is delivered, so one bad element aborts the
                    // whole result instead of producing a partial list.
                    val agreements = ArrayList<IGGAgreement>()
                    val count = jsonArray.length()
                    var i = 0
                    run {
                        while (i < count) {
                            val json = jsonArray.getJSONObject(i)
                            agreements.add(createAgreement(json))
                            i++
                        }
                    }

                    val iggAssignedAgreements = IGGAssignedAgreements()
                    // An empty "data" array still succeeds and delivers an empty agreements list.
                    iggAssignedAgreements.agreements = agreements

                    val resultIggException = IGGException.noneException()
                    listener.onResponse(resultIggException, iggAssignedAgreements)
                } catch (e: JSONException) {
                    LogUtils.e("", "", e)
                    // A JSONException from getJSONObject or createAgreement ends up with the same
                    // 320303/5001 result as a missing array.
                    val resultIggException = IGGExceptionUtils.instantiatedIGGException("320303", "20", 5001)
                    listener.onResponse(resultIggException, null)
                }

            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                // Business errors for the policies list use 320304 and never carry a result.
                val resultIggException = IGGExceptionUtils.instantiatedIGGException("320304", "10", businessErrorCode)

                listener.onResponse(resultIggException, null)
            }

            override fun onFail(failCode: Int) {
                var resultIggException = IGGExceptionUtils.instantiatedIGGException("320301", "20", failCode)
                when (failCode) {
                    3000, 4000 -> resultIggException = IGGExceptionUtils.instantiatedIGGException("320302", "20", failCode)
                    6000, 5000, 5001 -> resultIggException = IGGExceptionUtils.instantiatedIGGException("320303", "20", failCode)
                }
                listener.onResponse(resultIggException, null)
            }
        })
    }

    /**
     * Request agreements your game assigns in already-signed agreements.
     * @param listener request action listener
     * @see IGGAssignedAgreementsRequestForTerminationListener
     */
    fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        get("index/popup_in_setting_page", null, null, object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                LogUtils.d(TAG, "response:" + (response?.toString() ?: null))
                val file: IGGAgreementSignedFile
                val alert: IGGAgreementTerminationAlert
                try {
                    // Both beans are parsed from the same response, and the result is delivered
                    // only if both parses succeed, so the listener never receives one without the
                    // other.
                    file = createAgreementSignedFileFromResponse(response)

                    alert = createAgreementTerminationAlertFromResponse(response)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    val resultIggException = IGGExceptionUtils.instantiatedIGGException("320403", "20", 5001)
                    // On parse failure both the file and the alert slots are null.
                    listener.onResponse(resultIggException, null, null)
                    return
                }

                val resultIggException = IGGException.noneException()
                listener.onResponse(resultIggException, file, alert)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val resultIggException = IGGExceptionUtils.instantiatedIGGException("320404", "10", businessErrorCode)
                // Business errors for this request use 320404, with no file or alert.
                listener.onResponse(resultIggException, null, null)
            }

            override fun onFail(failCode: Int) {
                var resultIggException = IGGExceptionUtils.instantiatedIGGException("320401", "20", failCode)
                when (failCode) {
                    3000, 4000 -> resultIggException = IGGExceptionUtils.instantiatedIGGException("320402", "20", failCode)
                    6000, 5000, 5001 -> resultIggException = IGGExceptionUtils.instantiatedIGGException("320403", "20", failCode)
                }
                listener.onResponse(resultIggException, null, null)
            }
        })
    }

    /**
     * Create a agreement based on JSONObject
     */
    @Throws(JSONException::class)
    private fun createAgreement(agreementJSONObject: JSONObject): IGGAgreement {
        val agreement = IGGAgreement()

        // id, type, title, typeLabel and url are required: getInt and getString throw
        // JSONException when they are absent, and the exception propagates to the caller's catch.
        agreement.id = agreementJSONObject.getInt("id")

        val title = agreementJSONObject.getString("title")
        agreement.title = title
        val type = agreementJSONObject.getInt("type")
        agreement.type = type
        val typeLabel = agreementJSONObject.getString("typeLabel")
        // The server's typeLabel is stored as the agreement's localized name.
        agreement.localizedName = typeLabel
        // version and innerVersion are optional; when absent, the bean keeps whatever default
        // IGGAgreement gives them.
        if (agreementJSONObject.has("version")) {
            val version = agreementJSONObject.getString("version")
            agreement.version = version
        }
        if (agreementJSONObject.has("innerVersion")) {
            val innerVersion = agreementJSONObject.getInt("innerVersion")
            agreement.innerVersion = innerVersion
        }

        val url = agreementJSONObject.getString("url")
        agreement.url = url
        return agreement
    }

    /**
     * Create agreement signed file instance from JSONObject.
     */
    @Throws(JSONException::class)
    private fun createAgreementSignedFileFromResponse(jsonObject: JSONObject?): IGGAgreementSignedFile {
        val agreementSignedFile = IGGAgreementSignedFile()

        val agreements = ArrayList<IGGAgreement>()
        // A null response gives a null dataObject, so the method returns an empty agreements list
        // and no labels, but a non-null response without "data" throws.
        val dataObject = jsonObject?.getJSONObject("data")
        val popupPoliciesArray = dataObject?.getJSONArray("popupPolicies")
        if (popupPoliciesArray != null) {
            // The range 0..length-1 is empty when the array has no elements, so an empty
            // "popupPolicies" yields an empty list.
            for (i in 0..popupPoliciesArray.length() - 1) {
                val agreementJSONObject = popupPoliciesArray.getJSONObject(i)
                if (agreementJSONObject != null) {
                    agreements.add(createAgreement(agreementJSONObject))
                }
            }
        }
        agreementSignedFile.agreements = agreements

        // Once "data" exists, "displayLabels" is required, and popupTitle, popupMessage and
        // labelOfAgreeButton must be present inside it.
        val displayLabelsJSONObject = dataObject?.getJSONObject("displayLabels")
        if (displayLabelsJSONObject != null) {
            agreementSignedFile.localizedTitle = displayLabelsJSONObject.getString("popupTitle")
            agreementSignedFile.localizedCaption = displayLabelsJSONObject.getString("popupMessage")
            agreementSignedFile.localizedActionSign = displayLabelsJSONObject.getString("labelOfAgreeButton")
            // Only the refuse-button label is optional here; when it is missing, the setter is not
            // called.
            if (displayLabelsJSONObject.has("labelOfDisAgreeButton")) {
                agreementSignedFile.setlocalizedActionRefuse(displayLabelsJSONObject.getString("labelOfDisAgreeButton"))
            }
        }

        return agreementSignedFile
    }

    /**
     * Create agreement termination alert from JSONObject
     */
    @Throws(JSONException::class)
    private fun createAgreementTerminationAlertFromResponse(jsonObject: JSONObject?): IGGAgreementTerminationAlert {
        val agreementTerminationAlert = IGGAgreementTerminationAlert()
        // Reads the same "data"/"displayLabels" object as the signed-file parser but takes the
        // confirmation-dialog keys; it shares only popupTitle with that parser.
        val dataObject = jsonObject?.getJSONObject("data")

        val displayLabelsJSONObject = dataObject?.getJSONObject("displayLabels")
        if (displayLabelsJSONObject != null) {
            // All four labels are required whenever displayLabels exists; any missing key throws
            // and fails the whole requestAssignedAgreementsForSigned result.
            agreementTerminationAlert.localizedTitle = displayLabelsJSONObject.getString("popupTitle")
            agreementTerminationAlert.localizedCaption = displayLabelsJSONObject.getString("popupConfirmDisagreeMessage")
            agreementTerminationAlert.localizedActionDismiss = displayLabelsJSONObject.getString("labelOfAgreeButtonInConfirmation")
            agreementTerminationAlert.localizedActionTerminate = displayLabelsJSONObject.getString("labelOfDisagreeButtonInConfirmation")
        }

        return agreementTerminationAlert

    }

    /**
     * Create agreement signing status from JSONObject
     */
    @Throws(JSONException::class)
    private fun createAgreementSigningStatusFromResponse(jsonObject: JSONObject?): IGGAgreementSigningStatus {
        val agreementSigningFile = IGGAgreementSigningFile()
        val agreements = ArrayList<IGGAgreement>()
        val dataObject = jsonObject?.getJSONObject("data")
        // Same shape as the signed-file parser, but reads the "policies" array instead of
        // "popupPolicies".
        val policiesArray = dataObject?.getJSONArray("policies")
        if (policiesArray != null) {
            for (i in 0..policiesArray.length() - 1) {
                val agreementJSONObject = policiesArray.getJSONObject(i)
                if (agreementJSONObject != null) {
                    agreements.add(createAgreement(agreementJSONObject))
                }
            }
        }
        agreementSigningFile.agreements = agreements

        val displayLabelsJSONObject = dataObject?.getJSONObject("displayLabels")
        // Unlike the signed-file parser, no refuse-button label is read for the signing file.
        if (displayLabelsJSONObject != null) {
            agreementSigningFile.localizedTitle = displayLabelsJSONObject.getString("popupTitle")
            agreementSigningFile.localizedCaption = displayLabelsJSONObject.getString("popupMessage")
            agreementSigningFile.localizedActionSign = displayLabelsJSONObject.getString("labelOfAgreeButton")
        }

        val agreementSigningStatus = IGGAgreementSigningStatus()
        // Value 2 marks a parsed success, as opposed to value 1, which requestStatus sets for
        // business code 202.
        agreementSigningStatus.setIGGAgreementSigningStatusValue(2)
        agreementSigningStatus.agreementSigningFile = agreementSigningFile
        return agreementSigningStatus
    }


    /**
     * Sign agreements which have been assigned by your game for signing.
     * @param accessKey  access token
     * @param agreements list of the agreements to be signed
     * @param listener request action listener
     * @see IGGSigningListener
     */
    fun sign(accessKey: String?, agreements: List<IGGAgreement>, listener: IGGSigningListener) {
        val params = HashMap<String, String?>()
        params["access_token"] = accessKey
        // The selected agreements are sent as one JSON array string under "policies", built by
        // listToJsonArray.
        params["policies"] = listToJsonArray(agreements)

        get("index/agree", params, null, object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                // Signing success ignores the response body.
                val iggException = IGGException.noneException()
                listener.onSigned(iggException)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                // Business errors for signing use 320204 with the server's code.
                val iggException = IGGExceptionUtils.instantiatedIGGException("320204", "10", businessErrorCode)
                listener.onSigned(iggException)
            }

            override fun onFail(failCode: Int) {
                // Same failure mapping as the other requests, in the 3202xx range.
                var iggException = IGGExceptionUtils.instantiatedIGGException("320201", "20", failCode)
                when (failCode) {
                    3000, 4000 -> iggException = IGGExceptionUtils.instantiatedIGGException("320202", "20", failCode)
                    6000, 5000, 5001 -> iggException = IGGExceptionUtils.instantiatedIGGException("320203", "20", failCode)
                }
                listener.onSigned(iggException)
            }
        })
    }

    /**
     * Convert list to jsonArray
     */
    private fun listToJsonArray(agreements: List<IGGAgreement>): String {
        // Builds the array text by hand; for example, agreements (id 3, version "1.0",
        // innerVersion 2) and (id 5, version "2", innerVersion 0) give
        // [{"id":3,"version":"1.0","innerVersion":2},{"id":5,"version":"2","innerVersion":0}], and
        // an empty list gives "[]".
        val arrayJSONString = StringBuilder("")
        arrayJSONString.append("[")
        val count = agreements.size
        var index = 0
        for (agreement in agreements) {
            arrayJSONString.append(objectToJsonObject(agreement))
            // A comma follows every element except the last, since index counts up to count - 1.
            if (index < count - 1) {
                arrayJSONString.append(",")
            }
            index++
        }
        arrayJSONString.append("]")
        return arrayJSONString.toString()
    }


    /**
     * Convert agreement object to jsonObject
     */
    private fun objectToJsonObject(agreement: IGGAgreement): String {
        // Only id, version and innerVersion are sent; version is placed between quotes as its
        // string form, while id and innerVersion are written as bare numbers.
        return "{\"id\":" + agreement.id + ",\"version\":\"" + agreement.version + "\",\"innerVersion\":" +
                agreement.innerVersion + "}"
    }

    companion object {
        /**
         * Log tag used by the response callbacks in this class.
         */
        const val TAG = "IGGAgreementSigning"
    }


}
