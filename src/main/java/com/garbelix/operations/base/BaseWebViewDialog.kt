/*
 * A full-screen dialog that hosts a WebView under a native header (back, close and homepage
 * buttons, title, progress bar, error view) and carries out UI requests from a JavaScript bridge
 * handler. onCreate sets the layout direction, content view, notch and fullscreen handling, and
 * top bar height, then calls init. init wires views, the keyboard listener, WebView settings and
 * clients, the bridge handler and the user agent, then applies the theme. After that, onCreate
 * merges the bridge headers, calls the subclass load() and registers two EventHub events. Bridge
 * callbacks are moved to the UI thread through host.runOnUiThread or webView.post, so
 * setHostActivity must be called before the dialog is created, because initJsHandler dereferences
 * host with !!. onDestroy unregisters the events and drops the handler and the WebView.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garbelix.sdk.i18n.GPCI18NHelper
import com.garbelix.sdk.i18n.GPCI18NItem
import com.garbelix.operations.OperationsSDK
import org.json.JSONObject
import com.garbelix.operations.OperationsSDKApplication
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.AndroidBug5497Workaround
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.saveCookie
import com.garbelix.operations.utils.EventHub
import com.garbelix.util.KeyboardUtils
import com.garbelix.util.LogUtils
import com.syvitia.tsh.utils.NotchScreenUtils
import com.garbelix.operations.utils.generateByWebUA
import com.garbelix.operations.web.bridge.GPCJavaScriptUIBehaviour
import com.garbelix.photoselector.base.BaseDialog
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.tsh.base.TSHybridDialogSingleton

/**
 * Subclasses supply homepage(), getModuleName(), load() and reLoad(); everything else here is
 * shared header, navigation and bridge plumbing.
 */
