/*
 * Builds the URLs the SDK opens or calls: community, ticket, live chat and prime web pages on the
 * goto web host, and storage upload endpoints on the storage service host. Both hosts come from
 * the family URL manager held by ModulesManager, so ModulesManager must be set up before any
 * builder runs. Ticket, live chat and prime pages carry a URL-encoded game_info block. The
 * JSONObject ticket overloads turn the SSO token, repayment flag and page params into the query
 * map for the Map-based builders.
 */
package com.garbelix.operations.utils

import android.content.Context
import com.garbelix.operations.migrate.utils.modules.ModulesManager
import com.garbelix.util.LogUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

const val STORAGE = "storage"

/**
 * Returns the goto host plus /game/community/<id>, adding page_url only when pageUrl is non-empty;
 * with no page_url, no ? is appended. A null communityId lands in the path as the text null.
 */
fun gameCommunity(communityId: String?, pageUrl: String?): String {
    val url = StringBuilder(getWebUrl(URL_GOTO).trimEnd(*charArrayOf())).append("/game/community/$communityId")
    val queryParamList = mutableListOf<String>()
    pageUrl?.let {
        if (!it.isNullOrEmpty()) {
            queryParamList.add("page_url=${it.encode()}")
        }
    }
    if (queryParamList.isNotEmpty()) {
        url.append("?").append(queryParamList.joinToString(separator = "&"))
    }
    return url.toString()
}

/**
 * Joins sections with ;, as in
 * version:1.2.0#120;device:maker,model,display;os:android,13;network:state, then URL-encodes the
 * whole string so it fits in one query value; an encoding failure yields an empty string.
 */
private fun getGameInfo(context: Context): String {
    val sbInfo = "version:${context.getAppVersionName()}#${context.getAppVersionCode()};" +
            "device:${android.os.Build.MANUFACTURER},${android.os.Build.MODEL},${context.getDeviceDisplay()};" +
            "os:android,${android.os.Build.VERSION.RELEASE};" +
            "network:${context.getNetworkState()}"
    LogUtils.d("getGameInfo", "info:${sbInfo}")
    return try {
        URLEncoder.encode(sbInfo, "UTF-8")
    } catch (ex: UnsupportedEncodingException) {
        System.err.println(ex)
        ""
    }
}

/**
 * Resolves the base URL for a service key through the family URL manager; getWebUrl does the same
 * for web pages.
 */
fun getGeneralUrl(serviceKey: String?): String {
    return ModulesManager.getFamilyUrlManager()
        .getGeneralUrl(serviceKey)
        .URL()
}

fun getWebUrl(serviceKey: String?): String {
    return ModulesManager.getFamilyUrlManager()
        .getWebUrl(serviceKey)
        .URL()
}

/**
 * Shared builder for every ticket page: the goto host plus /game/service/<service>, then fixed
 * flags and game_info, an optional question_id, method, and last each entry of param exactly as
 * given, in map order.
 */
private fun gotoWebTicket(
    context: Context,
    service: String?,
    method: String?,
    questionId: String? = null,
    param: Map<String, String>?
): String {
    return StringBuilder(getWebUrl(URL_GOTO).trimEnd(*charArrayOf())).append("/game/service/$service")
        .apply {
            val queryParamList = mutableListOf<String>()
            queryParamList.add("mobile=1")
            queryParamList.add("login=1")

            queryParamList.add("${android.os.Build.MODEL}")

            queryParamList.add("${context.getAppVersionName()}")

            queryParamList.add("game_info=${getGameInfo(context)}")

            queryParamList.add("x-gpc-ticket-hybrid=1")

            queryParamList.add("")

            // The ticket entry points pass an empty questionId when there is none, and this check
            // keeps it out of the query.
            questionId?.let {
                if (!it.isNullOrEmpty()) {
                    queryParamList.add("question_id=${it}")
                }
            }
            // No earlier entry starts with method=, so method is always added, as method= when
            // tshWebTicket passes an empty value.
            if (!queryParamList.any { it.startsWith("method=") }) {
                queryParamList.add("method=$method")

            }
            param?.forEach {
                queryParamList.add("${it.key}=${it.value}")
            }
            append("?").append(queryParamList.joinToString(separator = "&"))
        }.toString()
}

fun tshWebTicket(context: Context, service: String?, param: Map<String, String>?): String {
    return gotoWebTicket(context, service, "", "", param)
}

fun tsxhWebRepayment(context: Context, service: String?, param: Map<String, String>?): String {
    return gotoWebTicket(context, service, "repayment", "", param)
}

fun tsxhWebList(context: Context, service: String?, param: Map<String, String>?): String {
    return gotoWebTicket(context, service, "list", "", param)
}

fun tsxhTicketDetail(
    context: Context,
    service: String?,
    questionId: String?,
    param: Map<String, String>?
): String {
    return gotoWebTicket(context, service, "detail", questionId, param)
}

/**
 * The ticket pages' query: the web SSO token, whether repayment is on, then the page's PARAMS.
 */
