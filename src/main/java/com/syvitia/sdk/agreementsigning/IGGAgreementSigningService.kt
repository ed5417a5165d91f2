/*
 * Wraps an agreement signing API for one game: each public method fills a parameter map, calls the
 * inherited request with an endpoint path, and gets its result through a ResponseListener with
 * three callbacks. Each callback turns its outcome into an IGGException, and a success becomes
 * noneException. That exception goes to the caller's listener, together with a parsed bean or
 * null. The private parse helpers run inside onSuccess and throw JSONException on missing keys,
 * and the callbacks catch that. sign is the only method that sends data from the caller, as JSON
 * text built by serializeAgreements. No state is shared between calls beyond the constructor
 * arguments handed to IGGServiceClient.
 */
package com.syvitia.sdk.agreementsigning

import android.util.Log

import com.syvitia.sdk.IGGURLHelper
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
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
import com.syvitia.sdk.service.request.IGGServiceClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The gameId and secretKey are not kept here; they are passed straight to the IGGServiceClient
 * constructor.
 */
class IGGAgreementSigningService(gameId: String, secretKey: String) :
  IGGServiceClient(gameId, secretKey) {
  override val baseUrl: String
    get() = IGGURLHelper.getIGGPoliciesApi()

  /**
   * Request the Signing status.
   */
  fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener) {
    // The map takes nullable values, so a null accessKey goes into the request as it is instead of
    // failing here.
    val params = HashMap<String, String?>()
    params["access_token"] = accessKey
    // The third argument to request is null in every method of this class.
    request("index/has_agreed", params, null, object : ResponseListener {
      override fun onSuccess(response: JSONObject?) {
        var e: IGGException

        //parse the response.
        var status: IGGAgreementSigningStatus
        // parseSigningStatus throws when root is non-null but lacks an object "data", an array
        // "policies" or a required agreement key. Every such failure reports code 320103, the same
        // code onFail gives for failCodes 5000, 5001 and 6000.
        try {
          status = parseSigningStatus(response)
        } catch (e1: Exception) {
          e1.printStackTrace()
          e = IGGExceptionUtils.instantiatedIGGException(
            "320103", "20",
            5001
          )
          listener.onResponse(e, null)
          return
        }
        e = IGGException.noneException()
        listener.onResponse(e, status)
      }

      override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
        val e = IGGExceptionUtils.instantiatedIGGException(
          "320104", "10",
          businessErrorCode
        )
        var status: IGGAgreementSigningStatus? = null
        // Only business code 202 also gives a status, with value 1, so the listener gets both a
        // non-null error and a status. Any other code, for example 401, gives a null status.
        if (businessErrorCode == 202) {
          status = IGGAgreementSigningStatus()
          status.iggAgreementSigningStatusValue = 1
        }
        listener.onResponse(e, status)
      }

      override fun onFail(failCode: Int) {
        var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
          "320101", "20",
          failCode
        )
        // The failCode picks the error code: 3000 or 4000 gives 320102, and 5000, 5001 or 6000
        // give 320103. Any other value, such as 1234, keeps the default 320101. The other four
        // methods map failCodes the same way, using their own 3205xx, 3203xx, 3204xx and 3202xx
        // codes.
        if (failCode == 3000 || failCode == 4000) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320102", "20",
            failCode
          )
        } else if (failCode == 6000
          || failCode == 5000
          || failCode == 5001
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320103",
            "20", failCode
          )
        }
        listener.onResponse(e, null)
      }
    })
  }

  /**
   * Terminate the signed agreements.
   */
  fun terminate(accessKey: String, listener: IGGTerminateRequestListener) {
    val params = HashMap<String, String?>()
    params["access_token"] = accessKey
    request("index/disagree", params, null, object : ResponseListener {
      override fun onSuccess(response: JSONObject?) {
        // Kotlin's toString on a null JSONObject gives "null", so this log line does not throw
        // even when response is null.
        Log.d(TAG, "response:" + response.toString())
        // Any success callback counts as a completed termination; the response body is only logged
        // and not read.
        val e = IGGException.noneException()
        listener.onResponse(e)
      }

      override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
        val e = IGGExceptionUtils.instantiatedIGGException(
          "320504",
          "10", businessErrorCode
        )
        listener.onResponse(e)
      }

      override fun onFail(failCode: Int) {
        var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
          "320501",
          "20",
          failCode
        )
        if (failCode == 3000 || failCode == 4000
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320502",
            "20", failCode
          )
        } else if (failCode == 6000
          || failCode == 5000
          || failCode == 5001
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320503",
            "20", failCode
          )
        }
        listener.onResponse(e)
      }
    })
  }

  /**
   * Request a list of agreements which should be signed.
   */
  fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener) {
    // No parameters are sent here, not even an access token, unlike requestStatus, terminate and
    // sign.
    request("index/policies", null, null, object : ResponseListener {
      override fun onSuccess(response: JSONObject?) {
        var e: IGGException
        // optJSONArray gives null when "data" is missing or not an array, as for a null
        // response, and that is reported below.
        val data: JSONArray? = response?.optJSONArray("data")
        // A null response and a response whose "data" is missing or not an array both end here,
        // with the same code that onFail gives for failCode 5001.
        if (data == null) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320303",
            "20",
            5001
          )
          listener.onResponse(e, null)
          return
        }
        try {
          //Parse every agreement.
          val agreements: MutableList<IGGAgreement?> = ArrayList()
          var i = 0
          val n = data.length()
          while (i < n) {
            // getJSONObject throws JSONException when an element is not an object. The catch below
            // then discards the entries parsed so far, so one bad entry fails the whole list.
            val o = data.getJSONObject(i)
            val agreement = parseAgreement(o!!)
            agreements.add(agreement)
            i++
          }
          val result = IGGAssignedAgreements()
          result.agreements = agreements
          e = IGGException.noneException()
          listener.onResponse(e, result)
        } catch (e1: JSONException) {
          // This logs with an empty tag and message, so the entry does not appear under TAG.
          Log.e("", "", e1)
          e = IGGExceptionUtils.instantiatedIGGException(
            "320303",
            "20",
            5001
          )
          listener.onResponse(e, null)
          return
        }
      }

      override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
        val e = IGGExceptionUtils.instantiatedIGGException(
          "320304",
          "10",
          businessErrorCode
        )
        listener.onResponse(e, null)
      }

      override fun onFail(failCode: Int) {
        var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
          "320301",
          "20",
          failCode
        )
        if (failCode == 3000 || failCode == 4000
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320302",
            "20",
            failCode
          )
        } else if (failCode == 6000
          || failCode == 5000
          || failCode == 5001
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320303",
            "20",
            failCode
          )
        }
        listener.onResponse(e, null)
      }
    })
  }

  /**
   * Request a list of agreements which have been signed.
   */
  fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener) {
    request("index/popup_in_setting_page", null, null, object : ResponseListener {
      override fun onSuccess(response: JSONObject?) {
        Log.d(TAG, "response:" + response.toString())
        var e: IGGException
        val signingFile: IGGAgreementSigningFile
        val terminationAlert: IGGAgreementTerminationAlert
        try {
          // Both parsers read the same root, and each looks up "data.displayLabels" again. If
          // either parser throws, the listener gets code 320403 with both results null, never one
          // of them alone.
          signingFile = parseSigningFile(response)
          terminationAlert = parseTerminationAlert(response)
        } catch (e1: Exception) {
          e1.printStackTrace()
          e = IGGExceptionUtils.instantiatedIGGException(
            "320403",
            "20",
            5001
          )
          listener.onResponse(e, null, null)
          return
        }
        e = IGGException.noneException()
        listener.onResponse(e, signingFile, terminationAlert)
      }

      override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
        val e = IGGExceptionUtils.instantiatedIGGException(
          "320404",
          "10",
          businessErrorCode
        )
        listener.onResponse(e, null, null)
      }

      override fun onFail(failCode: Int) {
        var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
          "320401",
          "20",
          failCode
        )
        if (failCode == 3000 || failCode == 4000
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320402",
            "20",
            failCode
          )
        } else if (failCode == 6000
          || failCode == 5000
          || failCode == 5001
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320403",
            "20",
            failCode
          )
        }
        listener.onResponse(e, null, null)
      }
    })
  }

  /**
   * Parse an IGGAgreement object from specified JSONObject.
   */
  @Throws(JSONException::class)
  private fun parseAgreement(o: JSONObject): IGGAgreement {
    // The keys id, title, type, typeLabel and url are required, and getInt or getString throws
    // JSONException when one is missing or has the wrong type. The keys version and innerVersion
    // are optional; when absent, they keep whatever default the bean has.
    val agreement = IGGAgreement()
    agreement.id = o.getInt("id")
    agreement.title = o.getString("title")
    agreement.type = o.getInt("type")
    agreement.localizedName = o.getString("typeLabel")
    if (o.has("version")) {
      agreement.version = o.getString("version")
    }
    if (o.has("innerVersion")) {
      agreement.innerVersion = o.getInt("innerVersion")
    }
    agreement.url = o.getString("url")
    return agreement
  }

  /**
   * Parse an IGGAgreementSigningFile object from specified JSONObject.
   */
  @Throws(JSONException::class)
  private fun parseSigningFile(root: JSONObject?): IGGAgreementSigningFile {
    val signingFile = IGGAgreementSigningFile()

    // Parse the agreements info
    val agreements: MutableList<IGGAgreement?> = ArrayList()
    // When root is null, the safe calls make data, policies and labels null, and the result is an
    // empty file. When root is non-null but has no object "data", getJSONObject throws instead.
    val data = root?.getJSONObject("data")
    val policies = data?.getJSONArray("popupPolicies")
    if (policies != null) {
      var i = 0
      val n = policies.length()
      while (i < n) {
        val o = policies.getJSONObject(i)
        if (o != null) {
          val agreement = parseAgreement(o)
          agreements.add(agreement)
        }
        i++
      }
    }
    signingFile.agreements = agreements

    // Parse the localized content.
    val labels = data?.getJSONObject("displayLabels")
    // The keys popupTitle, popupMessage and labelOfAgreeButton are required once displayLabels
    // exists. A missing labelOfDisAgreeButton just leaves the refuse label unset.
    if (labels != null) {
      signingFile.localizedTitle = labels.getString("popupTitle")
      signingFile.localizedCaption = labels.getString("popupMessage")
      signingFile.localizedActionSign = labels.getString("labelOfAgreeButton")
      if (labels.has("labelOfDisAgreeButton")) {
        signingFile.setlocalizedActionRefuse(labels.getString("labelOfDisAgreeButton"))
      }
    }
    return signingFile
  }

  /**
   * Parse an IGGAgreementTerminationAlert object from specified JSONObject.
   */
  @Throws(JSONException::class)
  private fun parseTerminationAlert(root: JSONObject?): IGGAgreementTerminationAlert {
    val alert = IGGAgreementTerminationAlert()
    // This reads the same displayLabels object as parseSigningFile but different keys, and all
    // four keys are required here. A null root gives an alert with no labels set.
    val data = root?.getJSONObject("data")
    val labels = data?.getJSONObject("displayLabels")
    if (labels != null) {
      alert.localizedTitle = labels.getString("popupTitle")
      alert.localizedCaption = labels.getString("popupConfirmDisagreeMessage")
      alert.localizedActionDismiss = labels.getString("labelOfAgreeButtonInConfirmation")
      alert.setLocalizedActionTerminate(labels.getString("labelOfDisagreeButtonInConfirmation"))
    }
    return alert
  }

  /**
   * Parse an IGGAgreementSigningStatus from specified JSONObject.
   */
  @Throws(JSONException::class)
  private fun parseSigningStatus(root: JSONObject?): IGGAgreementSigningStatus {

    //Parse the agreement signing file.
    val file = IGGAgreementSigningFile()
    val agreements: MutableList<IGGAgreement?> = ArrayList()
    val data = root?.getJSONObject("data")
    // This matches parseSigningFile except that the array key is "policies" instead of
    // "popupPolicies" and the result is wrapped in a status.
    val policies = data?.getJSONArray("policies")
    if (policies != null) {
      var i = 0
      val n = policies.length()
      while (i < n) {
        val o = policies.getJSONObject(i)
        if (o != null) {
          val agreement = parseAgreement(o)
          agreements.add(agreement)
        }
        i++
      }
    }
    file.agreements = agreements
    val labels = data?.getJSONObject("displayLabels")
    if (labels != null) {
      file.localizedTitle = labels.getString("popupTitle")
      file.localizedCaption = labels.getString("popupMessage")
      file.localizedActionSign = labels.getString("labelOfAgreeButton")
      if (labels.has("labelOfDisAgreeButton")) {
        file.setlocalizedActionRefuse(labels.getString("labelOfDisAgreeButton"))
      }
    }

    //Wrap to a IGGAgreementSigningStatus object.
    val status = IGGAgreementSigningStatus()
    // Every status parsed from a success response gets value 2. Only the 202 business error path
    // in requestStatus produces value 1.
    status.iggAgreementSigningStatusValue = 2
    status.agreementSigningFile = file
    return status
  }

  /**
   * Send the request to sign agreement.
   */
  fun sign(accessKey: String?, agreements: List<IGGAgreement?>, listener: IGGSigningListener) {
    val params = HashMap<String, String?>()
    params["access_token"] = accessKey
    // serializeAgreements runs before request is called, so a null element throws a
    // NullPointerException from sign itself and no listener callback is made.
    params["policies"] = serializeAgreements(agreements)
    request("index/agree", params, null, object : ResponseListener {
      override fun onSuccess(response: JSONObject?) {
        val e = IGGException.noneException()
        // As in terminate, success ignores the response body and the listener receives only
        // noneException.
        listener.onSigned(e)
      }

      override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
        val e = IGGExceptionUtils.instantiatedIGGException(
          "320204",
          "10", businessErrorCode
        )
        listener.onSigned(e)
      }

      override fun onFail(failCode: Int) {
        var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
          "320201",
          "20",
          failCode
        )
        if (failCode == 3000 || failCode == 4000
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320202",
            "20",
            failCode
          )
        } else if (failCode == 6000
          || failCode == 5000
          || failCode == 5001
        ) {
          e = IGGExceptionUtils.instantiatedIGGException(
            "320203",
            "20",
            failCode
          )
        }
        listener.onSigned(e)
      }
    })
  }

  /**
   * Serialize the signing agreements to a String,
   */
  private fun serializeAgreements(agreements: List<IGGAgreement?>): String {
    // The counter i puts a comma after every element except the last. Two agreements give
    // "[{...},{...}]", and an empty list gives "[]".
    val sb = StringBuilder("")
    sb.append("[")
    var i = 0
    val n = agreements.size
    for (agreement in agreements) {
      sb.append(serializeAgreement(agreement!!))
      if (i < n - 1) {
        sb.append(",")
      }
      i++
    }
    sb.append("]")
    return sb.toString()
  }

  /**
   * Serialize a signing agreement to a String.
   */
  private fun serializeAgreement(agreement: IGGAgreement): String {
    // The fields are concatenated as they are. For example, id 7, version "1.0" and innerVersion 3
    // give {"id":7,"version":"1.0","innerVersion":3}. The version always appears inside quotes,
    // while id and innerVersion are written bare.
    return "{\"id\":" + agreement.id + ",\"version\":\"" + agreement.version + "\",\"innerVersion\":" + agreement.innerVersion + "}"
  }

  override val apiVersion: String
    get() = "1.1"

  companion object {
    /**
     * Used for the debug logs in terminate and requestAssignedAgreementsForSigned.
     */
    const val TAG = "IGGAgreementSigning"
  }
}
