/*
 * An Activity that hosts a hybrid web page showing a ticket home, a ticket list, a ticket detail
 * or a repayment page, chosen from its launch intent. init registers this instance with
 * SingleTaskHelper and takes the bridge dispatcher, and parseIntent reads the PARAMS JSON and
 * picks a TSHType. load and homepage both go through checkParams, which either opens a repayment
 * URL from PARAMS directly or fetches an SSO token and builds the page URL for the type.
 * originalUrl is shared by load, checkParams and reLoad. onResume finishes any instance that
 * SingleTaskHelper no longer treats as live.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.IntentHelper
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.tsxhTicketDetail
import com.garbelix.operations.utils.tsxhWebList
import com.garbelix.operations.utils.tsxhWebRepayment
import com.garbelix.operations.utils.tshWebTicket
import com.syvitia.tsh.bean.TSHType
import com.garbelix.tsh.bridge.GPCBridgeDispatcher
import java.lang.ref.WeakReference
import java.util.HashMap
import org.json.JSONObject

class TSHybridWebViewSingleTaskController : BaseWebActivity() {

    private var dispatcher: GPCBridgeDispatcher? = null
    /**
     * Holds the last URL handed to the WebView before processing; it is empty until the first
     * load, reLoad reuses it, and load compares against it to skip reloading.
     */
    private var originalUrl: String = ""
    private var type: TSHType? = null

    /**
     * Holds the parsed PARAMS extra; it stays null when that extra is absent, and a later intent
     * with an empty or invalid PARAMS leaves the earlier value in place.
     */
    var paramsJs: JSONObject? = null

    private var ticketId: String? = null
    /**
     * Stays false until the first resume callback has been sent, so the web page receives false
     * once and true on every later resume.
     */
    var resumed = false

    override fun init() {
        // A weak reference lets the helper track the current instance without keeping a finished
        // Activity from being collected.
        SingleTaskHelper.liveInstance = WeakReference(this)
        dispatcher = GPCBridgeDispatcher.sharedInstance()
        super.init()
    }

    /**
     * PARAMS is always parsed first, then the first non-empty flag wins in the order list,
     * repayment, detail, with TICKETS as the default; an intent carrying both SHOW_REPAYMENT and
     * SHOW_TICKET_DETAIL yields REPAYMENT. ticketId is only set in the detail branch.
     */
    override fun parseIntent(openView: Boolean, intent: Intent?) {
        super.parseIntent(openView, intent)
        val params = intent?.getStringExtra("PARAMS")
        if (!TextUtils.isEmpty(params)) {
            try {
                LogUtils.i(TAG, "pramas:$params")
                // A parse failure is only logged, so paramsJs keeps whatever value it already had.
                paramsJs = JSONObject(params!!)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }

        val allTicket = intent?.getStringExtra(KEY_SHOW_TICKETS_LIST)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$allTicket")
        if (!TextUtils.isEmpty(allTicket)) {
            type = TSHType.LIST
            return
        }

        val repayment = intent?.getStringExtra(KEY_SHOW_REPAYMENT)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$repayment")
        if (!TextUtils.isEmpty(repayment)) {
            type = TSHType.REPAYMENT
            return
        }

        val ticketDetail = intent?.getStringExtra(KEY_SHOW_TICKET_DETAIL)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$ticketDetail")
        if (!TextUtils.isEmpty(ticketDetail)) {
            ticketId = intent?.getStringExtra(KEY_TICKET_DETAIL_ID)
            LogUtils.d(TAG, "TICKET_DETAIL:$ticketId")
            type = TSHType.TICKET_DETAIL
            return
        }

        type = TSHType.TICKETS
    }

    private fun checkParams() {
        // optString returns an empty string for a missing key, so PARAMS without a type falls
        // through to load(type).
        if ("repayment" == paramsJs?.optString("type")) {
            val url = paramsJs?.optString("url").toString()
            LogUtils.d(TAG, "web url:$url")
            showWebView()
            // Storing the URL lets reLoad repeat this page; unlike load, this branch loads every
            // time without comparing to the previous URL.
            originalUrl = url
            webView?.loadUrl(
                getProcessingURL(url),
                commonHeaders
            )
        } else {
            load(type)
        }
    }

    override fun reLoad() {
        webView?.let {
            it.loadUrl(getProcessingURL(originalUrl), commonHeaders)
        }
    }

    override fun setCommonHeader() {
        super.setCommonHeader()
        commonHeaders.put("x-gpc-ticket-hybrid", "1")
        commonHeaders.put("x-gpc-evo", "1;gpc=s2")
    }

    /**
     * The token arrives asynchronously, so all URL building and WebView work is posted back to the
     * UI thread; an empty token is replaced with "" and the page still loads.
     */
    fun load(type: TSHType?) {
        val operationProxy = CompatProxyManager.sharedInstance().getProxy()
        operationProxy.getSSOTokenForWeb { status, token ->
            runOnUiThread {
                val gameId = operationProxy.getGameId()
                var ssoToken = token
                if (TextUtils.isEmpty(ssoToken)) {
                    LogUtils.e(TAG, "get web sso token error.$status")
                    ssoToken = ""
                }

                // A missing source extra counts as TSH_SOURCE_DEFAULT, so only intents that set
                // the notification source can trigger the redirect below.
                val source = intent.getIntExtra(KEY_TSH_INTENT_SOURCE, TSH_SOURCE_DEFAULT)
                val isSDKReady = OperationsSDK.sharedInstance().isInit() && !TextUtils.isEmpty(gameId)
                // When opened from a notification before the SDK is initialised or while gameId is
                // empty, the app launch screen is started and this Activity ends instead of
                // loading a page.
                if (source == TSH_SOURCE_NOTIFICATION && !isSDKReady) {
                    startActivity(IntentHelper.getAppLaunchIntent(this@TSHybridWebViewSingleTaskController))
                    finish()
                    return@runOnUiThread
                }

                // Falls back to false when no dispatcher was obtained.
                val isRemoteEnable = dispatcher?.isRepaymentEnable() ?: false
                // Any type other than TICKETS, LIST or TICKET_DETAIL, including null, builds the
                // repayment URL.
                val url = if (type == TSHType.TICKETS) {
                    tshWebTicket(
                        this@TSHybridWebViewSingleTaskController,
                        gameId,
                        ssoToken,
                        isRemoteEnable,
                        paramsJs
                    )
                } else if (type == TSHType.LIST) {
                    tsxhWebList(
                        this@TSHybridWebViewSingleTaskController,
                        gameId,
                        ssoToken,
                        isRemoteEnable,
                        paramsJs
                    )
                } else if (type == TSHType.TICKET_DETAIL) {
                    tsxhTicketDetail(
                        this@TSHybridWebViewSingleTaskController,
                        gameId,
                        ssoToken,
                        isRemoteEnable,
                        ticketId,
                        paramsJs
                    )
                } else {
                    tsxhWebRepayment(
                        this@TSHybridWebViewSingleTaskController,
                        gameId,
                        ssoToken,
                        isRemoteEnable,
                        paramsJs
                    )
                }

                LogUtils.d(TAG, "web url:$url")
                showWebView()
                // Only a changed URL triggers a load, so a new intent resolving to the same URL
                // leaves the current page and its history untouched.
                if (originalUrl != url) {
                    originalUrl = url
                    needClearHistory = true
                    webView?.loadUrl(getProcessingURL(url), commonHeaders)
                }
            }
        }
    }

    /**
     * The provider reads the styling extras from the current intent, with 0 for missing icons and
     * null for a missing header colour, and returns null when the helper passes no Activity.
     */
    override fun openRepaymentDialog(url: String) {
        SingleTaskHelper.showRepaymentDialog(
            this,
            object : SingleTaskHelper.RepaymentDialogProvider {
                override fun showRepaymentDialog(activity: Activity?)
                        : RepaymentWebViewDialogController? {
                    return activity?.let {
                        val backBtnIcon = intent.getIntExtra("BACK_BTN_ICON", 0)
                        val exitBtnIcon = intent.getIntExtra("EXIT_BTN_ICON", 0)
                        val headBGColor = intent.getStringExtra("HEADER_BACKGROUND_COLOR")
                        return@let RepaymentWebViewDialogController.showPanel(
                            it, url,
                            backBtnIcon, exitBtnIcon, headBGColor
                        )
                    }
                }
            }
        )
    }

    /**
     * load and homepage share checkParams, so going home repeats the same repayment-or-type
     * decision as the first load.
     */
    override fun load() {
        checkParams()
    }

    override fun homepage() {
        checkParams()
    }

    /**
     * onPreClose runs before SingleTaskHelper closes the Activity.
     */
    override fun closeView() {
        onPreClose()
        SingleTaskHelper.close(this)
    }

    override fun onResume() {
        super.onResume()
        // An instance that is no longer the live one finishes itself rather than reporting a
        // resume.
        if (SingleTaskHelper.isLiveInstance(this)) {
            onTSHSingleTaskResume()
        } else {
            finish()
        }
    }

    private fun onTSHSingleTaskResume() {
        jsHandler?.onTSHSingleTaskResumeCallback(resumed)
        if (!resumed) {
            resumed = true
        }
    }

    override fun onBackPressed() {
        // With web history on a ticket page the JS handler decides the back step; with history
        // elsewhere the WebView goes back natively; with no history the view is closed.
        if (webView!!.canGoBack() && canGoBack()) {
            jsHandler.goBack()
        } else if (webView!!.canGoBack()) {
            showWebView()
            webView!!.goBack()
        } else {
            closeView()
        }
    }

    override fun canGoBack(): Boolean {
        return isTicketPage()
    }

    /**
     * A repayment PARAMS is handed to the JS handler instead of reloading, and any other case
     * reuses load, which reloads only when the URL changed; errors are only logged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            LogUtils.i(TAG, "params:$paramsJs")
            if ("repayment" == paramsJs?.optString("type")) {
                val url = paramsJs?.optString("url")
                jsHandler?.showTSHSingleTask(url)
            } else {
                load(type)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    private fun isTicketPage(): Boolean {
        // A null currentURL counts as not a ticket page.
        return currentURL?.contains("cs-ticket") == true
    }

    override fun getModuleName(): String {
        return "TSH"
    }

    override fun getSessionName(): String {
        return TSH_SESSION
    }

    override fun onDestroy() {
        super.onDestroy()
        SingleTaskHelper.cleanUp()
    }

    companion object {
        const val KEY_SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val KEY_SHOW_REPAYMENT = "SHOW_REPAYMENT"
        const val KEY_SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"
        const val KEY_TICKET_DETAIL_ID = "TICKET_DETAIL_ID"

        //跳转内源
        const val KEY_TSH_INTENT_SOURCE = "KEY_TSH_INTENT_SOURCE"

        /**
         * 默认，非通知、非通知栏跳入打开
         */
        const val TSH_SOURCE_DEFAULT = 0
        /**
         * 通知、通知栏跳入打开
         */
        const val TSH_SOURCE_NOTIFICATION = 1

        /**
         * Optional extras are only added when non-null, so the repayment dialog falls back to its
         * defaults, while the payload map is always attached.
         */
        fun showPanel(
            activity: Activity, backBtnIcon: Int?, exitBtnIcon: Int?,
            headerBgColor: String?, params: String?, payload: HashMap<String, String>
        ) {
            val intent = Intent()
            intent.setClass(activity, TSHybridWebViewSingleTaskController::class.java)
            backBtnIcon?.let { intent.putExtra("BACK_BTN_ICON", it) }
            exitBtnIcon?.let { intent.putExtra("EXIT_BTN_ICON", it) }
            headerBgColor?.let { intent.putExtra("HEADER_BACKGROUND_COLOR", it) }
            params?.let { intent.putExtra("PARAMS", it) }
            intent.putExtra("KEY_PAYLOAD", payload)
            activity.startActivity(intent)
        }

        fun closePanel() {
            // Closing is requested through an event tagged "TSH" rather than by finishing an
            // Activity directly.
            EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
        }
    }
}