private fun tshParams(ssoToken: String?, repaymentEnable: Boolean, params: JSONObject?): Map<String, String> {
    // LinkedHashMap keeps insertion order, so sso_token and repayment lead and the page params
    // follow. A param named sso_token or repayment replaces the earlier value in place.
    val map = LinkedHashMap<String, String>()
    map["sso_token"] = ssoToken.encode()
    map["repayment"] = if (repaymentEnable) "1" else "0"
    // Each key of params becomes a query key unchanged, while its value is read by optString and
    // encoded; gotoWebTicket appends map entries without encoding them.
    params?.keys()?.forEach { map[it] = params.optString(it).encode() }
    return map
}

/**
 * Example: repayment on and params {lang: en} end the ticket query with method=&sso_token=<encoded
 * token>&repayment=1&lang=<encoded en>.
 */
fun tshWebTicket(context: Context, gameId: String?, ssoToken: String?, repaymentEnable: Boolean, params: JSONObject?): String =
    tshWebTicket(context, gameId, tshParams(ssoToken, repaymentEnable, params))

fun tsxhWebRepayment(context: Context, gameId: String?, ssoToken: String?, repaymentEnable: Boolean, params: JSONObject?): String =
    tsxhWebRepayment(context, gameId, tshParams(ssoToken, repaymentEnable, params))

fun tsxhWebList(context: Context, gameId: String?, ssoToken: String?, repaymentEnable: Boolean, params: JSONObject?): String =
    tsxhWebList(context, gameId, tshParams(ssoToken, repaymentEnable, params))

fun tsxhTicketDetail(context: Context, gameId: String?, ssoToken: String?, repaymentEnable: Boolean, questionId: String?, params: JSONObject?): String =
    tsxhTicketDetail(context, gameId, questionId, tshParams(ssoToken, repaymentEnable, params))

/**
 * Live chat page: the goto host plus /game/livechat/<chatId>, always with game_info and the live
 * chat flag, plus page_url, encoded, only when it is given.
 */
fun livechat(context: Context, chatId: String?, pageUrl: String?): String {
    return StringBuilder(getWebUrl(URL_GOTO).trimEnd(*charArrayOf())).apply {
        append("/game/livechat/$chatId")
        val queryParamList = mutableListOf<String>()
        queryParamList.add("game_info=${getGameInfo(context)}")
        queryParamList.add("x-gpc-live-chat=1")
        pageUrl?.let {
            if (!it.isNullOrEmpty()) {
                queryParamList.add("page_url=${it.encode()}")
            }
        }
        append("?").append(queryParamList.joinToString(separator = "&"))
    }.toString()
}

fun primeMembership(userId: String?): String {
    return StringBuilder(getWebUrl(URL_GOTO).trimEnd(*charArrayOf())).append("/game/prime/$userId")
        .apply {
            val queryParamList = mutableListOf<String>()
            append("?").append(queryParamList.joinToString(separator = "&"))
        }.toString()
}

/**
 * The prime page of a user with the game id and the web SSO token on the query.
 */
fun primeMembership(context: Context, gameId: String?, userId: String?, ssoToken: String?): String {
    return StringBuilder(getWebUrl(URL_GOTO).trimEnd(*charArrayOf())).append("/game/prime/$userId")
        .apply {
            val queryParamList = mutableListOf<String>()
            // gameId and ssoToken go through encode, while game_info is already encoded by
            // getGameInfo and is added unchanged.
            queryParamList.add("game_id=${gameId.encode()}")
            queryParamList.add("sso_token=${ssoToken.encode()}")
            queryParamList.add("game_info=${getGameInfo(context)}")
            append("?").append(queryParamList.joinToString(separator = "&"))
        }.toString()
}

/**
 * Each storage endpoint is the storage service base from getGeneralUrl with one of the fixed paths
 * below appended unchanged, with no separator added.
 */
fun uploadResource(): String {
    return String.format("%s%s", getGeneralUrl(STORAGE), STORAGE_UPLOAD)
}

fun multipartUploadCreateResource(): String {
    return String.format("%s%s", getGeneralUrl(STORAGE), STORAGE_MULTIPART_CREATE)
}

fun multipartUploadAbortResource(): String {
    return String.format("%s%s", getGeneralUrl(STORAGE), STORAGE_MULTIPART_ABORT)
}

fun multipartUploadUploadResource(): String {
    return String.format("%s%s", getGeneralUrl(STORAGE), STORAGE_MULTIPART_UPLOAD)
}

fun multipartUploadCompleteResource(): String {
    return String.format("%s%s", getGeneralUrl(STORAGE), STORAGE_MULTIPART_COMPLETE)
}

const val STORAGE_UPLOAD = "/api/v1/upload"
const val STORAGE_MULTIPART_CREATE = "/api/v1/multipart/create"
const val STORAGE_MULTIPART_ABORT = "/api/v1/multipart/abort"
const val STORAGE_MULTIPART_UPLOAD = "/api/v1/multipart/upload"
const val STORAGE_MULTIPART_COMPLETE = "/api/v1/multipart/complete"
const val URL_GOTO = "goto"