abstract class BaseWebViewDialog : BaseDialog, View.OnClickListener,
    GPCJavaScriptUIBehaviour, EventHub.OnEventListener {

    /**
     * Without an explicit theme the dialog uses R.style.FullScreen.
     */
    constructor(context: Context) : super(context, R.style.FullScreen)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener)

    /**
     * One-shot flag set by the homepage and reload taps and consumed in doUpdateVisitedHistory, so
     * the next page to enter history becomes its only entry and back cannot return to the pages
     * before it.
     */
    open var needClearHistory = false
    /**
     * When null, every runOnUiThread-based bridge callback silently does nothing, and onCreate
     * fails in initJsHandler.
     */
    var host:Activity? = null

    var webView: WebView? = null
    var progress: ProgressBar? = null
    var errorView: RelativeLayout? = null
    var reloadOp: Button? = null
    var close: View? = null
    var back: View? = null
    open var homepage: View? = null
    var loadingView: View? = null
    var titleView: TextView? = null
    var tvLoadErrorTip : TextView? = null

    /**
     * Overwritten on each onPageFinished with the URL reported by the WebView.
     */
    var currentURL: String? = null

    var jsHandler: JavaScriptHandlerImpl? = null

    /**
     * When true, the next tap on close is reported to the page instead of closing the dialog, and
     * the flag is reset, so each request covers one tap only.
     */
    open var closeButtonDefaultBehavior = false

    /**
     * Filled only by setCommonHeader, which onCreate runs after init and before load().
     */
    val commonHeaders = HashMap<String, String>()

    /**
     * Read only once, in initializeViewsTheme, so setConfig must run before onCreate to have any
     * effect.
     */
    private var config: Config? = null

    var keyboardUtils: KeyboardUtils? = null

    fun setHostActivity(hostActivity: Activity) {
        host = hostActivity
    }

    /**
     * Needs both host and webView non-null and runs after initWebView; the interface is added only
     * on SDK_INT above 17, under the namespace the handler itself reports.
     */
    private fun initJsHandler() {
        jsHandler = JavaScriptHandlerImpl(
            host!!,
            webView!!,
            this,
            RunningTimeConfiguration.getInstance().isIntentModel
        )

        if (Build.VERSION.SDK_INT > 17) {
            webView?.addJavascriptInterface(
                jsHandler!!,
                jsHandler!!.getJSNameSpace()
            )
        }
    }

    /**
     * jsHandler is still null when this listener is built, but the callback reads the field at
     * call time, so events that arrive after initJsHandler reach the handler.
     */
    private fun initKeyboard() {

        keyboardUtils = KeyboardUtils(host).apply {
            addOnSoftKeyBoardVisibleListener(object : KeyboardUtils.KeyboardListener {
                override fun onKeyboardVisible(
                    mIsKeyBoardVisible: Boolean,
                    keyboardHeight: Int
                ) {
                    jsHandler?.onKeyboardVisible(mIsKeyBoardVisible, keyboardHeight)
                }
            })
        }

    }

    /**
     * Mirrors the back arrow horizontally when the current locale equals the ARB item's locale,
     * and restores it otherwise.
     */
    private fun initRTLUI() {
        if (Build.VERSION.SDK_INT >= 17) {

            if (GPCI18NHelper.getCurrentI18NItem().locale.equals(GPCI18NItem.ARB.locale)) {
                back?.scaleX = -1f
            } else {
                back?.scaleX = 1f
            }

        }
    }

    /**
     * Runs after initJsHandler because it needs the handler's bridge string. The userAgentString
     * it reads has already been passed through generateByWebUA in initWebView, so the two rewrites
     * stack.
     */
    private fun initUserAgent() {

        webView!!.let {

            val setting = it.settings

            val jsBridgeInUserAgent = jsHandler?.getJSBridgeInUserAgent()

            if (jsBridgeInUserAgent.isNullOrEmpty()) {
                setting.userAgentString =
                    generateByWebUA(host, setting.userAgentString)
            } else {
                setting.userAgentString =
                    generateByWebUA(host, setting.userAgentString, jsBridgeInUserAgent!!)
            }

        }

    }

    /**
     * Returns early when the layout has no WebView. Otherwise it enables JavaScript and DOM
     * storage, allows mixed content in compatibility mode on API 21+, and turns off password and
     * form saving.
     */
    private fun initWebView() {

        if (webView == null) {
            return
        }

        val webSettings = webView?.getSettings()

        webSettings?.javaScriptEnabled = true

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webSettings?.savePassword = false
        webSettings?.domStorageEnabled = true

        webSettings?.saveFormData = false

        webSettings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        webSettings?.let {
            it.userAgentString = generateByWebUA(context, it.userAgentString)
        }

        webView?.webViewClient = object : WebViewClient() {

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                // Clearing here, rather than at the tap, lets the new page be recorded first, so
                // it survives as the history root.
                super.doUpdateVisitedHistory(view, url, isReload)
                if(needClearHistory){
                    LogUtils.i(TAG, "doUpdateVisitedHistory clearHistory")
                    needClearHistory = false
                    webView?.clearHistory()
                }
            }

            // When a page finishes, this records its URL, asks the handler to check the bridge
            // meta, stores the URL's cookies under TSH_SESSION in the application context, and
            // then updates the back button.
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)

                LogUtils.i(TAG, "onPageFinished url:" + url)
                currentURL = url

                jsHandler?.checkGPCBridgeMeta()

                LogUtils.i(TAG, "MODEL:" + Build.MODEL);
                LogUtils.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER);

                val cookieStr = CookieManager.getInstance().getCookie(url)

                if (cookieStr != null) {
                    this@BaseWebViewDialog.context.applicationContext.saveCookie(TSH_SESSION, cookieStr)
                    LogUtils.i(TAG, "cookie saved");
                } else {
                    LogUtils.w(TAG, "cookie is null,please check it.");
                }

                // show the nav back button only when the page can go back
                webView?.let {
                    // With history, the back button becomes visible and tappable. Without it,
                    // setNavBarBackButton(true) hides it and the listener is removed, so a tap on
                    // its space does nothing.
                    if (it.canGoBack()) {
                        LogUtils.i(TAG, "it.canGoBack()");
                        setNavBarBackButton(false)
                        back?.setOnClickListener(this@BaseWebViewDialog)
                    } else {
                        LogUtils.i(TAG, "!it.canGoBack()");
                        setNavBarBackButton(true)
                        back?.setOnClickListener(null)
                    }
                }
            }

            override fun onReceivedError(
                webView: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(webView, request, error)
                // On API 21+ only a main-frame failure swaps the page for about:blank and shows
                // the error view; failed sub-resources leave the page alone. Older APIs cannot
                // tell the two apart, so any error does.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (request.isForMainFrame) {
                        webView.loadUrl("about:blank")
                        showErrorView()
                    }
                } else {
                    webView.loadUrl("about:blank")
                    showErrorView()
                }
            }

            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                LogUtils.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT)
                LogUtils.d(TAG, "shouldOverrideUrlLoading url:" + url)

                // In debug builds a URL without a debug value is rewritten and loaded instead,
                // e.g. page?a=1 becomes page?a=1&debug=1 and true is returned. That reload carries
                // debug=1, so on its next pass it falls through to super.
                if (OperationsSDKApplication.isDebug()) {

                    val uri = Uri.parse(url)

                    // in debug builds every page is reloaded with debug=1 appended
                    val debugValue = uri.getQueryParameter("debug")
                    if (debugValue.isNullOrEmpty()) {

                        val builder = uri.buildUpon()
                        builder.appendQueryParameter("debug", "1")

                        val debugUrl = builder.build().toString()
                        LogUtils.d(TAG, "shouldOverrideUrlLoading debug url:" + debugUrl)

                        webView?.loadUrl(debugUrl)
                        return true
                    }

                    return super.shouldOverrideUrlLoading(webView, url)
                } else {
                    return super.shouldOverrideUrlLoading(webView, url)
                }
            }
        }

        webView?.setWebChromeClient(object : WebChromeClient() {


            // At 100 the bar is hidden; any lower value makes it visible again and sets it, so
            // each new load shows the bar again.
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                if (newProgress == 100) {
                    progress?.visibility = View.GONE
                } else {
                    if (progress?.visibility == View.GONE) {
                        progress?.visibility = View.VISIBLE
                    }
                    progress?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

        })
    }

    /**
     * Sets the direction for the whole window; onCreate calls it before setContentView, so the
     * inflated views inherit it.
     */
    private fun setDecorViewRTL() {

        if (Build.VERSION.SDK_INT >= 17) {

            if (GPCI18NHelper.getCurrentI18NItem().locale.equals(GPCI18NItem.ARB.locale)) {
                window?.decorView?.layoutDirection =
                    View.LAYOUT_DIRECTION_RTL
            } else {
                window?.decorView?.layoutDirection =
                    View.LAYOUT_DIRECTION_LTR
            }

        }

    }

    /**
     * Posted through the WebView so the clear runs on the UI thread whichever thread the bridge
     * calls from.
     */
    override fun clearHistory() {
        webView?.post(Runnable {
            webView?.clearHistory()
        })
    }

    /**
     * onPreClose always runs before dismiss on the host's UI thread; with no host the dialog stays
     * open.
     */
    override fun closeView() {

        host?.runOnUiThread(Runnable{
            onPreClose()
            dismiss()
        })

    }

    /**
     * Chooses how back navigates: true sends it to the page through goBackByJS, false uses the
     * WebView's own history.
     */
    open fun canGoBack(): Boolean {
        return true
    }

    /**
     * Returns the notch height only on a notched screen in portrait; every other case gives 0, so
     * the top spacer collapses.
     */
    open fun getTopHeight(): Int {
        var topHeight = 0

        host?.let {

            if (NotchScreenUtils.isNotchScreen(it)) {
                if(it.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                    topHeight = NotchScreenUtils.getNotchScreeHeigth(it)
                }
            }

        }

        return topHeight
    }

    /**
     * A bridge request to go back closes the dialog rather than navigating in the page.
     */
    override fun goBack() {
        closeView()
    }

    open fun goBackByJS() {
        LogUtils.d(BaseWebActivity.TAG, "goBackByJS")
        jsHandler?.goBack()
    }

    /**
     * Order: with WebView history and canGoBack() true, the page handles back. With history only,
     * the WebView steps back. Otherwise the dialog closes. The second branch is reached only when
     * a subclass returns false from canGoBack(). It always reports the press as handled.
     */
    override fun handleOnBackPressed(): Boolean {

        webView?.let {

            if(it.canGoBack() && canGoBack()){
                goBackByJS()
                return true
            }

        }

        webView?.let {
            if(it.canGoBack()){
                webView?.goBack()
                return true
            }
        }

        closeView()
        return true
    }

    abstract fun homepage()

    /**
     * Names the panel in its close events, e.g. "TSH".
     */
    abstract fun getModuleName(): String?

    open fun init() {

        // Every lookup may return null if the layout lacks the view, which is why the fields are
        // used with ?. below.
        webView = findViewById(R.id.wv_tsh)
        progress = findViewById(R.id.pb_web_content_load_progress)

        errorView = findViewById(R.id.rl_load_error)
        if (errorView != null) {
            errorView?.visibility = View.GONE
        }

        reloadOp = findViewById(R.id.bt_reload)
        reloadOp?.text = GPCI18NHelper.getString("ops_a_reload")
        reloadOp?.setOnClickListener(this)

        close = findViewById<View>(R.id.iv_close)
        close?.setOnClickListener(this)

        back = findViewById<View>(R.id.iv_back_content)
        back?.setOnClickListener(this)
        // The back button starts INVISIBLE, keeping its space, and the homepage button starts
        // GONE.
        back?.visibility = View.INVISIBLE

        homepage = findViewById<View>(R.id.iv_homepage)
        homepage?.setOnClickListener(this)
        homepage?.visibility = View.GONE

        loadingView = findViewById<View>(R.id.rl_loading)
        titleView = findViewById<TextView>(R.id.tv_title)
        tvLoadErrorTip = findViewById<TextView>(R.id.tv_load_error_tip)
        tvLoadErrorTip?.text = GPCI18NHelper.getString("ops_a_load_failed")

        ImageLoaderHelper.initImageLoader(context)

        AndroidBug5497Workaround.assistDialog(this)

        // Order matters: initWebView must precede initJsHandler, which needs the configured
        // WebView, and initUserAgent must follow it because it reads the handler's bridge string.
        initKeyboard()

        initRTLUI()

        initWebView()

        initJsHandler()

        initUserAgent()

        initializeViewsTheme()

    }

    /**
     * Config values take priority, with the built-in icons and "#333333" as fallbacks. The header
     * color must be a string Color.parseColor accepts, and the back, close, header and top bar
     * views must exist because they are dereferenced with !!.
     */
    fun initializeViewsTheme() {

        val iv_back = findViewById<ImageView>(R.id.iv_back_content)!!
        iv_back.setImageResource(config?.backBtnBackground ?: R.drawable.ops_a_icon_back)

        val iv_close = findViewById<ImageView>(R.id.iv_close)!!
        iv_close.setImageResource(config?.exitBtnBackground ?: R.drawable.ops_a_icon_back_to_game)

        val rlHeader = findViewById<RelativeLayout>(R.id.rl_header)!!
        val headerBackgroundColor = config?.headerBackgroundColor ?: "#333333"
        rlHeader.setBackgroundColor(Color.parseColor(headerBackgroundColor))
        findViewById<View>(R.id.view_top_bar)!!.setBackgroundColor(Color.parseColor(headerBackgroundColor))


        if (Build.VERSION.SDK_INT >= 21) {

            iv_back.background = ContextCompat.getDrawable(context,R.drawable.ops_a_bg_ripple_gray_radius_100)
            iv_close.background = ContextCompat.getDrawable(context,R.drawable.ops_a_bg_ripple_gray_radius_100)

            // On API 21+ the reload button gets a ripple whose first layer is tinted to the header
            // color, so its resting color matches the bar.
            val rippleDrawable = ContextCompat.getDrawable(context,R.drawable.ops_a_bg_ripple_gray) as RippleDrawable
            if (rippleDrawable.numberOfLayers > 0) {
                (rippleDrawable.getDrawable(0) as GradientDrawable).color = ColorStateList.valueOf(Color.parseColor(headerBackgroundColor))
            }

            reloadOp?.background = rippleDrawable

        }else{

            //older device not support RippleDrawable
            iv_back.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ops_a_selector_webview_back_bg))
            iv_close.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ops_a_selector_webview_close_bg))
            reloadOp?.setBackgroundColor(Color.parseColor(headerBackgroundColor))
        }
    }

    /**
     * Same order as handleOnBackPressed, but with no history it falls back to the default dialog
     * back handling, so onPreClose is not run on this path.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

        webView?.let {

            if(it.canGoBack() && canGoBack()){
                goBackByJS()
                return
            }

            if(it.canGoBack()){
                webView?.goBack()
                return
            }
        }

        super.onBackPressed()

    }

    /**
     * Clicks are matched by identity against the stored header views; a click from any other view
     * is ignored.
     */
    override fun onClick(v: View?) {

        if(v === close){

            if(closeButtonDefaultBehavior){
                jsHandler?.sendCloseButtonDefaultBehaviourResponser()

                closeButtonDefaultBehavior = false
                return
            }
            closeView()
            return
        }

        if(v === back){
            LogUtils.d(TAG, "v == back")
            // Here canGoBack() alone decides; the WebView's own history is not checked before
            // goBackByJS.
            if(canGoBack()){
                goBackByJS()
            }else{
                webView?.goBack()
            }
            return
        }

        if(v === homepage){
            LogUtils.d(TAG, "v == homepage")
            // The flag is set before homepage() loads, so the homepage becomes the sole history
            // entry.
            needClearHistory = true
            setHomePageHidden(true)
            homepage()
            return
        }

        if(v === reloadOp){
            needClearHistory = true
            reLoad()
            return
        }


    }

    /**
     * setContentView must precede every findViewById. init must come before setCommonHeader, which
     * reads headers from jsHandler, and load() comes last so the page loads with settings, bridge
     * and headers in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.d(TAG, "TSHybridWebViewController onCreate")

        setDecorViewRTL()

        setContentView(R.layout.ops_a_activity_web)

        setDisplayCutout()

        setSystemUiVisibility()

        setTopBarHeight()

        init()

        setCommonHeader()

        load()

        // Both registrations are undone only in onDestroy.
        EventHub.register("ACTION_TSH_NOTIFICATION", this)
        EventHub.register("ACTION_PANEL_CLOSE", this)

    }

    abstract fun load()

    /**
     * This has no override, so it is not a framework callback of Dialog and runs only when
     * something calls it. Afterwards webView is null, and most methods here become no-ops.
     */
    open fun onDestroy() {
        EventHub.unRegister("ACTION_TSH_NOTIFICATION", this)
        EventHub.unRegister("ACTION_PANEL_CLOSE", this)
        keyboardUtils?.removeOnSoftKeyBoardVisibleListener()
        jsHandler = null
        webView?.loadUrl("about:blank")
        webView = null
    }

    /**
     * Runs right before dismiss in closeView. It clears the shared upload manager, tells the
     * handler the view is going away, and announces the close with the module name.
     */
    open fun onPreClose() {
        UploadFileManager.sharedInstance().clear()
        jsHandler?.disappear()
        EventHub.postEvent("ACTION_MODULE_PRE_CLOSE", getModuleName())
    }

    /**
     * Unlike onProgressChanged, this only hides the bar, at 0 or at 100 and above, and never shows
     * it again; a 50 arriving after a 100 sets the value while the bar stays hidden.
     */
    open fun onProgress(process: Int) {

        host?.runOnUiThread(Runnable {

            progress?.progress = process

            if (process == 0 || process >= 100) {
                progress?.visibility = View.GONE
            }
        })
    }

    override fun onQueryProducts() {

    }

    /**
     * Every event returns true. A notification's data goes to the handler's newConfirmReply. A
     * panel-close event closes this dialog only when its data equals getModuleName(), including
     * when both are null under Kotlin's nullable equals.
     */
    override fun onReceive(eventName: String, data: String?): Boolean {
        LogUtils.d(TAG, "onReceive Event:" + eventName)

        if ("ACTION_TSH_NOTIFICATION".equals(eventName)) {
            host?.runOnUiThread(
                Runnable {
                    jsHandler?.newConfirmReply(data)
                })
            return true
        }

        if("ACTION_PANEL_CLOSE".equals(eventName)){
            if(getModuleName().equals(data)){
                host?.runOnUiThread(Runnable {
                    closeView()
                })
            }
        }

        return true
    }

    override fun onRepay(productId: String) {

    }

    open fun openRepaymentDialog(info: String?) {

    }

    /**
     * The bridge's form, as in BaseWebActivity: no media type means the image picker.
     */
    override fun pickupMedia(maximum: Int, itemId: String, uploadToken: String, maxSize: Long?, extras: String?) {
        // A null maxSize is passed on as 0L, and non-empty extras go to openMediaPicker as a
        // string.
        if (TextUtils.isEmpty(extras)) {
            jsHandler?.openImagePicker(maximum, itemId, uploadToken, maxSize ?: 0L)
        } else {
            jsHandler?.openMediaPicker(maximum, itemId, extras.toString(), uploadToken, maxSize ?: 0L)
        }
    }

    /**
     * Request-code form: an empty configuration opens the image picker; anything else goes to the
     * media picker.
     */
    open fun pickupMedia(requestCode: Int, identifier: String, configuration: String) {

        if(TextUtils.isEmpty(configuration)){
            jsHandler?.openImagePicker(requestCode, identifier)
            return
        }

        jsHandler?.openMediaPicker(
            requestCode,
            identifier,
            configuration
        )
    }

    abstract fun reLoad()

    /**
     * Arms the one-shot close handling described on closeButtonDefaultBehavior.
     */
    override fun setCloseButtonDefaultBehaviour(use: Boolean) {
        closeButtonDefaultBehavior = use;
    }

    /**
     * Leaves the map unchanged when the handler or its header map is null; a key already present
     * is overwritten by the bridge's value.
     */
    open fun setCommonHeader() {
        val webBridgeInHeaders = jsHandler?.getJSBridgeInHeaders()
        if(webBridgeInHeaders != null) {
            commonHeaders.putAll(webBridgeInHeaders)
        }
    }

    /**
     * Takes effect only if called before onCreate, since initializeViewsTheme reads config just
     * once.
     */
    open fun setConfig(config: Config) {
        this.config = config
    }

    /**
     * Acts only in portrait on a notched screen. A null host makes isPortrait false and returns
     * early, so host!! below is never reached with null. On API 28+ the window may draw into the
     * short-edge cutout.
     */
    fun setDisplayCutout() {

        val isPortrait = host?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
        if (!isPortrait) {
            return
        }

        val isNotchScreen = NotchScreenUtils.isNotchScreen(host!!)
        if (!isNotchScreen) {
            return
        }

        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        window?.attributes = attributes

    }

    /**
     * Besides toggling the homepage button, this swaps a hidden back button between INVISIBLE and
     * GONE: with homepage shown, an INVISIBLE back becomes GONE and frees its space; with homepage
     * hidden, a GONE back becomes INVISIBLE again. A VISIBLE back is left as it is.
     */
    override fun setHomePageHidden(isHidden: Boolean) {
        host?.runOnUiThread(Runnable {
            try {
                if (isHidden) {

                    homepage?.visibility = View.GONE

                    if(back?.visibility == View.GONE){
                        back?.visibility = View.INVISIBLE
                    }
                } else {
                    homepage?.visibility = View.VISIBLE

                    if (back?.visibility == View.INVISIBLE) {
                        back?.visibility = View.GONE
                    }
                }
            } catch (throwable: Exception) {
                LogUtils.e(TAG, "setHomePageHidden", throwable)
            }
        })

    }

    /**
     * hide=true makes back GONE when the homepage button is visible, e.g. on a subpage reached
     * after showing homepage, and INVISIBLE otherwise, so the header keeps its spacing. hide=false
     * always shows it.
     */
    override fun setNavBarBackButton(hide: Boolean) {

        host?.runOnUiThread(
            Runnable {

                if(hide){

                    if(homepage != null){

                        if(homepage!!.visibility == View.VISIBLE){
                            back?.visibility = View.GONE

                        }else{
                            back?.visibility = View.INVISIBLE
                        }


                    }else{
                        back?.visibility = View.INVISIBLE
                    }

                }else{
                    back?.visibility = View.VISIBLE
                }

            })

    }

    /**
     * Only the header row is toggled; the notch spacer view_top_bar keeps its height.
     */
    override fun setNavBarVisible(visible: Boolean) {
        host?.runOnUiThread(Runnable {
            findViewById<RelativeLayout>(R.id.rl_header)?.visibility = if (visible) View.VISIBLE else View.GONE
        })
    }

    /**
     * Tints back, close and homepage only when they are ImageViews; a malformed color is logged
     * and nothing changes.
     */
    override fun setNavBarButtonColor(color: String?) {
        host?.runOnUiThread(Runnable {
            try {
                val buttonColor = ColorStateList.valueOf(Color.parseColor(color))
                listOf(back, close, homepage).forEach { (it as? ImageView)?.imageTintList = buttonColor }
            } catch (e: Exception) {
                LogUtils.e(TAG, "setNavBarButtonColor", e)
            }
        })
    }

    /**
     * Hides the back button before swapping in the error view, and runs on the UI thread through
     * the WebView's queue.
     */
    override fun showWebErrorPage() {
        webView?.post {
            setNavBarBackButton(true)
            showErrorView()
        }
    }

    /**
     * As in BaseWebActivity: the page asks for another web app by its registered name.
     */
    override fun openWebApp(webApp: String?, path: String?, closeMode: Int) {
        // Does nothing without a host or an app name. "ticket" and "livechat" open their own
        // panels, and any other name goes through the generic web app opener. closeMode 0 then
        // closes this dialog; any other value keeps it open.
        val activity = host ?: return
        if (webApp == null) {
            return
        }
        when (webApp) {
            "ticket" -> OperationsSDK.sharedInstance().ticketService().showPanel(activity)
            "livechat" -> OperationsSDK.sharedInstance().liveChat().showPanel(activity)
            else -> OperationsSDK.sharedInstance().webApp.openWithPath(activity, webApp, path, null, -1)
        }
        if (closeMode == 0) {
            closeView()
        }
    }

    /**
     * Posts JSON such as {"webAppId":"TSH","count":3}. If getModuleName() returns null,
     * JSONObject.put drops the key, leaving only "count".
     */
    override fun updateUnreadCount(count: Int) {
        try {
            val obj = JSONObject()
            obj.put("webAppId", getModuleName())
            obj.put("count", count)
            EventHub.postEvent("ACTION_MODULE_NOTICE_COUNT_UPDATE", obj.toString())
        } catch (e: Exception) {
            LogUtils.e(TAG, "updateUnreadCount", e)
        }
    }

    override fun setNavBarButtonStyle(style: String?) {

    }

    /**
     * A null color is ignored. Header and top bar are parsed in separate try blocks, so a failure
     * on one is logged and the other is still tried.
     */
    override fun setNavBarBackground(color: String?) {

        host?.runOnUiThread(
            Runnable {

                if (color == null) {
                    return@Runnable
                }

                val header = findViewById<RelativeLayout>(R.id.rl_header)!!
                try {
                    header.setBackgroundColor(Color.parseColor(color!!))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }

                val topView: View = findViewById(R.id.view_top_bar)!!
                try {
                    topView.setBackgroundColor(Color.parseColor(color!!))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
            })

    }

    /**
     * Hiding uses INVISIBLE plus non-clickable, so the close button keeps its place in the header
     * and cannot be tapped.
     */
    override fun setNavBarCloseButton(hide: Boolean) {

        host?.runOnUiThread(Runnable {
            val closeBtn = close
            if (closeBtn != null) {
                if (hide) {
                    closeBtn.visibility = View.INVISIBLE
                    closeBtn.isClickable = false
                } else {
                    closeBtn.visibility = View.VISIBLE
                    closeBtn.isClickable = true
                }

            }
        })

    }

    /**
     * Applies only on API 21+, where both buttons get a ripple drawable with the given color; a
     * null color is skipped and a malformed one is logged.
     */
    override fun setRippleColor(color: String?) {
        host?.runOnUiThread(Runnable {

            if (color == null) {
                return@Runnable
            }

            try {

                val iv_back = findViewById<ImageView>(R.id.iv_back_content)
                val iv_close = findViewById<ImageView>(R.id.iv_close)

                if (Build.VERSION.SDK_INT >= 21) {

                    val rippleDrawable = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray_radius_100) as RippleDrawable
                    rippleDrawable.setColor(ColorStateList.valueOf(Color.parseColor(color)))

                    iv_back?.background = rippleDrawable
                    iv_close?.background = rippleDrawable

                }

            } catch (throwable: Exception) {
                LogUtils.e(TAG, "setRippleColor", throwable)
            }

        })
    }

    /**
     * The flags lay the content out behind the status bar and hide it, on API 19+ only.
     */
    fun setSystemUiVisibility() {

        if (Build.VERSION.SDK_INT >= 19) {

            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN

            try {
                // re-apply the fullscreen flags a second after the system bars change
                window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
                    window?.decorView?.postDelayed(
                        Runnable {
                            window?.decorView?.systemUiVisibility =
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                        View.SYSTEM_UI_FLAG_FULLSCREEN
                        },
                        1000
                    )
                }
            } catch (ignore: Throwable) {

            }

        }
    }

    override fun setTitle(title: String?) {

        host?.runOnUiThread(Runnable {
            titleView?.setText(title)
        })

    }

    override fun setTitleColor(color: String?) {

        host?.runOnUiThread(Runnable {
            // As in setNavBarBackground, a null or malformed color is logged and skipped.
            try {
                titleView?.setTextColor(Color.parseColor(color))
            } catch (e: Exception) {
                LogUtils.e(TAG, "setTitleColor", e)
            }
        })

    }

    /**
     * Sizes the top spacer to getTopHeight(), so it fills the notch area in portrait and is 0
     * elsewhere; it needs view_top_bar in the layout.
     */
    fun setTopBarHeight() {

        val topView: View = findViewById(R.id.view_top_bar)!!
        val params = topView.layoutParams
        params.height = getTopHeight()

        topView.layoutParams = params
    }

    /**
     * Mutually exclusive with showWebView: exactly one of the WebView and the error panel is left
     * visible, when both views exist.
     */
    fun showErrorView() {
        if (webView != null) {
            webView?.visibility = View.GONE
        }

        if (errorView != null) {
            errorView?.visibility = View.VISIBLE
        }
    }

    fun showWebView() {
        if (webView != null) {
            webView?.visibility = View.VISIBLE
        }

        if (errorView != null) {
            errorView?.visibility = View.GONE
        }
    }

    open fun supportTSHTask(): Boolean {
        return false
    }

    /**
     * Destinations are case-sensitive, "TSH" and "LiveChat", unlike openWebApp's lowercase names;
     * any other value is ignored. "TSH" opens the singleton dialog panel when the runtime
     * configuration selects dialog mode, otherwise the ticket service panel.
     */
    override fun turnTo(destination: String?, entry: Int) {

        if (host == null) {
            LogUtils.e(TAG, "host activity is null.")
            return
        }

        host?.runOnUiThread(
            Runnable {

                    if(destination == null){
                        return@Runnable
                    }

                    if("TSH".equals(destination)){

                        if (RunningTimeConfiguration.getInstance().isTSHDialogModel) {
                            TSHybridDialogSingleton.get().showPanel(host)
                            return@Runnable
                        }

                        OperationsSDK.sharedInstance().ticketService().showPanel(host)
                        return@Runnable
                    }

                if ("LiveChat".equals(destination)) {
                    OperationsSDK.sharedInstance().liveChat().showPanel(host)
                    return@Runnable
                }

            })

    }

    companion object {

        val TAG = BaseWebViewDialog::class.java.simpleName

        /**
         * Theme overrides read by initializeViewsTheme; any field left null falls back to the
         * built-in icons or the "#333333" header color.
         */
        open class Config {
            var headerBackgroundColor: String? = null
            var backBtnBackground: Int? = null
            var exitBtnBackground: Int? = null
        }

    }
}
