/*
 * An Android activity that shows a support web page whose kind is chosen from the launching
 * intent. parseIntent reads the intent extras and stores the mode, a ticket id and optional JSON
 * params. load, homepage and reLoad all read those stored values: load first asks the proxy for an
 * SSO token, then picks a URL builder by mode and loads the result into the web view with the
 * shared headers. init connects GPCBridgeDispatcher repayment callbacks to jsHandler so the page
 * hears about purchase progress. onQueryProducts and onRepay carry page requests back to the
 * dispatcher.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.IntentHelper
import com.syvitia.tsh.utils.KeyboardVisibilityListener
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.operations.utils.tsxhTicketDetail
import com.garbelix.operations.utils.tsxhWebList
import com.garbelix.operations.utils.tsxhWebRepayment
import com.syvitia.tsh.bean.TSHType
import com.garbelix.tsh.bridge.GPCBridgeDispatcher
import com.garbelix.tsh.bridge.OnBridgeRepaymentInitListener
import com.garbelix.tsh.bridge.OnQueryProductsResultListener
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class TSHybridWebViewController : BaseWebActivity(), View.OnClickListener, KeyboardVisibilityListener {

    /**
     * Stays null until parseIntent sets it; a null type takes the else branch in load and loads
     * the repayment URL.
     */
    private var type: TSHType? = null
    private var dispatcher: GPCBridgeDispatcher? = null
    private var ticketId: String? = null
    /**
     * Set only on the default TICKETS path of parseIntent, and only when PARAMS holds valid JSON.
     */
    var paramsJs: JSONObject? = null

    private fun isTicketPage(): Boolean {
        // A plain substring test on the current URL, so back navigation is allowed only while a
        // ticket page is shown.
        return currentURL != null && currentURL!!.contains("cs-ticket")
    }

    override fun canGoBack(): Boolean {
        return isTicketPage()
    }

    override fun getSessionName(): String {
        return TSH_SESSION
    }

    override fun homepage() {
        load(type)
    }

    override fun init() {
        super.init()
        dispatcher = GPCBridgeDispatcher.sharedInstance()
        // Each billing outcome is passed straight to the page through jsHandler; if jsHandler is
        // null at that moment, the callback is dropped.
        dispatcher?.init(this, object : OnBridgeRepaymentInitListener {
            override fun onGatewayFailed(code: Int) {
                jsHandler?.onGatewayFailed(code)
            }

            override fun onRepaymentFailed(code: Int) {
                jsHandler?.onRepaymentFailed(code)
            }

            override fun onTransactionPurchaseFailed(code: Int, subCode: Int) {
                jsHandler?.onTransactionPurchaseFailed(code, subCode)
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
    }

    override fun load() {
        load(type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The dispatcher gets the result after the base class, so purchase flows launched through
        // it can finish.
        dispatcher?.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts")
        dispatcher?.onQueryProducts(object : OnQueryProductsResultListener {
            override fun onQueried(code: Int, array: JSONArray?, extra: Int) {
                var array = array
                // A null product list is replaced with an empty JSONArray, so the page always
                // receives an array.
                if (array == null) {
                    array = JSONArray()
                }
                jsHandler?.onQueried(code, array, extra)
            }
        })
    }

    override fun onRepay(productId: String?) {
        LogUtils.d(TAG, "onRepay")
        dispatcher?.onRepay(productId)
    }

    /**
     * Keys are checked in a fixed order (list, repayment, detail) and the first non-empty value
     * wins. For example, an intent with both SHOW_REPAYMENT and SHOW_TICKET_DETAIL gives
     * REPAYMENT. Only the presence of a value matters, never its content.
     */
    override fun parseIntent(openView: Boolean, intent: Intent?) {
        super.parseIntent(openView, intent)
        var value = intent?.getStringExtra(KEY_SHOW_TICKETS_LIST)
        LogUtils.d(TAG, "parseIntent openView:" + openView + " value:" + value)
        if (!TextUtils.isEmpty(value)) {
            type = TSHType.LIST
            return
        }
        value = intent?.getStringExtra(KEY_SHOW_REPAYMENT)
        LogUtils.d(TAG, "parseIntent openView:" + openView + " value:" + value)
        if (!TextUtils.isEmpty(value)) {
            type = TSHType.REPAYMENT
            return
        }
        value = intent?.getStringExtra(KEY_SHOW_TICKET_DETAIL)
        LogUtils.d(TAG, "parseIntent openView:" + openView + " value:" + value)
        if (!TextUtils.isEmpty(value)) {
            ticketId = intent?.getStringExtra(KEY_TICKET_DETAIL_ID)
            LogUtils.d(TAG, ("TICKET_DETAIL:$ticketId"))
            type = TSHType.TICKET_DETAIL
            return
        }
        // TICKETS is the fallback when none of the three keys has a non-empty value, and only this
        // path reads PARAMS.
        type = TSHType.TICKETS
        val params = intent?.getStringExtra("PARAMS")
        if (!TextUtils.isEmpty(params)) {
            try {
                LogUtils.i(TAG, "pramas:" + params)
                val js = JSONObject(params)
                paramsJs = js
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }
    }

    override fun reLoad() {
        load(type)
    }

    override fun setCommonHeader() {
        super.setCommonHeader()
        // These headers go into commonHeaders, which load passes to loadUrl with every page it
        // opens.
        commonHeaders["x-gpc-ticket-hybrid"] = "1"
        commonHeaders["x-gpc-evo"] = "1;gpc=s2"
    }

    fun load(type: TSHType?) {
        val compatProxy = CompatProxyManager.sharedInstance().proxy
        // The token callback may arrive off the main thread, so the web view work and activity
        // calls are posted with runOnUiThread.
        compatProxy.getSSOTokenForWeb { error, token ->
            runOnUiThread {
                var processedWebToken: String? = null

                val gameId = compatProxy.getGameId()
                processedWebToken = token
                if (TextUtils.isEmpty(processedWebToken)) {
                    LogUtils.e(TAG, "get web sso token error.$error")
                    // A missing token becomes an empty string, so the URL builders still receive a
                    // non-null value and the page still loads.
                    processedWebToken = ""
                }

                val intentSource = intent.getIntExtra(KEY_TSH_INTENT_SOURCE, TSH_SOURCE_DEFAULT)

                // gameId?.isEmpty() != false is true for both a null and an empty gameId, because
                // null != false.
                val isFail =  !OperationsSDK.sharedInstance().isInit ||
                        gameId?.isEmpty() != false

                // Opened from a notification before the SDK is ready: relaunch the app instead
                if (intentSource == TSH_SOURCE_NOTIFICATION && isFail) {
                    val launchIntent: Intent? = IntentHelper.getAppLaunchIntent(this@TSHybridWebViewController)
                    startActivity(launchIntent)
                    finish()
                    return@runOnUiThread
                }

                // With no dispatcher, repayment is reported to the URL builders as disabled.
                val isEnable = dispatcher?.isRepaymentEnable ?: false
                val url =
                    when (type) {
                        TSHType.TICKETS -> {
                            tshWebTicket(this@TSHybridWebViewController, gameId, processedWebToken, isEnable, paramsJs)
                        }

                        TSHType.LIST -> {
                            tsxhWebList(this@TSHybridWebViewController, gameId, processedWebToken, isEnable, paramsJs)
                        }

                        TSHType.TICKET_DETAIL -> {
                            tsxhTicketDetail(this@TSHybridWebViewController, gameId, processedWebToken, isEnable, ticketId, paramsJs)
                        }

                        else -> {
                            tsxhWebRepayment(this@TSHybridWebViewController, gameId, processedWebToken, isEnable, paramsJs)
                        }
                    }
                LogUtils.d(TAG, "web url:$url")

                showWebView()
                val webView: WebView? = webView
                // getProcessingURL comes from the base class and may rewrite the URL before it is
                // loaded with the shared headers.
                webView?.loadUrl(getProcessingURL(url), commonHeaders)
            }
        }
    }

    override fun onVisibilityChanged(keyboardVisible: Boolean, rootViewHeight: Int, imeHeight: Int) {
        // Passes the keyboard state and IME height on to the page.
        jsHandler.onKeyboardVisible(keyboardVisible, imeHeight)
    }

    override fun getModuleName(): String {
        return "TSH"
    }

    companion object {

        /**
         * load reads this extra with TSH_SOURCE_DEFAULT as its default, so intents without it
         * never take the notification relaunch path.
         */
        const val KEY_TSH_INTENT_SOURCE = "KEY_TSH_INTENT_SOURCE"

        const val KEY_SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"

        const val KEY_SHOW_REPAYMENT = "SHOW_REPAYMENT"

        const val KEY_SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"

        const val KEY_TICKET_DETAIL_ID = "TICKET_DETAIL_ID"

        const val TSH_SOURCE_DEFAULT = 0

        const val TSH_SOURCE_NOTIFICATION = 1

        fun closePanel() {
            // The event is tagged "TSH", the same string getModuleName returns.
            EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
        }

        fun showPanel(
            activity: Activity,
            backBtnIcon: Int?,
            exitBtnIcon: Int?,
            headerBackgroundColor: String?,
            params: String?,
            payload: HashMap<String, String?>
        ) {
            // Optional extras are added only when they are non-null, so the activity sees a
            // missing key instead of a null value. The payload map is always attached.
            val intent = Intent()
            intent.setClass(activity, TSHybridWebViewController::class.java)
            if (backBtnIcon != null) {
                intent.putExtra("BACK_BTN_ICON", backBtnIcon)
            }
            if (exitBtnIcon != null) {
                intent.putExtra("EXIT_BTN_ICON", exitBtnIcon)
            }
            if (headerBackgroundColor != null) {
                intent.putExtra("HEADER_BACKGROUND_COLOR", headerBackgroundColor)
            }
            if (params != null) {
                intent.putExtra("PARAMS", params)
            }
            intent.putExtra("KEY_PAYLOAD", payload)
            activity.startActivity(intent)
        }

    }
}
