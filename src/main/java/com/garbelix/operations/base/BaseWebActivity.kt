/*
 * Hosts SDK web panels in a WebView. onCreate reads a CommonWebDataWrapper from the intent, builds
 * the views, the JavaScript handler, the WebView settings, clients and user agent, then loads the
 * start URL with a shared header map. The webLoadState field changes only through
 * updateWebViewState and decides which of the loading, error and web views is shown; WebViewClient
 * and WebChromeClient callbacks drive it, and it also steers back navigation and the back button.
 * Page scripts reach the GPCJavaScriptUIBehaviour methods through JavaScriptHandlerImpl to restyle
 * the nav bar, open other panels, pick media or close. File chooser callbacks wait in fields until
 * onActivityResult hands them the picked URIs.
 */
package com.garbelix.operations.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garbelix.sdk.i18n.GPCI18NHelper
import com.garbelix.sdk.i18n.GPCI18NItem
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.OperationsSDKApplication
import com.garbelix.operations.migrate.utils.common.WebViewClientRecordException
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.EventHub
import com.garbelix.util.KeyboardUtils
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.generateWebUA
import com.garbelix.operations.utils.saveCookie
import com.garbelix.operations.web.WebState
import com.garbelix.operations.web.bridge.GPCJavaScriptUIBehaviour
import com.garbelix.photoselector.base.BaseActivity
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.photoselector.util.InsetsHelper
import com.garbelix.sdk.utils.common.LanguageUtils
import com.garbelix.webapp.bean.CommonWebDataWrapper

import java.net.URLEncoder
import java.util.Locale

import org.json.JSONObject

/**
 * Abstract so each panel is a subclass. The class is the click listener for the header and reload
 * buttons. It is also an EventHub listener, registered in onCreate and removed in onDestroy. It is
 * passed to JavaScriptHandlerImpl as both its context and its last argument.
 */
