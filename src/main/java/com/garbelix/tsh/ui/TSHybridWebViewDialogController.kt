/*
 * Hosts a full-screen web dialog that builds a page URL from the configured type, game ID and web
 * SSO token, then loads it with shared headers. The config must be set first: it supplies the
 * type, ticket ID, JSON params and payload that load reads. Loading switches to the UI thread,
 * asks the proxy for a token, picks a URL builder by type and appends the payload and bridge
 * version as query parameters. The shared GPCBridgeDispatcher handles repayment and product
 * queries and passes each result or failure back to jsHandler.
 */
package com.garbelix.tsh.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.BaseWebViewDialog
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.sdk.R
import com.garbelix.operations.utils.JsonUtils
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.operations.utils.tsxhTicketDetail
import com.garbelix.operations.utils.tsxhWebList
import com.garbelix.operations.utils.tsxhWebRepayment
import com.syvitia.tsh.bean.TSHType
import com.garbelix.tsh.bridge.GPCBridgeDispatcher
import com.garbelix.tsh.bridge.OnBridgeRepaymentInitListener
import com.garbelix.tsh.bridge.OnQueryProductsResultListener
import org.json.JSONArray
import org.json.JSONObject

class TSHybridWebViewDialogController : BaseWebViewDialog {

    constructor(context: Context) : super(context, R.style.FullScreen)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener,
    ) : super(context, cancelable, cancelListener)

    companion object {
        val DIALOG_ID: Int = 10001
        const val KEY_TSH_DIALOG: String = "KEY_TSH_DIALOG"
        const val KEY_TSH_DIALOG_TYPE: String = "TSH_DIALOG_TYPE"
        const val KEY_SHOW_TICKETS: String = "SHOW_TICKETS"
        const val KEY_SHOW_TICKETS_LIST: String = "SHOW_TICKETS_LIST"
        const val KEY_SHOW_TICKET_DETAIL: String = "SHOW_TICKET_DETAIL"
        const val KEY_TICKET_DETAIL_ID: String = "TICKET_DETAIL_ID"
        const val KEY_SHOW_REPAYMENT: String = "SHOW_REPAYMENT"

        // Carries everything setConfig copies into the dialog; type defaults to TICKETS and the
        // other fields may stay null.
        class TSHDialogConfig : BaseWebViewDialog.Companion.Config() {
            var type: TSHType = TSHType.TICKETS
            var ticketId: String? = null
            var paramsStr: String? = null
            var payload: Map<String, String>? = null
        }
    }

    private var dispatcher: GPCBridgeDispatcher? = null

    /**
     * A null currentURL counts as not a ticket page, so back navigation is refused.
     */
    private fun isTicketPage(): Boolean = currentURL?.contains("cs-ticket") ?: false

    // Back navigation is only handled inside the ticket pages
    override fun canGoBack(): Boolean {
        return isTicketPage()
    }

    /**
     * Uri.Builder encodes the appended values, so a payload of {"a":"1"} becomes
     * payload=%7B%22a%22%3A%221%22%7D. Reading payload throws UninitializedPropertyAccessException
     * unless setConfig has run.
     */
    fun getProcessingURL(originalUrl: String): String {
        val uri = Uri.parse(originalUrl)
        val builder = uri.buildUpon()

        if (this.payload.isNotEmpty()) {
            LogUtils.d(BaseWebActivity.TAG, "payload:$payload")
            builder.appendQueryParameter("payload", JsonUtils.map2JsonString(payload))
        }

        val jsVersionInQueries = jsHandler?.getJSBridgeInQueries()
        if (!jsVersionInQueries.isNullOrEmpty()) {
            LogUtils.d(BaseWebActivity.TAG, "jsVersionInQueries:$jsVersionInQueries")
            // A value like "v=2" adds v=2; "v" or "a=b=c" does not split into exactly two parts
            // and is dropped.
            val split = jsVersionInQueries.split("=")
            if (split.size == 2) {
                builder.appendQueryParameter(split[0], split[1])
            }
        }


        val processingUrl = builder.build().toString()
        LogUtils.d(BaseWebActivity.TAG, "processingUrl:$processingUrl")
        return processingUrl
    }

    private var ticketId: String? = null
    private var type: TSHType? = null
    /**
     * Assigned only in setConfig, where a null config payload becomes an empty map.
     */
    private lateinit var payload: Map<String, String>

    fun setTicketId(ticketId: String?) {
        this.ticketId = ticketId
    }

    fun setType(type: TSHType) {
        this.type = type
    }

    override fun getModuleName(): String = "TSH"

    override fun homepage() {
        load()
    }

    override fun init() {
        // The dispatcher is a shared instance, so its init is repeated on each dialog init with
        // this dialog's listener.
        dispatcher = GPCBridgeDispatcher.sharedInstance()
        // Each repayment and purchase callback is forwarded to jsHandler; if jsHandler is null the
        // event is dropped.
        dispatcher?.init(host, object : OnBridgeRepaymentInitListener {
            override fun onGatewayFailed(error: Int) {
                jsHandler?.onGatewayFailed(error)
            }

            override fun onRepaymentFailed(error: Int) {
                jsHandler?.onRepaymentFailed(error)
            }

            override fun onTransactionPurchaseFailed(error: Int, subCode: Int) {
                jsHandler?.onTransactionPurchaseFailed(error, subCode)
            }

            override fun onTransactionPurchaseFinished() {
                jsHandler?.onTransactionPurchaseFinished()
            }

            override fun onTransactionPurchasePurchased() {
                jsHandler?.onTransactionPurchasePurchased()
            }

            override fun onTransactionPurchasePurchasing() {
                jsHandler?.onTransactionPurchasePurchasing()
            }
        })
        super.init()
    }

    override fun load() {
        load(type)
    }

    /**
     * Both the JS handler and the dispatcher get every result, so either may own the request code.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        dispatcher?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts")
        dispatcher?.onQueryProducts(object : OnQueryProductsResultListener {
            override fun onQueried(
                status: Int,
                products: JSONArray?,
                errCode: Int,
            ) {
                // The page always gets an array, even when the query returns no products.
                val jsonArray = if (products == null) {
                    JSONArray()
                } else {
                    products
                }
                jsHandler?.onQueried(status, jsonArray, errCode)
            }
        })
    }

    override fun onRepay(productId: String) {
        LogUtils.d(TAG, "onRepay")
        dispatcher?.onRepay(productId)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun reLoad() {
        load()
    }

    /**
     * Added after the base headers, so this value wins if the base class also sets this key.
     */
    override fun setCommonHeader() {
        super.setCommonHeader()
        commonHeaders.put("x-gpc-ticket-hybrid", "1")
    }

    private var config: TSHDialogConfig? = null
    /**
     * Type, ticket ID and params are copied out here, so a config object edited later has no
     * effect until setConfig is called again.
     */
    fun setConfig(config: TSHDialogConfig) {
        super.setConfig(config)
        this.config = config
        this.config?.let {
            this.ticketId = it.ticketId
            this.type = it.type
            setParams(it.paramsStr)
            this.payload = it.payload ?: mutableMapOf()
        }
        this.type = config.type
    }

    private var paramsJs: JSONObject? = null
    /**
     * Null, empty or invalid JSON leaves the previous paramsJs in place; a parse error is only
     * logged.
     */
    fun setParams(params: String?) {
        if (!TextUtils.isEmpty(params)) {
            try {
                LogUtils.i(BaseWebActivity.TAG, "pramas:$params")
                paramsJs = JSONObject(params)
            } catch (e: Exception) {
                LogUtils.e(BaseWebActivity.TAG, "", e)
            }
        }
    }

    /**
     * Runs on the UI thread twice: once to start the token request and again in its callback,
     * since the callback thread is not fixed. If host is null, nothing loads.
     */
    fun load(type: TSHType?) {
        host?.runOnUiThread {
            val gameID = CompatProxyManager.sharedInstance().proxy?.getGameId()
            CompatProxyManager.sharedInstance().proxy?.getSSOTokenForWeb { error, token ->
                host?.runOnUiThread {
                    var currentToken = token
                    // An empty or null token is sent as "" so the page still loads without one.
                    if (TextUtils.isEmpty(token)) {
                        LogUtils.e(TAG, "get web sso token error.$error")
                        currentToken = ""
                    }
                    // Without a dispatcher, repayment is reported as disabled.
                    val repaymentEnable = dispatcher?.isRepaymentEnable() ?: false
                    val url = when (type) {
                        TSHType.TICKETS -> {
                            tshWebTicket(context, gameID, currentToken, repaymentEnable, paramsJs)
                        }

                        TSHType.LIST -> {
                            tsxhWebList(context, gameID, currentToken, repaymentEnable, paramsJs)
                        }

                        TSHType.TICKET_DETAIL -> {
                            tsxhTicketDetail(context, gameID, currentToken, repaymentEnable, ticketId, paramsJs)
                        }

                        else -> {
                            tsxhWebRepayment(context, gameID, currentToken, repaymentEnable, paramsJs)
                        }
                    }
                    LogUtils.d(TAG, "web url:$url")
                    showWebView()
                    // The final URL gets the payload and bridge query parameters on top of the
                    // builder's result, and goes out with commonHeaders.
                    webView?.loadUrl(getProcessingURL(url), commonHeaders)
                }
            }
        }
    }
}
