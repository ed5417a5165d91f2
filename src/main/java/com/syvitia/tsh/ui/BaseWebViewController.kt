/*
 * An abstract Activity that shows a hybrid web page for tickets, a ticket list or repayment.
 * Subclasses supply every view through the create* factories. init builds those views, configures
 * the WebView and its clients, then reads the intent and calls loadContent. loadContent asks the
 * registered proxy for a web SSO token, and in the callback it builds the URL for the chosen TYPE
 * and loads it with an extra header. When a page finishes, its cookie is saved and the back button
 * is toggled; a main-frame error switches to the error layout, whose retry button reloads.
 * onBackPressed and onClick dereference webView with !!, so they rely on init having run.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.util.ActivityHelper
import com.syvitia.tsh.util.CookieHelper
import com.syvitia.tsh.util.UserAgentHelper
import com.syvitia.tsh.util.WebUrlBuilder
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.helper.KeyboardListener
import com.syvitia.tsh.helper.WebSessionHelper

abstract class BaseWebViewController : Activity(), View.OnClickListener, KeyboardListener {

    companion object {
        /**
         * Readable everywhere but assignable only inside this class.
         */
        var TAG = "BaseWebViewController"
            private set
    }

    /**
     * Picks which WebUrlBuilder method loadContent uses.
     */
    enum class TYPE {
        TICKETS, LIST, REPAYMENT
    }

    protected var closeButton: View? = null
    protected var backButton: View? = null
    protected var progressBar: ProgressBar? = null
    protected var errorLayout: RelativeLayout? = null
    protected var retryButton: Button? = null
    protected var loadingView: View? = null
    protected var titleView: TextView? = null
    protected var webView: WebView? = null
    /**
     * Attached only on OnePlus devices, in onPageFinished; released in onDestroy.
     */
    private var sessionHelper = WebSessionHelper()
    /**
     * Sent with every loadUrl in loadContent; it is filled in init.
     */
    private val extraHeaders = hashMapOf<String, String>()
    /**
     * Remembered so that the retry button reloads the same content.
     */
    private var type: TYPE? = null

    /**
     * Re-reads the type from the activity's current intent and reloads the page.
     */
    private fun resetViewType() {
        type = parseType(true, intent)
        loadContent(type)
    }

    /**
     * Checks the extras in priority order, and only a non-empty value counts. If both
     * SHOW_TICKETS_LIST and SHOW_REPAYMENT are set, LIST wins. A null intent or empty extras give
     * TICKETS. openView is only logged.
     */
    protected open fun parseType(openView: Boolean, intent: Intent?): TYPE {
        val ticketList = intent?.getStringExtra("SHOW_TICKETS_LIST")
        Log.d(TAG, "parseIntent openView:$openView value:$ticketList")
        if (!TextUtils.isEmpty(ticketList)) {
            return TYPE.LIST
        }
        val repayment = intent?.getStringExtra("SHOW_REPAYMENT")
        Log.d(TAG, "parseIntent openView:$openView value:$repayment")
        if (!TextUtils.isEmpty(repayment)) {
            return TYPE.REPAYMENT
        }
        return TYPE.TICKETS
    }

    fun init() {

        // Marks each request from this controller as coming from the hybrid screen.
        extraHeaders["X-IGG-TICKET-HYBRID"] = "1"


        webView = createWebView()
        progressBar = createProgressBar()
        errorLayout = createErrorLayout()
        errorLayout?.visibility = View.GONE
        retryButton = createRetryButton()
        retryButton?.setOnClickListener(this)
        closeButton = createCloseButton()
        closeButton?.setOnClickListener(this)
        backButton = createBackButton()
        backButton?.setOnClickListener(this)
        // Hidden until onPageFinished reports that there is history to go back to.
        backButton?.visibility = View.INVISIBLE
        loadingView = createLoadingView()
        titleView = createTitleView()
        // A local copy lets the rest of init use a non-null WebView, because a mutable property
        // cannot be smart-cast.
        val webView = webView ?: return
        ActivityHelper.configure(this)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.savePassword = false
        settings.domStorageEnabled = true
        settings.saveFormData = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // The user agent carries the hybrid SDK's version name.
        settings.userAgentString = UserAgentHelper.buildUserAgent(this, IGGTSHybrid.sharedInstance().getVersionName())
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(TAG, "url:$url")
                // Kept so that isCsTicketPage can decide how back navigation works.
                currentUrl = url
                Log.i(TAG, "MODEL:" + Build.MODEL)
                Log.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER)
                if (TextUtils.equals("OnePlus", Build.MANUFACTURER)) {
                    sessionHelper.setKeyboardListener(this@BaseWebViewController)
                    sessionHelper.attach(this@BaseWebViewController)
                }
                val cookieManager = CookieManager.getInstance()
                // The cookie for the finished URL is saved under CookieHelper's key; getCookie
                // returns null when there is none.
                val cookie = cookieManager.getCookie(url)
                if (cookie != null) {
                    CookieHelper.save(applicationContext, CookieHelper.getCookieKey(), cookie)
                    Log.i(TAG, "cookie saved")
                } else {
                    Log.w(TAG, "cookie is null,please check it.")
                }
                if (view != null) {
                    // The back button is shown and wired only when history exists; otherwise its
                    // listener is removed, so taps on it do nothing.
                    if (view.canGoBack()) {
                        Log.i(TAG, "it.canGoBack()")
                        backButton?.visibility = View.VISIBLE
                        backButton?.setOnClickListener(this@BaseWebViewController)
                    } else {
                        Log.i(TAG, "!it.canGoBack()")
                        backButton?.visibility = View.INVISIBLE
                        backButton?.setOnClickListener(null)
                    }
                }
            }

            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                Log.i(TAG, "SDK_INT:" + Build.VERSION.SDK_INT)
                // Defers to the default, which returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(webView, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures switch to the error screen; sub-resource failures are
                // ignored. Loading about:blank replaces the WebView's own error page.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showError()
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Hidden at 100, and shown again when a new load reports less.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar != null && progressBar?.visibility == View.GONE) {
                        progressBar?.visibility = View.VISIBLE
                    }
                    progressBar?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        type = parseType(true, intent)
        loadContent(type)
    }

    /**
     * Each factory is called once in init, except createRootView, which is called repeatedly in
     * onVisibilityChanged.
     */
    abstract fun createWebView(): WebView
    abstract fun createProgressBar(): ProgressBar
    abstract fun createErrorLayout(): RelativeLayout
    abstract fun createRetryButton(): Button
    abstract fun createLoadingView(): View
    abstract fun createCloseButton(): View
    abstract fun createBackButton(): View
    abstract fun createTitleView(): TextView
    abstract fun createRootView(): RelativeLayout

    // Lifts the root view above the soft keyboard while it is shown.
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onVisibilityChanged(visible: Boolean, rootViewHeight: Int, imeHeight: Int) {
        Log.w(TAG, "onVisibilityChanged:$visible")
        // When the keyboard is hidden, full MATCH_PARENT params with no margin are restored.
        if (!visible) {
            fullLayout = false
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            createRootView().setLayoutParams(params)
        } else {
            val bottom = createRootView().bottom
            Log.w(TAG, "findRootView().bottom:$bottom")
            Log.w(TAG, "findRootView().rootViewHeight:$rootViewHeight")
            Log.w(TAG, "findRootView().imeHeight:$imeHeight")
            // A margin is applied only when the root's bottom equals rootViewHeight, meaning it
            // has not already been shrunk. For example, with bottom 2000, rootViewHeight 2000 and
            // imeHeight 800, the bottom margin becomes 800. newBottom is only logged.
            if (!fullLayout && createRootView().bottom == rootViewHeight) {
                val newBottom = createRootView().bottom - imeHeight
                Log.w(TAG, "findRootView().newBottom:$newBottom")
                val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                params.setMargins(0, 0, 0, imeHeight)
                createRootView().setLayoutParams(params)
            }
        }
    }

    /**
     * Starts false, so the margin may be applied on the first keyboard show.
     */
    private var fullLayout = false
    private var currentUrl: String? = null

    /**
     * If no proxy is registered, the safe call skips the token request, so the loading view stays
     * visible and nothing loads.
     */
    fun loadContent(type: TYPE?) {
        val gameId = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getGameId()
        loadingView?.visibility = View.VISIBLE
        TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getSSOTokenForWeb(object : IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {
            override fun onComplete(e: IGGException, s: String?) {
                loadingView?.visibility = View.GONE
                var url: String
                // An error is only logged; the URL is still built with whatever token arrived,
                // possibly null.
                if (e.isOccurred) {
                    Log.e(TAG, "get web sso token error." + e.baseErrorCode)
                }
                // TICKETS maps to the tickets URL and LIST to the list URL; any other value,
                // including REPAYMENT or null, maps to the repayment URL. Each lambda is invoked
                // at once to yield the string.
                url = if (TYPE.TICKETS == type) ({
                    WebUrlBuilder.buildTicketsUrl(this@BaseWebViewController, gameId, s)
                }())
                else if (TYPE.LIST == type) ({
                    WebUrlBuilder.buildListUrl(this@BaseWebViewController, gameId, s)
                }())
                else ({
                    WebUrlBuilder.buildRepaymentUrl(this@BaseWebViewController, gameId, s)
                }())
                Log.d(TAG, "web url:$url")
                // Also hides the error layout, so a retry after a failure brings the page back.
                showWebView()
                webView?.loadUrl(url, extraHeaders)
            }
        })
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    fun showError() {
        webView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    fun addJavascriptHandler(handler: HybridHandler) {
        // Registered only on API 18 and above; on older devices the handler is dropped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        parseType(false, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called even when the helper was never attached, which is the case on non-OnePlus
        // devices.
        sessionHelper.destory()
    }

    private fun isCsTicketPage(): Boolean {
        // A substring match on the last finished URL; a null URL gives false.
        return currentUrl?.contains("cs-ticket") == true
    }

    override fun onBackPressed() {
        // On a cs-ticket page with history, the subclass navigates inside the page. Otherwise
        // WebView history is used, and with no history the default back behavior applies.
        if (webView!!.canGoBack() && isCsTicketPage()) {
            navigateBackInPage()
        } else if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // The subclass hook runs before the activity finishes.
        if (v == closeButton) {
            closeView()
            finish()
        }
        // Clicks arrive here only while the button has a listener, which onPageFinished sets just
        // when history exists.
        if (v == backButton) {
            Log.d(TAG, "v == back")
            if (isCsTicketPage()) {
                navigateBackInPage();
            } else {
                webView!!.goBack()
            }
        }
        if (v == retryButton) {
            // Reloads using the type last parsed in init.
            loadContent(type)
        }
    }

    /**
     * Subclass-defined back step inside a cs-ticket page.
     */
    abstract fun navigateBackInPage()
    abstract fun closeView()

}