abstract class BaseWebActivity : BaseActivity(), View.OnClickListener, EventHub.OnEventListener,
    GPCJavaScriptUIBehaviour {

    companion object {
        const val TAG = "BaseWebActivity"
        /**
         * Intent extra under which parseIntent expects the Parcelable CommonWebDataWrapper.
         */
        const val KEY_DATA_WRAPPER = "data_wrapper"
        /**
         * Compared in setNavBarButtonStyle: "0" tints the nav buttons dark (#333333), and any
         * other value, null included, tints them white.
         */
        const val NAVBAR_BUTTON_STYLE_BLACK = "0"
        const val NAVBAR_BUTTON_STYLE_WHITE = "1"
    }

    /**
     * Request codes that let onActivityResult tell the two chooser paths apart: V2 serves
     * onShowFileChooser, and V1 serves the openFileChooser overloads.
     */
    private val ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1 = 19073
    private val ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2 = 19074

    /**
     * The view fields stay null until initView assigns them; webView is set back to null in
     * onDestroy, so later webView?. calls do nothing.
     */
    open var layoutRootView: LinearLayout? = null
    open var layoutWebViewContainer: RelativeLayout? = null
    open var webView: WebView? = null
    open var progress: ProgressBar? = null
    open var layoutErrorView: RelativeLayout? = null
    open var btnReload: Button? = null
    open var tvReloadTip: TextView? = null
    open var ivClose: ImageView? = null
    open var ivBack: ImageView? = null
    open var ivHomePage: ImageView? = null
    open var layoutHeaderView: RelativeLayout? = null
    open var layoutStatusBar: RelativeLayout? = null
    /**
     * Set by parseIntent. It supplies the start and home URLs, extra headers, the app name, the
     * button icons and the header color that initView reads.
     */
    open var wrapper: CommonWebDataWrapper? = null
    /**
     * Created in initJsHandler during init; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var jsHandler: JavaScriptHandlerImpl
    open var tvTitle: TextView? = null

    /**
     * Start URL without the bridge query. load() reloads from it, so the query is added again to
     * the plain URL rather than appended twice.
     */
    open var originalURL = ""
    open var homeURL = ""
    /**
     * Updated in onPageFinished with the URL the WebView reports as finished.
     */
    open var currentURL = ""
    /**
     * One-shot flag consumed by doUpdateVisitedHistory. Nothing in this class sets it to true.
     */
    open var needClearHistory = false
    /**
     * Set by the page through setCloseButtonDefaultBehaviour. When true, the next close tap sends
     * a response to the page instead of closing, and the flag drops back to false.
     */
    open var closeButtonDefaultBehavior = false
    /**
     * Collects headers from the wrapper, the bridge and loadUrl arguments. It is never cleared, so
     * a later entry with the same key replaces the earlier one and all entries go with every load.
     */
    open val commonHeaders: HashMap<String, String> = HashMap()
    open var keyboardUtils: KeyboardUtils? = null
    open var isFirstShowIme = true
    /**
     * Starts as LOADING. The first loadUrl therefore calls updateWebViewState with the same state,
     * which returns early without calling showLoadingView, and the views keep their layout
     * visibility until onPageFinished moves to SUCCESS.
     */
    open var webLoadState = WebState.LOADING

    /**
     * Chooser callbacks kept pending between starting the picker and onActivityResult; each is set
     * to null once answered or when starting fails.
     */
    private var chooseFileCallbackV2: ValueCallback<Array<Uri>>? = null
    private var chooseFileCallbackV1: ValueCallback<Uri>? = null

    /**
     * Appends one "name=value" pair with each side URL-encoded in UTF-8. It uses "&" if the URL
     * already has a "?", otherwise "?". For example, "page?a=1" with "k=v w" becomes
     * "page?a=1&k=v+w". A null or empty query leaves the URL unchanged. So does a query with no
     * "=" or with several, since "a=b=c" splits into three parts.
     */
    private fun appendQueryParamManual(url: String, query: String?): String {
        var resultUrl = url
        val hasQueryString = url.contains("?")
        if (!query.isNullOrEmpty()) {
            val pair = query.split("=")
            if (pair.size == 2) {
                val name = URLEncoder.encode(pair[0], "UTF-8")
                val value = URLEncoder.encode(pair[1], "UTF-8")
                resultUrl += if (hasQueryString) "&" else "?"
                resultUrl += "$name=$value"
            }
        }
        return resultUrl
    }

    /**
     * Builds the URL actually loaded by adding the bridge query from jsHandler. loadUrl and
     * homepage use it, while originalURL and homeURL keep the unprocessed form.
     */
    fun getProcessingURL(url: String): String {
        var processingUrl = url
        processingUrl = appendQueryParamManual(processingUrl, jsHandler?.getJSBridgeInQueries())
        LogUtils.d(TAG, "processingUrl:$processingUrl")
        return processingUrl
    }

    /**
     * An error page is first switched to LOADING, so from ERROR the method always takes the final
     * goBack path. After a successful load on a page with bridge v1, and with the canGoBack hook
     * allowing it, the page handles back through jsHandler.goBack as long as the WebView has
     * history; otherwise the panel closes. In every other case goBack uses WebView history or
     * closes.
     */
    private fun goBackClick() {
        if (webLoadState == WebState.ERROR) {
            updateWebViewState(WebState.LOADING)
        }
        if (jsHandler.existJSBridgeV1() && webLoadState == WebState.SUCCESS && canGoBack()) {
            if (webView != null && webView!!.canGoBack()) {
                jsHandler.goBack()
            } else {
                closeView()
            }
        } else {
            goBack()
        }
    }

    /**
     * Order matters here. initView creates webView, which initJsHandler, initWebView and
     * initUserAgent dereference with !!. initRTLUI needs ivBack from initView. initUserAgent runs
     * after initJsHandler because it reads the bridge token. The keyboard listener reads jsHandler
     * only when it fires, so it can be registered first.
     */
    open fun init() {
        LogUtils.d(TAG, "init start")
        initView()
        initKeyboard()
        initRTLUI()
        initJsHandler()
        initWebView()
        initUserAgent()
        LogUtils.d(TAG, "init end")
    }

    /**
     * setCommonHeader runs after the handler exists because it reads the bridge headers. The
     * interface is registered under the handler's own namespace before any page loads, so the
     * first page already sees it.
     */
    private fun initJsHandler() {
        LogUtils.d(TAG, "before js handler")
        jsHandler = JavaScriptHandlerImpl(this, webView!!, getAppName(), this)
        setCommonHeader()
        webView?.addJavascriptInterface(jsHandler, jsHandler.getJSNameSpace())
        LogUtils.d(TAG, "after js handler")
    }

    /**
     * Forwards each keyboard show or hide to the page, together with the keyboard height.
     */
    private fun initKeyboard() {
        keyboardUtils = KeyboardUtils(this)
        keyboardUtils?.addOnSoftKeyBoardVisibleListener(object : KeyboardUtils.KeyboardListener {
            override fun onKeyboardVisible(visible: Boolean, height: Int) {
                jsHandler.onKeyboardVisible(visible, height)
            }
        })
    }

    /**
     * The user agent is built from the WebView's default string plus the bridge token, via
     * generateWebUA.
     */
    private fun initUserAgent() {
        val wvs: WebSettings = webView!!.settings
        wvs.userAgentString = generateWebUA(this, wvs.userAgentString, jsHandler.getJSBridgeInUserAgent())
    }

    private fun initView() {
        layoutRootView = findViewById(R.id.rl_root_content_view)
        layoutWebViewContainer = findViewById(R.id.layout_webview_container)
        // The WebView is created in code and added to the container at full width and height
        // instead of being inflated from the layout.
        webView = WebView(this)
        layoutWebViewContainer?.addView(
            webView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        progress = findViewById(R.id.pb_web_content_load_progress)

        layoutErrorView = findViewById(R.id.rl_load_error)
        // At start the error view and home button are GONE, and back is INVISIBLE, so it keeps its
        // space; page callbacks show them later.
        layoutErrorView?.visibility = View.GONE
        btnReload = findViewById(R.id.bt_reload)
        btnReload?.text = GPCI18NHelper.getString("ops_a_reload")
        btnReload?.setOnClickListener(this)
        tvReloadTip = findViewById(R.id.tv_load_error_tip)
        tvReloadTip?.text = GPCI18NHelper.getString("ops_a_load_failed")
        ivClose = findViewById(R.id.iv_close)
        ivClose?.setOnClickListener(this)
        ivBack = findViewById(R.id.iv_back_content)
        ivBack?.setOnClickListener(this)
        ivBack?.visibility = View.INVISIBLE
        ivHomePage = findViewById(R.id.iv_homepage)
        ivHomePage?.setOnClickListener(this)
        ivHomePage?.visibility = View.GONE
        tvTitle = findViewById(R.id.tv_title)

        // A resource id of 0, or no wrapper at all, means no custom icon, and the layout's image
        // stays.
        val backButtonResourceId: Int = wrapper?.backBtnResourceId ?: 0
        if (backButtonResourceId != 0) {
            ivBack?.setImageResource(backButtonResourceId)
        }

        val closeButtonResourceId: Int = wrapper?.closeBtnResourceId ?: 0
        if (closeButtonResourceId != 0) {
            ivClose?.setImageResource(closeButtonResourceId)
        }

        layoutHeaderView = findViewById(R.id.rl_header)
        layoutHeaderView?.setOnClickListener { scrollToTop() }
        // The default header color is replaced by the wrapper's color when that is non-empty.
        // Color.parseColor throws IllegalArgumentException for a malformed value, and nothing here
        // catches it, so onCreate would end with that exception.
        var backgroundColor = "#333333"
        val customBackgroundColor = wrapper?.headerBarBackgroundColor
        if (!TextUtils.isEmpty(customBackgroundColor)) {
            backgroundColor = customBackgroundColor.toString()
        }
        layoutHeaderView?.setBackgroundColor(Color.parseColor(backgroundColor))

        // The status bar strip gets the same color as the header, so the two read as one bar.
        layoutStatusBar = findViewById(R.id.view_status_bar)
        layoutStatusBar?.setBackgroundColor(Color.parseColor(backgroundColor))

        ivBack?.setBackground(ContextCompat.getDrawable(this, R.drawable.ops_a_bg_ripple_gray_radius_100))
        ivClose?.setBackground(ContextCompat.getDrawable(this, R.drawable.ops_a_bg_ripple_gray_radius_100))
        // The first layer of the reload ripple is cast to GradientDrawable and filled with the
        // header color, so the reload button matches the bar.
        val reloadBtnRipple = ContextCompat.getDrawable(this, R.drawable.ops_a_bg_ripple_gray) as RippleDrawable?
        if (reloadBtnRipple!!.numberOfLayers > 0) {
            val drawable = (reloadBtnRipple.getDrawable(0) as GradientDrawable)
            drawable.setColor(ColorStateList.valueOf(Color.parseColor(backgroundColor)))
        }
        btnReload?.setBackground(reloadBtnRipple)
        // Sizes the status bar strip to the top system bar inset, and pads the root's bottom by
        // the keyboard height while the keyboard shows, else by the navigation bar. For example,
        // with a 48px bar and an 800px keyboard, the padding is 800 while typing and 48
        // afterwards. Layout is requested only when the padding changes. Exceptions are logged,
        // and the insets are returned as received.
        layoutRootView?.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                try {
                    var statusBarHeight = 0
                    var navigationBarHeight = 0
                    // API 30 and later read typed system bar and IME insets. Older versions use
                    // the deprecated system window insets.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val typeSystemBars = android.view.WindowInsets.Type.systemBars()
                        val systemBarsInsets = insets.getInsets(typeSystemBars)
                        statusBarHeight = systemBarsInsets.top
                        val isImeVisible = insets.isVisible(WindowInsets.Type.ime())
                        navigationBarHeight = if (isImeVisible) {
                            insets.getInsets(WindowInsets.Type.ime()).bottom
                        } else {
                            systemBarsInsets.bottom
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        statusBarHeight = insets.systemWindowInsetTop
                        @Suppress("DEPRECATION")
                        navigationBarHeight = insets.systemWindowInsetBottom
                    }
                    if (layoutStatusBar != null) {
                        val params: ViewGroup.LayoutParams? = layoutStatusBar!!.getLayoutParams()
                        if (params != null) {
                            params.height = statusBarHeight
                        }
                        layoutStatusBar?.setLayoutParams(params)
                    }
                    if (v.paddingBottom != navigationBarHeight) {
                        v.setPadding(
                            v.paddingLeft, v.paddingTop,
                            v.paddingRight, navigationBarHeight
                        )
                        v.requestLayout()
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "setOnApplyWindowInsetsListener inner error", e)
                }
                return insets
            }
        })
    }

    /**
     * JavaScript and DOM storage are on for bridge pages. File scheme access is on, but file URLs
     * may not read other files or other origins. Mixed content uses compatibility mode. Passwords
     * and form data are not saved.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val wvs: WebSettings = webView!!.settings
        wvs.javaScriptEnabled = true
        wvs.allowFileAccess = true
        wvs.allowFileAccessFromFileURLs = false
        wvs.allowUniversalAccessFromFileURLs = false
        wvs.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        wvs.savePassword = false
        wvs.domStorageEnabled = true
        wvs.saveFormData = false
        wvs.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView?.webViewClient = object : WebViewClientRecordException() {

            // In debug builds, a navigation without a non-empty "debug" query parameter is
            // cancelled and reloaded with debug=1 appended, so "page?a=1" becomes
            // "page?a=1&debug=1". The reloaded URL then carries the parameter and passes to super
            // on its second pass, which stops the loop. Outside debug builds, super decides.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT)
                LogUtils.d(TAG, "shouldOverrideUrlLoading url:$url")
                if (OperationsSDKApplication.isDebug()) {
                    val hitBuilder = Uri.parse(url).buildUpon()
                    val debugTag = "debug"
                    val debugQueryParam = hitBuilder.build().getQueryParameter(debugTag)
                    if (!TextUtils.isEmpty(debugQueryParam)) {
                        return super.shouldOverrideUrlLoading(view, url)
                    }
                    hitBuilder.appendQueryParameter(debugTag, "1")
                    val newUrl = hitBuilder.build().toString()
                    LogUtils.d(TAG, "shouldOverrideUrlLoading debug url:$newUrl")
                    view?.loadUrl(newUrl)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Runs after super has recorded the new entry. Clearing at this point leaves the
            // just-loaded page as the only history entry; the flag is reset first, so this happens
            // once.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (needClearHistory) {
                    LogUtils.i(TAG, "doUpdateVisitedHistory clearHistory")
                    needClearHistory = false
                    webView?.clearHistory()
                }
            }

            // Records the URL and asks the handler to check the page's bridge meta. If the
            // subclass names a session, it saves the page's cookies under that name. It then calls
            // the subclass hook and settles state and the back button: the button is hidden when
            // the WebView has no history and always hidden on error.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LogUtils.i(TAG, "onPageFinished url:$url")
                currentURL = url.toString()
                jsHandler.checkGPCBridgeMeta()
                if (getSessionName().isNotEmpty()) {
                    val cookieStr = CookieManager.getInstance().getCookie(url)
                    if (cookieStr != null) {
                        applicationContext.saveCookie(getSessionName(), cookieStr)
                    }
                }

                this@BaseWebActivity.onPageFinished(url)

                // Only LOADING becomes SUCCESS. An ERROR set earlier by onReceivedError stays, so
                // a failed main frame keeps the error view even though onPageFinished still fires.
                if (webLoadState == WebState.LOADING) {
                    updateWebViewState(WebState.SUCCESS)
                }
                if (webLoadState == WebState.SUCCESS) {
                    val canGoBack = view != null && view.canGoBack()
                    setNavBarBackButton(!canGoBack)
                }
                if (webLoadState == WebState.ERROR) {
                    setNavBarBackButton(true)
                }
            }

            // Only main-frame failures switch to the error view; failed images, scripts and other
            // subresources are just logged.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                LogUtils.e(TAG, "onReceivedError:${error.errorCode};${error.description}")
                if (request.isForMainFrame) {
                    updateWebViewState(WebState.ERROR)
                }
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {

            // A still-pending earlier callback is answered with null first, closing that request
            // as cancelled. If that answer throws, or the chooser intent cannot start, the field
            // is cleared and false is returned. Returning true promises the callback will be
            // answered later in onActivityResult.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                LogUtils.d(TAG, "onShowFileChooser")
                try {
                    if (chooseFileCallbackV2 != null) {
                        chooseFileCallbackV2!!.onReceiveValue(null)
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "onShowFileChooser Exception", e)
                    chooseFileCallbackV2 = null
                    return false
                }
                chooseFileCallbackV2 = filePathCallback
                val intent = fileChooserParams.createIntent()
                try {
                    startActivityForResult(intent, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "onShowFileChooser Exception", e)
                    chooseFileCallbackV2 = null
                    return false
                }
                return true
            }

            // The one- and two-argument forms fill missing arguments with empty strings and end in
            // the three-argument form.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                openFileChooser(uploadMsg, "")
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                openFileChooser(uploadMsg, acceptType, "")
            }

            @SuppressLint("SoonBlockedPrivateApi")
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                chooseFileCallbackV1 = uploadMsg
                val chooserIntent = Intent(Intent.ACTION_GET_CONTENT)
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
                // The accept type is used as the MIME type as given; a null or empty value allows
                // any type.
                if (acceptType != null && !acceptType.isEmpty()) {
                    chooserIntent.setType(acceptType)
                } else {
                    chooserIntent.setType("*/*")
                }
                try {
                    startActivityForResult(chooserIntent, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "openFileChooser Exception", e)
                    chooseFileCallbackV1 = null
                }
            }

            // Page console output goes to the debug log, then default handling runs.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                LogUtils.d(TAG, "console msg:" + consoleMessage?.message())
                return super.onConsoleMessage(consoleMessage)
            }

            // While in SUCCESS, a later navigation shows the bar again at progress 50 or less and
            // hides it at 90 or more; values from 51 to 89 leave it as it is. For example, 10
            // shows it, 60 changes nothing, and 95 hides it. At 90 or more the back button is
            // synced the same way as in onPageFinished.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (webLoadState == WebState.SUCCESS
                    && newProgress <= 50
                ) {
                    progress?.visibility = View.VISIBLE
                }
                if (webLoadState == WebState.SUCCESS
                    && newProgress >= 90
                ) {
                    progress?.visibility = View.GONE
                }

                progress?.progress = newProgress
                if (webLoadState == WebState.SUCCESS && newProgress >= 90) {
                    LogUtils.d(TAG, "onProgressChanged: newProgress >= 70")
                    val canGoBack = view.canGoBack()
                    setNavBarBackButton(!canGoBack)
                }
                if (webLoadState == WebState.ERROR && newProgress >= 90) {
                    LogUtils.d(TAG, "onProgressChanged: newProgress >= 70")
                    setNavBarBackButton(true)
                }
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    /**
     * beforeInit runs after parseIntent but before any view exists. afterInit runs after init and
     * before the first load, so a subclass can still adjust headers or URLs.
     */
    open fun beforeInit() {}

    open fun afterInit() {}

    /**
     * Keeps the unprocessed URL and merges the given headers; the default empty map adds nothing.
     * It then loads the processed URL with every common header. When load passes commonHeaders
     * into itself, putAll leaves the entries as they were.
     */
    fun loadUrl(url: String, headers: HashMap<String, String> = HashMap()) {
        originalURL = url
        commonHeaders.putAll(headers)
        updateWebViewState(WebState.LOADING)
        webView?.loadUrl(getProcessingURL(url), commonHeaders)
    }

    /**
     * Starts again from originalURL instead of calling WebView.reload, so the bridge query and
     * headers are applied afresh.
     */
    open fun load() {
        loadUrl(originalURL, commonHeaders)
    }

    /**
     * Used by the reload button. From ERROR, loadUrl's switch to LOADING shows the loading view.
     */
    open fun reLoad() {
        load()
    }

    /**
     * Headers sent with every page load; subclasses add their own after these.
     */
    open fun setCommonHeader() {
        commonHeaders.putAll(jsHandler.getJSBridgeInHeaders())
    }

    /**
     * Whether back goes through the page's own history (gpc_jsbridge_v1 pages).
     */
    open fun canGoBack(): Boolean {
        return true
    }

    /**
     * Cookie session of the panel; when set, the page's cookies are kept under it.
     */
    open fun getSessionName(): String {
        return ""
    }

    /**
     * Module of a panel started with the legacy extras; it names the panel in its close events.
     */
    open fun getModuleName(): String {
        return ""
    }

    /**
     * Hook for panels that show repayment pages in a dialog.
     */
    open fun openRepaymentDialog(url: String) {
    }

    /**
     * Loads homeURL with the bridge query and common headers, passing through the loading view.
     */
    open fun homepage() {
        updateWebViewState(WebState.LOADING)
        webView?.loadUrl(getProcessingURL(homeURL), commonHeaders)
    }

    /**
     * Runs inside closeView just before finish. It clears the upload manager, tells the page it is
     * disappearing, and posts a pre-close event carrying the app name.
     */
    open fun onPreClose() {
        UploadFileManager.sharedInstance().clear()
        jsHandler.disappear()
        EventHub.postEvent("ACTION_MODULE_PRE_CLOSE", getAppName())
    }

    /**
     * Reads the data wrapper; a panel started with the legacy extras (BACK_BTN_ICON, EXIT_BTN_ICON,
     * HEADER_BACKGROUND_COLOR, KEY_PAYLOAD) gets one built from them, named by getModuleName.
     */
    @Suppress("UNCHECKED_CAST")
    open fun parseIntent(openView: Boolean, intent: Intent?) {
        // API 33 and later use the typed getParcelableExtra; older versions use the untyped form.
        // The legacy fallback applies only when KEY_PAYLOAD is present. Its payload is cast with
        // as?, so a value that is not a Map gives a null payload rather than an exception.
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                wrapper = intent.getParcelableExtra(KEY_DATA_WRAPPER, CommonWebDataWrapper::class.java)
            } else {
                wrapper = intent.getParcelableExtra(KEY_DATA_WRAPPER)
            }
            if (wrapper == null && intent.hasExtra("KEY_PAYLOAD")) {
                wrapper = CommonWebDataWrapper().apply {
                    appName = getModuleName()
                    url = ""
                    homeUrl = ""
                    backBtnResourceId = intent.getIntExtra("BACK_BTN_ICON", 0)
                    closeBtnResourceId = intent.getIntExtra("EXIT_BTN_ICON", 0)
                    headerBarBackgroundColor = intent.getStringExtra("HEADER_BACKGROUND_COLOR")
                    payload = intent.getSerializableExtra("KEY_PAYLOAD") as? Map<String, String>
                }
            }
            // finish only schedules closing, so onCreate still goes on through beforeInit, init
            // and load with wrapper null and originalURL empty.
            if (wrapper == null) {
                LogUtils.e(TAG, "CommonWebViewDataWrapper is null")
                finish()
                return
            }
            LogUtils.d(TAG, "CommonWebViewDataWrapper: $wrapper")
            // Kotlin's toString on a null value gives the text "null", so a wrapper without a URL
            // yields the URL "null".
            originalURL = wrapper!!.url.toString()
            homeURL = wrapper!!.homeUrl.toString()
            if (wrapper!!.headers != null) {
                commonHeaders.putAll(wrapper!!.headers!!)
            }
        } else {
            LogUtils.e(TAG, "Intent is null")
            finish()
        }
    }

    open fun onPageFinished(url: String?) {}

    /**
     * A null wrapper or a null appName gives the text "null". The result is matched against event
     * messages and sent in posted events.
     */
    fun getAppName(): String {
        return wrapper?.appName.toString()
    }

    /**
     * The layout direction is set on the decor view before the content is set. Edge-to-edge lets
     * the insets listener size the status bar strip. parseIntent runs before init because initView
     * reads the wrapper's icons and colors. load comes last, once the handler and user agent
     * exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "onCreate")
        setDecorViewRTL()
        setContentView(R.layout.ops_a_activity_web)
        InsetsHelper.enableEdgeToEdge(window)
        ImageLoaderHelper.initImageLoader(this)
        registerEventHub()
        parseIntent(true, intent)
        beforeInit()
        init()
        afterInit()
        load()
    }

    /**
     * Must match unregisterEventHub, which onDestroy calls, for both event names.
     */
    private fun registerEventHub() {
        EventHub.register("ACTION_WEB_APP_NOTIFICATION", this)
        EventHub.register("ACTION_PANEL_CLOSE", this)
    }

    /**
     * Back is always consumed here, so the base class never runs its own back handling.
     */
    override fun handleOnBackPressed(): Boolean {
        goBackClick()
        return true
    }

    /**
     * A result other than RESULT_OK gives null, which WebView treats as cancelled. Several picks
     * arrive as clipData and are returned one URI per item, so three images give an array of
     * three. Otherwise the single dataString is used, and with neither the result is null.
     */
    private fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? {
        if (resultCode != RESULT_OK) {
            LogUtils.e(TAG, "parseResult resultCode is not RESULT_OK")
            return null
        }
        var results: Array<Uri>? = null
        if (data != null) {
            val clipData = data.clipData
            val dataString = data.dataString
            if (clipData != null) {
                results = Array(clipData.itemCount) { j ->
                    clipData.getItemAt(j).uri
                }
            } else if (dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }
        }
        return results
    }

    /**
     * Every result goes to jsHandler first, whatever its code. Each chooser callback is cleared
     * after its answer, so the next request starts clean. The early return on a missing callback
     * ends the whole method, which is harmless because the two request codes differ.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d(TAG, "onActivityResult:$requestCode,$resultCode")
        jsHandler.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2) {
            try {
                if (chooseFileCallbackV2 == null) {
                    LogUtils.e(TAG, "chooseFileCallback is null")
                    return
                }
                val results = parseResult(resultCode, data)
                LogUtils.d(TAG, "onActivityResult: uris=" + (results?.size ?: "null"))
                chooseFileCallbackV2!!.onReceiveValue(results)
                chooseFileCallbackV2 = null
            } catch (e: Exception) {
                LogUtils.e(TAG, "chooseFileCallback Exception.", e)
                chooseFileCallbackV2 = null
            }
        }
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1) {
            try {
                if (chooseFileCallbackV1 == null) {
                    LogUtils.e(TAG, "chooseFileCallbackV1 is null")
                    return
                }
                // The V1 callback takes a single Uri, or null when cancelled or when no data came
                // back.
                val result = if (null == data || resultCode != RESULT_OK) null else data.data
                chooseFileCallbackV1!!.onReceiveValue(result)
                chooseFileCallbackV1 = null
            } catch (e: Exception) {
                LogUtils.e(TAG, "chooseFileCallbackV1 Exception.", e)
                chooseFileCallbackV1 = null
            }
        }
    }

    /**
     * Views are told apart by identity comparison with the stored fields.
     */
    override fun onClick(v: View?) {
        if (v === ivClose) {
            if (closeButtonDefaultBehavior) {
                /*
                     * Send response and force default behaviour
                     */
                jsHandler.sendCloseButtonDefaultBehaviourResponser()
                closeButtonDefaultBehavior = false
            } else {
                closeView()
            }
            return
        }
        if (v === ivBack) {
            LogUtils.d(TAG, "v == back")
            goBackClick()
            return
        }
        if (v === ivHomePage) {
            LogUtils.d(TAG, "v == homepage")
            // The home button is hidden before the home page loads.
            setHomePageHidden(true)
            homepage()
            return
        }
        if (v === btnReload) { // 重试按钮
            reLoad()
            return
        }
    }

    /**
     * Each of these three helpers shows exactly one of the error view, the WebView and the
     * progress bar, and hides the other two.
     */
    private fun showErrorView() {
        layoutErrorView?.visibility = View.VISIBLE
        webView?.visibility = View.GONE
        progress?.visibility = View.GONE
    }

    private fun showLoadingView() {
        layoutErrorView?.visibility = View.GONE
        webView?.visibility = View.GONE
        progress?.visibility = View.VISIBLE
    }

    fun showWebView() {
        layoutErrorView?.visibility = View.GONE
        webView?.visibility = View.VISIBLE
        progress?.visibility = View.GONE
    }

    /**
     * A request for the current state is ignored, so repeated LOADING calls do not redraw the
     * views. Only this method changes webLoadState.
     */
    private fun updateWebViewState(state: WebState) {
        if (state == webLoadState) {
            LogUtils.d(TAG, "updateWebViewState: state == webLoadState")
            return
        }
        webLoadState = state
        if (state == WebState.LOADING) {
            showLoadingView()
        } else if (state == WebState.ERROR) {
            showErrorView()
        } else if (state == WebState.SUCCESS) {
            showWebView()
        }
    }

    /**
     * The keyboard listener and events are released, the handler is told, and the WebView is
     * destroyed and set to null, so later webView?.post calls do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i(TAG, "onDestroy")
        keyboardUtils?.removeOnSoftKeyBoardVisibleListener()
        unregisterEventHub()
        jsHandler.onDestroy()
        webView?.destroy()
        webView = null
    }

    private fun unregisterEventHub() {
        EventHub.unRegister("ACTION_WEB_APP_NOTIFICATION", this)
        EventHub.unRegister("ACTION_PANEL_CLOSE", this)
    }

    /**
     * A notification is JSON with m_web_app and web_app_payload keys, and only one naming this
     * panel reaches the page; parse errors are logged. Notification events return true even when
     * meant for another panel, while close events return true only when they name this panel. Both
     * are handled on the UI thread.
     */
    override fun onReceive(eventName: String, msg: String?): Boolean {
        LogUtils.i(TAG, "onReceive Event:$eventName")
        if ("ACTION_WEB_APP_NOTIFICATION".equals(eventName)) {
            runOnUiThread(Runnable {
                try {
                    val obj = JSONObject(msg.toString())
                    val webApp = obj.optString("m_web_app")
                    val payload = obj.optString("web_app_payload")
                    if (webApp.equals(getAppName())) {
                        jsHandler.didReceivedRemoteNotification(payload)
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, e.message)
                }
            })
            return true
        }

        if ("ACTION_PANEL_CLOSE".equals(eventName) && getAppName().equals(msg)) {
            // 这个事件 所有模块都可以收到, 根据关闭的event判断是否要关闭自己
            runOnUiThread { closeView() }
            return true
        }

        return false
    }

    /**
     * No-op defaults for bridge calls the base panel does not handle.
     */
    override fun onQueryProducts() {
    }

    override fun onRepay(repayInfo: String?) {
    }

    /**
     * Bridge calls arrive on a WebView background thread, so the work is moved to the UI thread.
     * It goes back in WebView history, or closes when there is none.
     */
    override fun goBack() {
        runOnUiThread {
            if (null != webView && webView!!.canGoBack()) {
                LogUtils.w(TAG, "canGoBack")
                webView?.goBack()
            } else {
                closeView()
            }
        }
    }

    /**
     * onPreClose always runs before finish, on the UI thread.
     */
    override fun closeView() {
        runOnUiThread {
            onPreClose()
            finish()
        }
    }

    override fun setTitle(title: String?) {
        runOnUiThread { tvTitle?.text = title }
    }

    /**
     * Shows the error view without changing webLoadState. Because updateWebViewState acts only on
     * changes, the view stays until a load or reload moves the state through LOADING.
     */
    override fun showWebErrorPage() {
        webView?.post {
            setNavBarBackButton(true)
            showErrorView()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        jsHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Four names open dedicated SDK panels, and any other name opens the generic web app at the
     * given path. A closeMode of 0 closes this panel afterwards. A null name does nothing at all,
     * the close included.
     */
    override fun openWebApp(webApp: String?, path: String, closeMode: Int) {
        if (webApp != null) {
            if ("ticket" == webApp) {
                OperationsSDK.sharedInstance().ticketService().showPanel(this)
            } else if ("livechat" == webApp) {
                OperationsSDK.sharedInstance().liveChat().showPanel(this)
            } else if ("game_community" == webApp) {
                OperationsSDK.sharedInstance().gameCommunity().showPanel(this, "")
            } else if ("prime" == webApp) {
                OperationsSDK.sharedInstance().primeMembership().showPanel(this)
            } else {
                OperationsSDK.sharedInstance().webApp.openWithPath(this, webApp, path, null, -1)
            }
            if (closeMode == 0) {
                closeView()
            }
        }
    }

    /**
     * Each panel accepts two spellings. An unsupported type is only logged, yet a closeMode of 0
     * still closes this panel.
     */
    override fun turnTo(type: String?, closeMode: Int) {
        if (type != null) {
            if ("ticket".equals(type) || "TSH".equals(type)) {
                OperationsSDK.sharedInstance().ticketService().showPanel(this)
            } else if ("livechat".equals(type) || "LiveChat".equals(type)) {
                OperationsSDK.sharedInstance().liveChat().showPanel(this)
            } else if ("prime".equals(type) || "PrimeMembership".equals(type)) {
                OperationsSDK.sharedInstance().primeMembership().showPanel(this)
            } else if ("game_community".equals(type) || "GAME_COMMUNITY".equals(type)) {
                OperationsSDK.sharedInstance().gameCommunity().showPanel(this, "")
            } else {
                LogUtils.e(TAG, "turnTo: type is not supported")
            }
            if (closeMode == 0) {
                closeView()
            }
        }
    }

    /**
     * A null or empty mediaType opens the image picker; any other value opens the media picker
     * with that type. A null maxSize is passed as 0.
     */
    override fun pickupMedia(
        requestId: Int,
        identifier: String,
        uploadToken: String,
        maxSize: Long?,
        mediaType: String?
    ) {
        if (TextUtils.isEmpty(mediaType)) {
            jsHandler.openImagePicker(requestId, identifier, uploadToken, maxSize ?: 0L)
        } else {
            jsHandler.openMediaPicker(
                requestId,
                identifier,
                mediaType.toString(),
                uploadToken,
                maxSize ?: 0L
            )
        }
    }

    /**
     * Hiding makes the close button INVISIBLE and unclickable, so it keeps its space, unlike the
     * back button, which becomes GONE.
     */
    override fun setNavBarCloseButton(hidden: Boolean) {
        runOnUiThread {
            if (hidden) {
                ivClose?.visibility = View.INVISIBLE
                ivClose?.isClickable = false
            } else {
                ivClose?.visibility = View.VISIBLE
                ivClose?.isClickable = true
            }
        }
    }

    override fun setNavBarBackButton(hidden: Boolean) {
        runOnUiThread {
            if (hidden) {
                ivBack?.visibility = View.GONE
            } else {
                ivBack?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * If the color fails to parse, the error is logged and all tints stay unchanged.
     */
    override fun setNavBarButtonColor(color: String) {
        runOnUiThread {
            try {
                val buttonColor = ColorStateList.valueOf(Color.parseColor(color))
                ivBack?.imageTintList = buttonColor
                ivClose?.imageTintList = buttonColor
                ivHomePage?.imageTintList = buttonColor
            } catch (e: Exception) {
                LogUtils.e(TAG, "setNavBarButtonColor", e)
            }
        }
    }

    override fun setNavBarButtonStyle(style: String?) {
        if (NAVBAR_BUTTON_STYLE_BLACK == style) {
            ivBack?.imageTintList = ColorStateList.valueOf(Color.parseColor("#333333"))
            ivClose?.imageTintList = ColorStateList.valueOf(Color.parseColor("#333333"))
            ivHomePage?.imageTintList = ColorStateList.valueOf(Color.parseColor("#333333"))
        } else {
            ivBack?.imageTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
            ivClose?.imageTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
            ivHomePage?.imageTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
        }
    }

    override fun setNavBarVisible(visible: Boolean) {
        runOnUiThread {
            if (visible) {
                layoutHeaderView?.visibility = View.VISIBLE
            } else {
                layoutHeaderView?.visibility = View.GONE
            }
        }
    }

    /**
     * The header is parsed first, so a bad color throws before either view changes.
     */
    override fun setNavBarBackground(colorHex: String?) {
        runOnUiThread {
            try {
                layoutHeaderView?.setBackgroundColor(Color.parseColor(colorHex))
                layoutStatusBar?.setBackgroundColor(Color.parseColor(colorHex))
            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
            }
        }
    }

    /**
     * Builds new ripple backgrounds from the same resource initView uses, recolors them and
     * assigns them. A parse failure is logged and the old backgrounds stay.
     */
    override fun setRippleColor(colorHex: String?) {
        runOnUiThread {
            try {
                val backBackground = ContextCompat.getDrawable(this, R.drawable.ops_a_bg_ripple_gray_radius_100)
                (backBackground as RippleDrawable?)!!.setColor(
                    ColorStateList.valueOf(
                        Color.parseColor(colorHex)
                    )
                )
                val closeBackground = ContextCompat.getDrawable(this, R.drawable.ops_a_bg_ripple_gray_radius_100)
                (closeBackground as RippleDrawable?)!!.setColor(
                    ColorStateList.valueOf(
                        Color.parseColor(colorHex)
                    )
                )
                ivBack?.background = backBackground
                ivClose?.background = closeBackground
            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
            }
        }
    }

    override fun setTitleColor(colorHex: String?) {
        runOnUiThread {
            try {
                tvTitle?.setTextColor(Color.parseColor(colorHex))
            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
            }
        }
    }

    override fun setHomePageHidden(isHidden: Boolean) {
        runOnUiThread {
            if (isHidden) {
                ivHomePage?.visibility = View.GONE
            } else {
                ivHomePage?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only stores the flag, which the next close tap in onClick consumes.
     */
    override fun setCloseButtonDefaultBehaviour(isDefault: Boolean) {
        closeButtonDefaultBehavior = isDefault
    }

    /**
     * Tapping the header asks the page to scroll to the top.
     */
    fun scrollToTop() {
        LogUtils.d(TAG, "scrollToTop")
        jsHandler.scrollToTop()
    }

    /**
     * Posts JSON with webAppId and count; for example, a count of 3 sends {"webAppId":<app
     * name>,"count":3}.
     */
    override fun updateUnreadCount(count: Int) {
        runOnUiThread {
            try {
                val obj = JSONObject()
                obj.put("webAppId", getAppName())
                obj.put("count", count)
                EventHub.postEvent("ACTION_MODULE_NOTICE_COUNT_UPDATE", obj.toString())
            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
            }
        }
    }

    /**
     * Posted to the WebView's queue, so it runs on the UI thread after pending work.
     */
    override fun clearHistory() {
        webView?.post { webView?.clearHistory() }
    }

    /**
     * The back arrow is mirrored only when the current locale equals the ARB locale.
     */
    private fun initRTLUI() {
        if (GPCI18NHelper.getCurrentI18NItem().locale.equals(GPCI18NItem.ARB.locale)) {
            ivBack?.scaleX = -1f
        } else {
            ivBack?.scaleX = 1f
        }
    }

    /**
     * Applies the same ARB check to the whole window's layout direction.
     */
    private fun setDecorViewRTL() {
        if (GPCI18NHelper.getCurrentI18NItem().locale.equals(GPCI18NItem.ARB.locale)) {
            window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    /**
     * Wraps the context with the current i18n locale so resources resolve in that language. On any
     * failure it falls back to the plain context.
     */
    override fun attachBaseContext(newBase: Context?) {
        try {
            super.attachBaseContext(LanguageUtils.attachLanguages(newBase, Locale(GPCI18NHelper.getCurrentI18NItem().locale)))
        } catch (e: Exception) {
            LogUtils.e(TAG, e.message)
            super.attachBaseContext(newBase)
        }
    }
}
