/*
 * Implements the agreement-signing service over the service client that ModulesManager hands out
 * when the instance is built. Each public method adds the access token to the parameters where it
 * needs one and sends a GET request through that client. An anonymous
 * ServiceClientResponseListener then turns the request's three outcomes (success, business error,
 * failure) into exactly one call on the caller's listener, passing an IGGException that is
 * IGGException.noneException() on success. Private helpers parse success payloads: they read the
 * "data" object, build one IGGAgreement per array element through createAgreement, and copy the
 * display labels. The only shared state is the client, and the public methods do not depend on
 * each other's call order.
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
import com.syvitia.sdk.service.request.client.IServiceClient
import com.syvitia.sdk.service.request.client.ServiceClientResponseListener
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class IGGAgreementSigningServiceAGImpl(gameId: String, secretKey: String) : AgreementSigningService {

    /**
     * Read once when the object is built. Every public method checks it for null first; when it is
     * null, no request is sent and the caller's listener is never invoked.
     */
    private var serviceClient: IServiceClient? = ModulesManager.serviceFactory().serviceClient


    /**
     * Asks the server whether the agreements have been signed. A parsed success always yields a
     * status with value 2, a business error 202 yields value 1, and every other outcome yields a
     * null status.
     */
    override fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener) {
        val params = HashMap<String, String?>()
        params["access_token"] = accessKey
        if (serviceClient != null) {
            serviceClient!!.get("/ums/policy/has_agreed", params, null, object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    var iggAgreementSigningStatus: IGGAgreementSigningStatus? = null
                    try {
                        // If parsing throws part-way, this assignment never completes, so the
                        // catch branch still reports a null status.
                        iggAgreementSigningStatus = createAgreementSigningStatusFromResponse(response)
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "", e)
                        val iggException = IGGExceptionUtils.instantiatedIGGException("320103",
                                "20",
                                5001)
                        // The failure uses code "320103" with 5001, the same pair onFail produces
                        // for fail codes 5000, 5001 and 6000.
                        listener.onResponse(iggException, iggAgreementSigningStatus)
                        return
                    }

                    val iggException = IGGException.noneException()
                    listener.onResponse(iggException, iggAgreementSigningStatus)
                }

                override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                    val iggException = IGGExceptionUtils.instantiatedIGGException("320104",
                            "10",
                            businessErrorCode)
                    var iggAgreementSigningStatus: IGGAgreementSigningStatus? = null
                    // Only business code 202 still hands back a status, with value 1, alongside
                    // the error. For example, 202 gives the "320104" exception plus status value
                    // 1, while 403 gives the same exception code and a null status.
                    when (businessErrorCode) {
                        202 -> {
                            iggAgreementSigningStatus = IGGAgreementSigningStatus()
                            iggAgreementSigningStatus.value = 1
                        }
                    }

                    listener.onResponse(iggException, iggAgreementSigningStatus)
                }

                override fun onFail(failCode: Int) {
                    var iggException = IGGExceptionUtils.instantiatedIGGException("320101",
                            "20",
                            failCode)


                    // Fail codes are grouped as follows: 3000 or 4000 give "320102", 5000, 5001 or
                    // 6000 give "320103", and any other code, such as 1234, keeps the default
                    // "320101". The original fail code is passed along in every case.
                    when (failCode) {
                        3000, 4000 -> iggException =
                                IGGExceptionUtils.instantiatedIGGException("320102",
                                        "20",
                                        failCode)
                        6000, 5000, 5001 -> iggException =
                                IGGExceptionUtils.instantiatedIGGException("320103",
                                        "20",
                                        failCode)
                    }

                    listener.onResponse(iggException, null)
                }
            })
        }
    }

    /**
     * Sends the withdrawal request for the given token. The listener receives only an exception,
     * with no payload, and the success body is logged but not parsed.
     */
    override fun terminate(accessKey: String, listener: IGGTerminateRequestListener) {
        val params = HashMap<String, String>()
        params["access_token"] = accessKey
        if (serviceClient != null) {
            serviceClient!!.get("/ums/policy/disagree", params, null, object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    LogUtils.d(TAG, "response:" + response?.toString())
                    val iggException = IGGException.noneException()
                    listener.onResponse(iggException)
                }

                override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                    val iggException = IGGExceptionUtils.instantiatedIGGException(
                            "320504",
                            "10", businessErrorCode)
                    listener.onResponse(iggException)
                }

                override fun onFail(failCode: Int) {
                    var iggException = IGGExceptionUtils.instantiatedIGGException("320501",
                            "20",
                            failCode)


                    // Same grouping as the status request, but in the 3205xx range: 3000 and 4000
                    // map to "320502", 5000, 5001 and 6000 map to "320503", and everything else
                    // maps to "320501".
                    when (failCode) {
                        3000, 4000 -> iggException = IGGExceptionUtils.instantiatedIGGException("320502",
                                "20",
                                failCode)
                        6000, 5000, 5001 -> iggException = IGGExceptionUtils.instantiatedIGGException("320503",
                                "20",
                                failCode)
                    }

                    listener.onResponse(iggException)
                }
            })
        }
    }

    /**
     * Fetches the agreement list without an access token. The reply's "data" must be a JSON array
     * of agreement objects, each converted by createAgreement.
     */
    override fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener) {
        if (serviceClient != null) {
            serviceClient!!.get("/ums/policy/policies", null, null, object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    var dataArray: JSONArray? = null
                    if (response != null) {
                        dataArray = response.optJSONArray("data")
                    }

                    // This covers both a null response and a "data" value that is missing or not
                    // an array. Both report "320303" with 5001, so the caller cannot tell them
                    // apart from a parse failure.
                    if (dataArray == null) {
                        val iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320303",
                                "20",
                                5001)
                        listener.onResponse(iggException, null)
                        return
                    }

                    // An empty array produces a success with an empty list. A single malformed
                    // element instead aborts the whole list, and no partial result is returned.
                    try {
                        val agreements = ArrayList<IGGAgreement>()
                        var index = 0
                        val size = dataArray.length()
                        while (index < size) {
                            val obj = dataArray.getJSONObject(index)
                            val agreement = createAgreement(obj)

                            agreements.add(agreement)
                            index++
                        }

                        val assignedAgreements = IGGAssignedAgreements()
                        assignedAgreements.agreements = agreements

                        val iggException = IGGException.noneException()
                        listener.onResponse(iggException, assignedAgreements)
                    } catch (e: JSONException) {
                        LogUtils.e("", "", e)
                        val iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320303",
                                "20",
                                5001)

                        listener.onResponse(iggException, null)
                    }

                }

                override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                    val iggException = IGGExceptionUtils.instantiatedIGGException(
                            "320304",
                            "10", businessErrorCode)
                    listener.onResponse(iggException, null)
                }

                override fun onFail(failCode: Int) {
                    var iggException = IGGExceptionUtils.instantiatedIGGException(
                            "320301",
                            "20", failCode)

                    // Fail-code grouping here uses the 3203xx range: 3000 and 4000 map to
                    // "320302", 5000, 5001 and 6000 map to "320303", and other codes map to
                    // "320301".
                    when (failCode) {
                        3000, 4000 -> iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320302",
                                "20",
                                failCode)
                        6000, 5000, 5001 -> iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320303",
                                "20",
                                failCode)
                    }

                    listener.onResponse(iggException, null)
                }
            })
        }
    }

    /**
     * Fetches the popup content for already signed agreements. Both result objects are built from
     * the same response, so they share the same "data.displayLabels" source.
     */
    override fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        if (serviceClient != null) {
            serviceClient!!.get("/ums/policy/popup_in_setting_page", null, null, object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    LogUtils.d(TAG, "response:" + response?.toString())
                    val agreementSignedFile: IGGAgreementSignedFile
                    val agreementTerminationAlert: IGGAgreementTerminationAlert
                    // Both parses must succeed. If either throws, the listener receives nulls for
                    // both objects, even when the first object was already built.
                    try {
                        agreementSignedFile = createAgreementSignedFileFromResponse(response)
                        agreementTerminationAlert = createAgreementTerminationAlertFromResponse(response)
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "", e)
                        val iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320403",
                                "20",
                                5001)
                        listener.onResponse(iggException, null, null)
                        return
                    }

                    val iggException = IGGException.noneException()
                    listener.onResponse(iggException, agreementSignedFile, agreementTerminationAlert)
                }

                override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                    val iggException = IGGExceptionUtils.instantiatedIGGException(
                            "320404",
                            "10", businessErrorCode)
                    listener.onResponse(iggException, null, null)
                }

                override fun onFail(failCode: Int) {
                    var iggException = IGGExceptionUtils.instantiatedIGGException(
                            "320401",
                            "20", failCode)

                    // Fail codes map into the 3204xx range: 3000 and 4000 give "320402", 5000,
                    // 5001 and 6000 give "320403", and other codes give "320401".
                    when (failCode) {
                        3000, 4000 -> iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320402",
                                "20",
                                failCode)
                        6000, 5000, 5001 -> iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320403",
                                "20",
                                failCode)
                    }

                    listener.onResponse(iggException, null, null)
                }
            })
        }
    }


    /**
     * Reads the required fields id, title, type, typeLabel and url. A missing field or an
     * unconvertible value throws JSONException, which every caller turns into an error result.
     */
    @Throws(JSONException::class)
    private fun createAgreement(agreementJSONObject: JSONObject): IGGAgreement {
        val agreement = IGGAgreement()
        agreement.id = agreementJSONObject.getInt("id")
        agreement.title = agreementJSONObject.getString("title")
        agreement.type = agreementJSONObject.getInt("type")
        agreement.localizedName = agreementJSONObject.getString("typeLabel")
        // "version" and "innerVersion" are optional. When they are absent, the fields keep
        // whatever IGGAgreement sets by default.
        if (agreementJSONObject.has("version")) {
            agreement.version = agreementJSONObject.getString("version")
        }
        if (agreementJSONObject.has("innerVersion")) {
            agreement.innerVersion = agreementJSONObject.getInt("innerVersion")
        }
        agreement.url = agreementJSONObject.getString("url")
        return agreement
    }

    /**
     * Builds the signed-agreements popup from "data.popupPolicies" and "data.displayLabels". With
     * a null response it returns an empty agreement list and leaves all labels unset.
     */
    @Throws(JSONException::class)
    private fun createAgreementSignedFileFromResponse(response: JSONObject?): IGGAgreementSignedFile {
        val agreementSignedFile = IGGAgreementSignedFile()
        // Agreements
        val agreements = ArrayList<IGGAgreement>()
        var dataJSONObject: JSONObject? = null
        if (response != null) {
            // getJSONObject and getJSONArray throw when the key is missing, so the null checks
            // that follow only guard the case where the response itself is null.
            dataJSONObject = response.getJSONObject("data")
        }
        var agreementsArray: JSONArray? = null
        if (dataJSONObject != null) {
            agreementsArray = dataJSONObject.getJSONArray("popupPolicies")
        }
        if (agreementsArray != null) {
            val size = agreementsArray.length()
            var count = 0
            // This loop is equivalent to count < size. For example, size 3 visits indexes 0, 1 and
            // 2, while size 0 gives a bound of -1 and the loop does not run.
            while (count <= size - 1) {
                val obj = agreementsArray.getJSONObject(count)
                val agreement = obj?.let { createAgreement(it) }
                if (agreement != null) {
                    agreements.add(agreement)
                }
                count++
            }
        }
        agreementSignedFile.agreements = agreements
        // Labels
        var labelsJSONObject: JSONObject? = null
        if (dataJSONObject != null) {
            labelsJSONObject = dataJSONObject.getJSONObject("displayLabels")
        }
        if (labelsJSONObject != null) {
            agreementSignedFile.localizedTitle = labelsJSONObject.getString("popupTitle")
            agreementSignedFile.localizedCaption = labelsJSONObject.getString("popupMessage")
            agreementSignedFile.localizedActionSign = labelsJSONObject.getString("labelOfAgreeButton")

            // The refuse button label is the only optional label here. The other three are
            // required and throw when missing.
            if (labelsJSONObject.has("labelOfDisAgreeButton")) {
                agreementSignedFile.localizedActionRefuse = labelsJSONObject.getString("labelOfDisAgreeButton")
            }
        }
        return agreementSignedFile
    }

    /**
     * Builds the confirmation dialog shown before withdrawing. It reads the same "popupTitle" as
     * the signed-file popup, plus the confirmation message and the labels of both confirmation
     * buttons, all of which are required.
     */
    @Throws(JSONException::class)
    private fun createAgreementTerminationAlertFromResponse(response: JSONObject?): IGGAgreementTerminationAlert {
        val agreementTerminationAlert = IGGAgreementTerminationAlert()
        var dataJSONObject: JSONObject? = null
        if (response != null) {
            dataJSONObject = response.getJSONObject("data")
        }
        var labelsJSONObject: JSONObject? = null
        if (dataJSONObject != null) {
            labelsJSONObject = dataJSONObject.getJSONObject("displayLabels")
        }

        if (labelsJSONObject != null) {
            agreementTerminationAlert.localizedTitle = labelsJSONObject.getString("popupTitle")
            agreementTerminationAlert.localizedCaption = labelsJSONObject.getString("popupConfirmDisagreeMessage")
            agreementTerminationAlert.localizedActionDismiss = labelsJSONObject.getString("labelOfAgreeButtonInConfirmation")
            agreementTerminationAlert.localizedActionTerminate =
                labelsJSONObject.getString("labelOfDisagreeButtonInConfirmation")
        }

        return agreementTerminationAlert
    }

    /**
     * Parses a has_agreed success. The agreement list comes from "data.policies", not
     * "popupPolicies", and the labels omit the refuse button.
     */
    @Throws(JSONException::class)
    private fun createAgreementSigningStatusFromResponse(response: JSONObject?): IGGAgreementSigningStatus {
        val agreementSigningFile = IGGAgreementSigningFile()
        // Agreements
        val agreements = ArrayList<IGGAgreement>()
        var dataJSONObject: JSONObject? = null
        if (response != null) {
            dataJSONObject = response.getJSONObject("data")
        }
        var agreementsArray: JSONArray? = null
        if (dataJSONObject != null) {
            agreementsArray = dataJSONObject.getJSONArray("policies")
        }
        if (agreementsArray != null) {
            val size = agreementsArray.length()
            var count = 0
            while (count <= size - 1) {
                val obj = agreementsArray.getJSONObject(count)
                val agreement = obj?.let { createAgreement(it) }
                if (agreement != null) {
                    agreements.add(agreement)
                }
                count++
            }
        }
        agreementSigningFile.agreements = agreements
        // Labels
        var labelsJSONObject: JSONObject? = null
        if (dataJSONObject != null) {
            labelsJSONObject = dataJSONObject.getJSONObject("displayLabels")
        }
        if (labelsJSONObject != null) {
            agreementSigningFile.localizedTitle = labelsJSONObject.getString("popupTitle")
            agreementSigningFile.localizedCaption = labelsJSONObject.getString("popupMessage")
            agreementSigningFile.localizedActionSign = labelsJSONObject.getString("labelOfAgreeButton")
        }

        val agreementSigningStatus = IGGAgreementSigningStatus()
        // A successfully parsed response always yields value 2, even when the policy list is
        // empty. That includes a null response, which produces an empty file.
        agreementSigningStatus.value = 2
        agreementSigningStatus.agreementSigningFile = agreementSigningFile
        return agreementSigningStatus
    }


    /**
     * Sends the agreements to record as signed. They travel as a JSON text in the "policies" query
     * parameter next to the token, and the listener gets only an exception.
     */
    override fun sign(accessKey: String?, agreements: List<IGGAgreement>, listener: IGGSigningListener) {
        val params = HashMap<String, String?>()
        params["access_token"] = accessKey
        params["policies"] = listToJsonArray(agreements)
        if (serviceClient != null) {
            serviceClient!!.get("/ums/policy/agree", params, null, object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    val iggException = IGGException.noneException()
                    listener.onSigned(iggException)
                }

                override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                    val iggException = IGGExceptionUtils.instantiatedIGGException("320204",
                            "10", businessErrorCode)
                    listener.onSigned(iggException)
                }

                override fun onFail(failCode: Int) {
                    var iggException = IGGExceptionUtils.instantiatedIGGException("320201",
                            "20", failCode)

                    // Fail codes map into the 3202xx range: 3000 and 4000 give "320202", 5000,
                    // 5001 and 6000 give "320203", and other codes give "320201".
                    when (failCode) {
                        3000, 4000 -> iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320202",
                                "20",
                                failCode)
                        6000, 5000, 5001 -> iggException = IGGExceptionUtils.instantiatedIGGException(
                                "320203",
                                "20",
                                failCode)
                    }

                    listener.onSigned(iggException)
                }
            })
        }
    }

    /**
     * Joins each agreement's JSON with commas, placing a comma only before the last element. For
     * example, two agreements with id 5 and id 7 give "[{...id 5...},{...id 7...}]", and an empty
     * list gives "[]".
     */
    private fun listToJsonArray(agreements: List<IGGAgreement>): String {
        val stringBuilder = StringBuilder("")
        stringBuilder.append("[")
        val listSize = agreements.size
        var count = 0
        for (agreement in agreements) {
            stringBuilder.append(objectToJsonObject(agreement))
            if (count < listSize - 1) {
                stringBuilder.append(",")
            }
            count++
        }
        stringBuilder.append("]")
        return stringBuilder.toString()
    }

    /**
     * Builds the JSON text by concatenation, in the form
     * {"id":5,"version":"1.0","innerVersion":3}. Only these three fields are sent, with version
     * quoted and the two numbers left bare.
     */
    private fun objectToJsonObject(agreement: IGGAgreement): String {
        return "{\"id\":" + agreement.id + ",\"version\":\"" + agreement.version +
                "\",\"innerVersion\":" + agreement.innerVersion + "}"
    }

    companion object {
        /**
         * Log tag used by the request and parse paths, except the settings list, which logs with
         * an empty tag.
         */
        const val TAG = "IGGAgreementSigning"
    }

}
