/*
 * Shows a full-screen web dialog for the TSH repayment page and connects that page to a shared
 * bridge dispatcher. The companion builds a config, attaches the host activity and shows the
 * dialog. init() wires dispatcher callbacks into the JavaScript handler before the base
 * initialisation runs. Every load path goes to the configured url with common headers, and the
 * page's product queries and repay requests go back out through the dispatcher. Activity and
 * permission results from the host must be forwarded in by hand.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.WebView
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.base.BaseWebViewDialog
import com.garbelix.operations.base.JavaScriptHandlerImpl
import com.garbelix.operations.sdk.R
import com.garbelix.operations.utils.EventHub
import com.garbelix.util.LogUtils
import com.garbelix.tsh.bridge.GPCBridgeDispatcher
import com.garbelix.tsh.bridge.OnBridgeRepaymentInitListener
import com.garbelix.tsh.bridge.OnQueryProductsResultListener
import org.json.JSONArray
import org.json.JSONObject

class RepaymentWebViewDialogController(context: Context): BaseWebViewDialog(context, R.style.FullScreen) {

    companion object {

        fun closePanel() {
            // Posts a close event tagged with the same "TSH" name that getModuleName returns; the
            // instance itself is not touched.
            EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
        }

        /**
         * Sets only the url, so every styling value keeps the config default.
         */
        fun showPanel(activity: Activity, url: String?): RepaymentWebViewDialogController {
            val dialog = RepaymentWebViewDialogController(activity)
            val config = RepaymentDialogConfig().apply {
                this.url = url
            }
            dialog.setConfig(config)
            dialog.setHostActivity(activity)
            dialog.show()
            return dialog
        }

        @JvmOverloads
        fun showPanel(
            activity: Activity,
            url: String?,
            backBtnBackground: Int?,
            exitBtnBackground: Int?,
            headerBackgroundColor: String?
        ): RepaymentWebViewDialogController {
            val dialog = RepaymentWebViewDialogController(activity)
            val config = RepaymentDialogConfig().apply {
                this.url = url
                // A value of 0 is skipped and leaves the default in place, while null is assigned.
                // For example, passing 0 keeps the default back-button background, but passing
                // null sets it to null.
                if (backBtnBackground == null || backBtnBackground != 0)
                    this.backBtnBackground = backBtnBackground //背景
                if (exitBtnBackground == null || exitBtnBackground != 0)
                    this.exitBtnBackground = exitBtnBackground //叉叉
                // A null or empty colour string leaves the default header colour.
                if (!TextUtils.isEmpty(headerBackgroundColor))
                    this.headerBackgroundColor = headerBackgroundColor
            }

            dialog.setConfig(config)
            dialog.setHostActivity(activity)
            dialog.show()
            return dialog
        }

        class RepaymentDialogConfig : BaseWebViewDialog.Companion.Config() {
            var url: String? = null
            var params: JSONObject? = null
        }
    }

    private var url: String? = null
    /**
     * Holds the shared dispatcher; it stays null until init(), so calls made earlier through ?. do
     * nothing.
     */
    private var dispatcher: GPCBridgeDispatcher? = null

    fun setConfig(config: RepaymentDialogConfig) {
        // The base config is applied first, then the url is kept here for every later load.
        super.setConfig(config)

        url = config.url
    }

    override fun canGoBack(): Boolean {
        // Always false.
        return false
    }

    override fun supportTSHTask(): Boolean {
        return OperationsSDK.sharedInstance().isSupportTSHSingleTask()
    }

    override fun getModuleName(): String? {
        return "TSH"
    }

    override fun setCommonHeader() {
        super.setCommonHeader()

        // Added after the base headers are set, so this entry is added to them and replaces any
        // base entry with the same key.
        commonHeaders["x-gpc-ticket-hybrid"] = "1"
    }

    override fun init() {
        // The dispatcher is obtained and initialised before super.init(), so it is ready by the
        // time the base initialisation runs.
        dispatcher = GPCBridgeDispatcher.sharedInstance()

        dispatcher?.init(host, object: OnBridgeRepaymentInitListener {
            override fun onGatewayFailed(code: Int) {
                // Each callback reads jsHandler when it fires, so results that arrive while
                // jsHandler is null are dropped.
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

        super.init()
    }

    fun getHostActivity(): Activity? {
        return host
    }

    override fun load() {
        // load, reLoad and homepage all reload the same configured url with the current headers;
        // there is no separate home page.
        loadRepayment()
    }

    override fun reLoad() {
        loadRepayment()
    }

    override fun homepage() {
        loadRepayment()
    }

    override fun onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts")
        dispatcher?.onQueryProducts(object: OnQueryProductsResultListener {
            override fun onQueried(code: Int, data: JSONArray?, marketCode: Int) {
                // A null product list reaches the page as an empty JSONArray; code and marketCode
                // pass through unchanged.
                jsHandler?.onQueried(code, data ?: JSONArray(), marketCode)
            }
        })
    }

    override fun onRepay(productId: String) {
        LogUtils.d(TAG, "onRepay")
        dispatcher?.onRepay(productId)
    }

    private fun loadRepayment() {
        LogUtils.d(TAG, "web url:$url")

        showWebView()
        webView?.loadUrl(url.toString(), commonHeaders)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result goes to the JavaScript handler first and then to the dispatcher, so both can
        // react to the same request code.
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        dispatcher?.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the JavaScript handler receives permission results; the dispatcher is not told.
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
