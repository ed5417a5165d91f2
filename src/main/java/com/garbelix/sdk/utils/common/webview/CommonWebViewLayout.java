/*
 * Hosts a WebView inside a title bar with back, close, home and title views, plus a progress bar
 * and an error page with a reload button. Switching between these views follows a load state
 * machine. loadUrl adds the bridge query and headers, sets LOADING and arms a 30-second timeout.
 * This view's own run() is that timeout: it stops loading and shows the error page. The
 * WebViewClient callbacks cancel the timeout and move the state to SUCCESS or ERROR. Page script
 * reaches the nav bar, title, colours and close handling through a UI-behaviour object handed to
 * JavaScriptHandler. File chooser results come back as an "activity_result_received" notification,
 * observed only while attached, and are routed to whichever chooser callback is pending.
 */
package com.garbelix.sdk.utils.common.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.GPCSDKFundamental;
import com.garbelix.sdk.GPCWebViewLayout;
import com.garbelix.sdk.R;
import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.i18n.GPCI18NItem;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.ActivityResultWrapper;
import com.garbelix.sdk.utils.common.webview.bridge.GPCJavaScriptUIBehaviour;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.InsetsHelper;
import com.garbelix.util.KeyboardUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.UserAgentHelperKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Runnable so the timeout task is the view itself, OnClickListener for the four nav-bar
 * buttons, and Observer to receive activity results posted through the notification center.
 */
public class CommonWebViewLayout extends RelativeLayout implements View.OnClickListener, Runnable, GPCWebViewLayout, GPCNotificationCenter.Observer {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult_2: V1 answers
     * the single-Uri openFileChooser path, V2 answers onShowFileChooser.
     */
    public static final int ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1 = 19073;
    public static final int ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2 = 19074;
    /**
     * Compared in setWebViewNavBarButtonStyle; only "0" picks the dark tint, and any other string,
     * including null, gives white.
     */
    public static final String NAVBAR_BUTTON_STYLE_BLACK = "0";
    public static final String NAVBAR_BUTTON_STYLE_WHITE = "1";

    private final Activity activity;
    private RelativeLayout layoutRoot;
    private RelativeLayout layoutWebView;
    private RelativeLayout layoutError;
    private TextView tvReloadFailed;
    private TextView btnReload;
    private View viewPlaceholder;
    protected ImageView btnBack;
    protected ImageView btnClose;
    protected ImageView btnHome;
    private LinearLayout layoutTitle;
    private TextView tvTitle;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Caller headers kept so reload can resend them; null when the page was opened through
     * loadUrl(String).
     */
    private Map<String, String> httpHeaders;
    /**
     * Raw URL from the last loadUrl, before the bridge query is added; reload and the home button
     * reuse it.
     */
    private String url;
    private String TAG = "CommonWebViewLayout";
    /**
     * Bound to the constructing thread's looper; it only ever carries this view as the delayed
     * timeout runnable.
     */
    private Handler taskHandler;
    private JavaScriptHandler javaScriptHandler;
    private KeyboardUtils keyboardUtils;
    /**
     * Pending chooser callbacks: set when a chooser activity is started, answered once in
     * onActivityResult_2 and then cleared, and also cleared whenever starting or answering fails.
     */
    private ValueCallback<Uri> chooseFileCallbackV1;
    private ValueCallback<Uri[]> chooseFileCallbackV2;
    /**
     * Starts IDLE; the calls in this class move it only among LOADING, SUCCESS and ERROR, and
     * while IDLE neither onProgressChanged nor onPageFinished touches the back button.
     */
    private WebLoadState webLoadState = WebLoadState.IDLE;
    private GPCWebViewLayout.WebViewState webViewState;
    /**
     * Set from page script; while true, the next close click sends a response to the page instead
     * of closing, then the flag drops back to false, so it acts once per enable.
     */
    private boolean closeButtonDefaultBehavior = false;
    /**
     * Creation time in milliseconds, used only to tell instances apart in the attach and detach
     * logs.
     */
    private String webViewTag = "";

    /**
     * Builds the request headers: device ids, bridge headers and the caller's custom headers.
     */
    private Map<String, String> getProcessingHeaders() {
        // Built fresh on each load; device ids go in first, then bridge headers, then caller
        // headers, so on a duplicate key a later putAll wins and the caller can override an id
        // header.
        Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("x-gpc-udid", ModulesManager.dataCenterModule().getGuestDeviceId());
        customHeaders.put("x-gpc-uiid", GPCIdsManager.sharedInstance().getUIID());
        if (javaScriptHandler.getJSBridgeInHeaders() != null) {
            customHeaders.putAll(javaScriptHandler.getJSBridgeInHeaders());
        }

        if (httpHeaders != null) {
            customHeaders.putAll(httpHeaders);
        }

        return customHeaders;

    }


    /**
     * Order matters: initView must run before initWebView because the latter reads the webView
     * found during inflation and creates javaScriptHandler, which getProcessingHeaders and
     * getProcessingURL need.
     */
    public CommonWebViewLayout(final Activity activity) {
        super(activity);
        webViewTag = String.valueOf(System.currentTimeMillis());
        this.activity = activity;
        keyboardUtils = new KeyboardUtils(activity);
        // Looper.myLooper() ties the timeout to the constructing thread, so the view must be built
        // on a looper thread, normally the UI thread, because run() touches views.
        taskHandler = new Handler(Looper.myLooper());
        initView();
        initWebView();
    }

    private void initView() {
        // Inflates into this layout itself, so the findViewById calls below search the inflated
        // tree.
        View.inflate(activity, R.layout.gpc_a_common_webview, this);
        layoutRoot = (RelativeLayout) findViewById(R.id.layout_root);
        viewPlaceholder = findViewById(R.id.placeholder);
        layoutTitle = (LinearLayout) findViewById(R.id.layout_title_bar);
        // Tapping the title bar asks the page, through the bridge handler, to scroll to its top.
        layoutTitle.setOnClickListener(v -> scrollToTop());
        layoutWebView = (RelativeLayout) findViewById(R.id.webview_content);
        layoutError = (RelativeLayout) findViewById(R.id.webview_rl_error);
        webView = (WebView) findViewById(R.id.webview_web);
        btnBack = (ImageView) findViewById(R.id.webview_btn_back);
        btnClose = (ImageView) findViewById(R.id.webview_btn_close);
        btnHome = (ImageView) findViewById(R.id.webview_btn_home);
        tvTitle = (TextView) findViewById(R.id.webview_title);
        progressBar = (ProgressBar) findViewById(R.id.webview_content_load_progress);
        tvReloadFailed = (TextView) findViewById(R.id.webview_text_reload);
        btnReload = (TextView) findViewById(R.id.webview_btn_reload);

        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        btnHome.setOnClickListener(this);


        // The back button starts INVISIBLE and is only revealed once a finished page can go back;
        // later hiding uses GONE through setBackButtonHidden.
        btnBack.setVisibility(INVISIBLE);
        btnHome.setVisibility(GONE);

        btnBack.setBackground(ContextCompat.getDrawable(activity, R.drawable.gpc_a_bg_ripple_gray_radius_100));
        btnClose.setBackground(ContextCompat.getDrawable(activity, R.drawable.gpc_a_bg_ripple_gray_radius_100));

        // The cast requires this drawable resource to be a RippleDrawable; setRippleColor relies
        // on the same.
        RippleDrawable rippleDrawable = (RippleDrawable) ContextCompat.getDrawable(activity, R.drawable.gpc_a_bg_ripple_gray);
        btnReload.setBackground(rippleDrawable);

        btnReload.setText(GPCI18NHelper.getString("gpc_a_webview_reload"));
        tvReloadFailed.setText(GPCI18NHelper.getString("gpc_a_webview_load_failed"));

        // Window insets drive two things: the top placeholder height below the status area, and
        // the side margins of the back and close buttons.
        InsetsHelper.applyRootViewInsets(layoutRoot, new InsetsHelper.OnTitleBarInsetsChangedListener() {
            @Override
            public void onPlaceholderHeightChanged(int height) {
                ViewGroup.LayoutParams params = viewPlaceholder.getLayoutParams();
                params.height = height;
                viewPlaceholder.setLayoutParams(params);
            }

            @Override
            public void onFuncMarginChanged(int leftMargin, int rightMargin) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
                params.leftMargin = leftMargin;
                btnBack.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
                params.rightMargin = rightMargin;
                btnClose.setLayoutParams(params);
            }
        });

        initRTLUI();
    }

    private void initWebView() {
        // Calls from page script arrive through the JavaScript interface, which WebView does not
        // run on the UI thread, so most methods post to this view. setHomePageHidden posts by
        // itself and goBack uses runOnUiThread. setRippleColor and setCloseButtonDefaultBehaviour
        // run on the calling thread.
        GPCJavaScriptUIBehaviour uiBehaviour = new GPCJavaScriptUIBehaviour() {
            @Override
            public void setNavBarVisible(boolean isVisible) {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.setNavBarVisible(isVisible));
            }

            @Override
            public void setTitle(String title) {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.setWebViewTitle(title));
            }

            @Override
            public void setNavBarBackground(String color) {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.setHeaderViewBackgroundColor(color));
            }

            @Override
            public void setTitleColor(String colorHex) {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.setWebViewTitleColor(colorHex));
            }

            @Override
            public void setNavBarButtonColor(String colorHex) {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.setNavBarButtonColor(colorHex));
            }

            @Override
            public void setNavBarButtonStyle(String style) {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.setWebViewNavBarButtonStyle(style));
            }

            @Override
            public void setNavBarCloseButton(boolean isHidden) {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.setCloseButtonHidden(isHidden));
            }

            @Override
            public void setNavBarBackButton(boolean isHidden) {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.setBackButtonHidden(isHidden));
            }

            @Override
            public void setRippleColor(String colorHex) {
                CommonWebViewLayout.this.setRippleColor(colorHex);
            }

            @Override
            public void setHomePageHidden(boolean isHidden) {
                CommonWebViewLayout.this.setHomePageHidden(isHidden);
            }

            @Override
            public void goBack() {
                CommonWebViewLayout.this.goBack();
            }

            public void closeView() {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.onClose());
            }

            public void clearHistory() {
                if (null != webView) {
                    // Posted to the WebView because clearHistory, like other WebView methods, must
                    // run on its UI thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    });
                }
            }

            @Override
            public void showWebErrorPage() {
                CommonWebViewLayout.this.post(() -> CommonWebViewLayout.this.showErrorView());
            }

            @Override
            public void setCloseButtonDefaultBehaviour(boolean enable) {
                // Only stores the flag; onClick reads and resets it on the next close tap.
                closeButtonDefaultBehavior = enable;
            }
        };

        // The handler wraps this WebView and the behaviour above; it supplies the namespace,
        // user-agent marker, headers and query used below.
        this.javaScriptHandler = new JavaScriptHandler(activity, webView, uiBehaviour);
        WebSettings webSettings = webView.getSettings();
        // File URLs may load, but the next two settings keep file pages from reading other files
        // or reaching other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        // Compatibility mode lets the WebView decide which insecure subresources to allow on HTTPS
        // pages instead of blocking or allowing all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //Js
        webSettings.setJavaScriptEnabled(true);
        // Exposes the handler's @JavascriptInterface methods to page script under the namespace it
        // chooses.
        webView.addJavascriptInterface(javaScriptHandler, javaScriptHandler.getJSNameSpace());
        //UA
        webSettings.setUserAgentString(UserAgentHelperKt.generateWebUA(activity, webSettings.getUserAgentString(), javaScriptHandler.getJSBridgeInUserAgent()));

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.d(TAG, "onConsoleMessage" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is always mirrored to the bar. At 90 or more, SUCCESS shows the back
                // button only if history allows going back, and ERROR hides it. During LOADING
                // nothing changes, so the first load's button state is settled in onPageFinished.
                progressBar.setProgress(newProgress);
                if (webLoadState == WebLoadState.SUCCESS) {
                    if (newProgress >= 90) {
                        LogUtils.d(TAG, "onProgressChanged: newProgress >= 90");
                        setBackButtonHidden(!view.canGoBack());
                    }
                }

                if (webLoadState == WebLoadState.ERROR) {
                    if (newProgress >= 90) {
                        LogUtils.d(TAG, "onProgressChanged: newProgress >= 90");
                        setBackButtonHidden(true);
                    }
                }

                super.onProgressChanged(view, newProgress);
            }

            //The undocumented magic method override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The shorter overloads fill in empty strings and end in the three-argument form;
                // the capture hint is never used.
                openFileChooser(uploadMsg, "");
            }

            //The undocumented magic method override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, "");
            }

            //The undocumented magic method override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The callback is stored before the activity starts so onActivityResult_2 can find
                // it under the V1 request code; if starting fails, the field is cleared and the
                // callback is never answered.
                chooseFileCallbackV1 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if (null == acceptType || acceptType.isEmpty()) {
                    i.setType("*/*");
                } else {
                    i.setType(acceptType);
                }

                try {
                    if (activity == null) {
                        LogUtils.e(TAG, "openFileChooser activity is null");
                        return;
                    }
                    activity.startActivityForResult(i, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1);
                } catch (Exception e) {
                    LogUtils.e(TAG, "openFileChooser Exception", e);
                    chooseFileCallbackV1 = null;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtils.d(TAG, "onShowFileChooser");

                try {
                    // An earlier request still waiting is answered with null (cancelled) before
                    // its callback is replaced, so each callback is answered exactly once.
                    if (null != chooseFileCallbackV2) {
                        chooseFileCallbackV2.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onShowFileChooser Exception", e);
                    chooseFileCallbackV2 = null;
                    return false;
                }

                chooseFileCallbackV2 = filePathCallback;
                // createIntent builds a chooser intent from the page's accept types and
                // multiple-selection flag.
                Intent intent = fileChooserParams.createIntent();
                try {
                    if (activity == null) {
                        LogUtils.e(TAG, "activity is null");
                        chooseFileCallbackV2 = null;
                        return false;
                    }

                    activity.startActivityForResult(intent, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2);
                } catch (Exception e) {
                    LogUtils.e(TAG, "onShowFileChooser Exception", e);
                    chooseFileCallbackV2 = null;
                    return false;
                }

                // Returning true promises WebView that filePathCallback will be answered later;
                // every false path clears the field first so a stale callback is not answered.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Lets the bridge handler inspect the finished page.
                javaScriptHandler.checkGPCBridgeMeta();
                // Debug builds show a toast for any plain "http:" URL so insecure links are
                // noticed during testing.
                if (GPCSDKFundamental.isDebugMode() && !TextUtils.isEmpty(url) && url.startsWith("http:")) {
                    Toast.makeText(activity, "HTTP地址异常:" + url, Toast.LENGTH_SHORT).show();
                }

                // Only LOADING becomes SUCCESS; an ERROR already set by a main-frame failure or
                // the timeout is kept, so the error page stays visible.
                if (webLoadState == WebLoadState.LOADING) {
                    updateWebViewState(WebLoadState.SUCCESS);
                }

                // Any finished page disarms every pending timeout, including ones armed by earlier
                // navigations.
                cancelStopLoadTask();
                if (webLoadState == WebLoadState.SUCCESS) {
                    setBackButtonHidden(!view.canGoBack());
                }

                if (webLoadState == WebLoadState.ERROR) {
                    setBackButtonHidden(true);
                }


                LogUtils.i(TAG, "onPageFinished:" + url);
                LogUtils.i(TAG, "onPageFinished Title:" + view.getTitle());

                if (webViewState != null) {
                    webViewState.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                cancelStopLoadTask();
                // Only main-frame failures switch to the error page; failed subresources such as
                // images or scripts are only logged and forwarded.
                if (request.isForMainFrame()) {
                    updateWebViewState(WebLoadState.ERROR);
                }
                LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());

                if (webViewState != null) {
                    webViewState.onReceivedError(view, request, error);
                }
            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                cancelStopLoadTask();
                LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());

                if (webViewState != null) {
                    webViewState.onReceivedHttpError(view, request, errorResponse);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, url);


                if (GPCSDKFundamental.isDebugMode() && !TextUtils.isEmpty(url) && url.startsWith("http:")) {
                    Toast.makeText(activity, "HTTP地址异常:" + url, Toast.LENGTH_SHORT).show();
                }

                if (webViewState != null) {
                    // The host listener is notified but cannot cancel the navigation here; its
                    // return value, if any, is ignored.
                    webViewState.shouldOverrideUrlLoading(view, url);
                }

                // Each navigation arms another timeout. cancelStopLoadTask removes every pending
                // post of this runnable, so one cancel clears them all.
                stopLoadIfNeedByTimeout();
                // The superclass returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }


    /**
     * Turns a chooser result into the array onShowFileChooser's callback expects. A non-OK result
     * or null data gives null. A ClipData result gives one Uri per item, so picking three files
     * gives an array of length 3. Otherwise the data string gives a one-element array.
     */
    private Uri[] parseResult(int resultCode, Intent data) {
        Uri[] results = null;
        if (resultCode != Activity.RESULT_OK) {
            LogUtils.e(TAG, "parseResult resultCode is not RESULT_OK");
            return results;
        }
        if (data != null) {
            ClipData clipData = data.getClipData();
            String dataString = data.getDataString();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            } else if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }

        }

        return results;
    }


    /**
     * Notifications arrive for every activity result, so only the two chooser request codes act
     * here and other codes are ignored. Each branch returns early if nothing is pending. Otherwise
     * it answers the callback once and clears it, even when the callback throws.
     */
    private void onActivityResult_2(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult:" + requestCode + "," + resultCode);
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2) {
            try {
                if (chooseFileCallbackV2 == null) {
                    LogUtils.e(TAG, "chooseFileCallback is null");
                    return;
                }

                Uri[] uris = parseResult(resultCode, data);
                LogUtils.d(TAG, "onActivityResult: uris=" + (uris == null ? "null" : uris.length));
                chooseFileCallbackV2.onReceiveValue(uris);
                chooseFileCallbackV2 = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "chooseFileCallback Exception.", e);
                chooseFileCallbackV2 = null;
            }
        }

        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1) {
            try {
                if (chooseFileCallbackV1 == null) {
                    LogUtils.e(TAG, "chooseFileCallbackV1 is null");
                    return;
                }

                Uri result = null;
                // A cancelled pick or missing data answers the V1 callback with null, which ends
                // the page's pending upload request.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }

                chooseFileCallbackV1.onReceiveValue(result);
                chooseFileCallbackV1 = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "chooseFileCallbackV1 Exception.", e);
                chooseFileCallbackV1 = null;
            }
        }
    }


    /**
     * These three helpers keep exactly one of loading indicator, page and error panel visible;
     * updateWebViewState is their only caller in this class.
     */
    private void showLoadingView() {
        layoutError.setVisibility(GONE);
        webView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    private void showWebView() {
        layoutError.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    private void showErrorView() {
        layoutError.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Setting the current state again is a no-op, so repeated LOADING calls, such as a reload
     * while loading, leave the views as they are.
     */
    private void updateWebViewState(WebLoadState state) {
        if (state == webLoadState) {
            LogUtils.d(TAG, "updateWebViewState: state == webLoadState");
            return;
        }

        webLoadState = state;
        if (webLoadState == WebLoadState.LOADING) {
            showLoadingView();
        } else if (webLoadState == WebLoadState.ERROR) {
            showErrorView();
        } else if (webLoadState == WebLoadState.SUCCESS) {
            showWebView();
        }
    }

    public void cancelStopLoadTask() {
        try {
            // removeCallbacks drops every queued post of this runnable, however many times it was
            // armed.
            taskHandler.removeCallbacks(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "cancelStopLoadTask", e);
        }
    }


    /**
     * The bridge query must have the form "key=value" with exactly one '='; otherwise nothing is
     * added. It is appended only when the URL lacks that key or has it empty. For example, with
     * "a=1", "page?b=2" becomes "page?b=2&a=1", while "page?a=5" is left unchanged.
     */
    public String getProcessingURL(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        String bridgeInQueries = javaScriptHandler.getJSBridgeInQueries();
        LogUtils.d(TAG, "getProcessingURL jsBridgeInQueries:" + bridgeInQueries);
        if (!TextUtils.isEmpty(bridgeInQueries)) {
            String[] queryArr = bridgeInQueries.split("=");
            if (queryArr.length == 2 && TextUtils.isEmpty(uri.getQueryParameter(queryArr[0]))) {
                builder.appendQueryParameter(queryArr[0], queryArr[1]);
            }
        }

        return builder.toString();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Can be called from any thread; it walks WebView history back one step, or closes through
     * onClose when there is none.
     */
    public void goBack() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    LogUtils.w(TAG, "canGoBack");
                    webView.goBack();
                } else {
                    onClose();
                }
            }
        });
    }

    /**
     * Back button handler. From ERROR it first switches to LOADING, which also rules out the
     * bridge path below, so an error page always falls through to native goBack. On a loaded page
     * with bridge V1, the page script handles the step back.
     */
    public void goBackClick() {

        if (webLoadState == WebLoadState.ERROR) {
            updateWebViewState(WebLoadState.LOADING);
        }

        if (javaScriptHandler.existJSBridgeV1() && webLoadState == WebLoadState.SUCCESS) {
            if (webView.canGoBack()) {
                javaScriptHandler.goBack();
            } else {
                onClose();
            }
        } else {
            goBack();
        }
    }

    public void loadUrl(String url, Map<String, String> httpHeaders) {
        LogUtils.w(TAG, "loadUrl:" + url);

        // The raw URL and headers are saved before processing, so reload adds the bridge query and
        // id headers afresh rather than stacking them.
        this.url = url;
        this.httpHeaders = httpHeaders;
        updateWebViewState(WebLoadState.LOADING);
        webView.loadUrl(getProcessingURL(url), getProcessingHeaders());
        // The timeout is armed after the load starts; onPageFinished or a main-frame error
        // normally cancels it within 30 seconds.
        stopLoadIfNeedByTimeout();
    }


    /**
     * Repeats the last loadUrl with the same headers, including the LOADING switch and a fresh
     * timeout.
     */
    public void reload() {
        if (httpHeaders == null) {
            loadUrl(url);
        } else {
            loadUrl(url, httpHeaders);
        }
    }

    @Override
    public void loadUrl(String url) {
        LogUtils.w(TAG, "loadUrl:" + url);
        loadUrl(url, null);
    }

    private void scrollToTop() {
        LogUtils.d(TAG, "scrollToTop");

        javaScriptHandler.scrollToTop();
    }

    private void setNavBarVisible(boolean isVisible) {
        if (isVisible) {
            layoutTitle.setVisibility(VISIBLE);
        } else {
            layoutTitle.setVisibility(GONE);
        }
    }

    /**
     * Runs on taskHandler 30 seconds after stopLoadIfNeedByTimeout unless cancelled first;
     * stopLoading halts the page and the state change shows the error panel with its reload
     * button.
     */
    @Override
    public void run() {
        // Default error state layout when time out.
        try {
            webView.stopLoading();

            updateWebViewState(WebLoadState.ERROR);
        } catch (Exception e) {
            LogUtils.e(TAG, "stopLoading", e);
        }
    }

    public void setBackBtnIcon(int resId) {
        btnBack.setImageResource(resId);
    }

    public void setCloseBtnIcon(int resId) {
        btnClose.setImageResource(resId);
    }

    /**
     * GONE frees the button's space in the title bar, while setCloseButtonHidden uses INVISIBLE,
     * which keeps it.
     */
    public void setBackButtonHidden(boolean isHidden) {

        LogUtils.d(TAG, "setBackButtonHidden isHidden:" + isHidden);

        if (isHidden) {
            btnBack.setVisibility(GONE);
        } else {
            btnBack.setVisibility(VISIBLE);
        }
    }

    public void setCloseButtonHidden(boolean isHidden) {

        LogUtils.d(TAG, "setCloseButtonHidden isHidden:" + isHidden);

        if (isHidden) {
            btnClose.setVisibility(INVISIBLE);
        } else {
            btnClose.setVisibility(VISIBLE);
        }
    }

    @Override
    public View GetLayoutView() {
        return this;
    }

    public void setWebViewTitle(String title) {
        // Returns quietly when the title view is missing from the inflated layout.
        if (tvTitle == null) return;
        tvTitle.setText(title);
    }

    public void setHeaderViewBackgroundColor(String color) {
        LogUtils.i(TAG, "setHeaderViewBackgroundColor: " + color);
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException otherwise; the catch turns a bad page-supplied colour into a
        // log line.
        try {
            layoutTitle.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            LogUtils.e(TAG, "setHeaderViewBackgroundColor", e);
        }
    }

    public void setWebViewTitleColor(String color) {
        try {
            tvTitle.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            LogUtils.e(TAG, "setWebViewTitleColor", e);
        }
    }

    public void setHomePageHidden(final boolean isHidden) {
        if (null != btnHome) {
            // Posted to the button so bridge calls from a background thread update the view on the
            // UI thread.
            btnHome.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isHidden) {
                            btnHome.setVisibility(GONE);
                        } else {
                            btnHome.setVisibility(VISIBLE);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "setHomePageHidden", e);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "setHomePageHidden btnHome is null");
        }
    }

    public void setWebViewNavBarButtonStyle(String style) {
        // Icons are reset to their dark variants first, so the tint alone decides the final
        // colour: "#333333" for the black style and white for every other value.
        btnBack.setImageResource(R.drawable.gpc_a_icon_webview_back_dark);
        btnClose.setImageResource(R.drawable.gpc_a_icon_webview_close_dark);

        try {
            if (NAVBAR_BUTTON_STYLE_BLACK.equals(style)) {
                btnBack.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
                btnClose.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
            } else {
                btnBack.setImageTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                btnClose.setImageTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "setWebViewNavBarButtonStyle", e);
        }
    }

    @Override
    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    public void stopLoadIfNeedByTimeout() {
        try {
            // 30 * 1000 = 30000 ms before run() gives up on the load.
            taskHandler.postDelayed(this, 30 * 1000);
        } catch (Exception e) {
            LogUtils.e(TAG, "stopLoadByTimeout", e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow :" + webViewTag);

        // Activity results are observed only while attached, so a chooser result arriving while
        // detached leaves its callback pending. Keyboard visibility and height are forwarded to
        // page script.
        ModulesManager.notificationCenter().addObserver("activity_result_received", this);
        // add keyboard status visible monitor
        keyboardUtils.addOnSoftKeyBoardVisibleListener(new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardVisible(boolean visible, int height) {
                javaScriptHandler.onKeyboardVisible(visible, height);
            }
        });
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow :" + webViewTag);
        // Undoes both registrations from onAttachedToWindow so a detached view no longer receives
        // results or keyboard events.
        ModulesManager.notificationCenter().removeObserver("activity_result_received", this);
        keyboardUtils.removeOnSoftKeyBoardVisibleListener();
    }

    private void initRTLUI() {
        // RTL support
        GPCI18NItem current = GPCI18NHelper.getCurrentI18NItem();
        // For the Arabic locale the back arrow is mirrored horizontally by a negative X scale;
        // other locales use the normal orientation.
        if (current.getLocale().equals(GPCI18NItem.ARB.getLocale())) {
            btnBack.setScaleX(-1F);
        } else {
            btnBack.setScaleX(1F);
        }
    }

    private void setNavBarButtonColor(String colorHex) {
        try {
            // All three buttons get the same colour; an unparsable value throws on the first call,
            // so none of them change.
            btnBack.setImageTintList(ColorStateList.valueOf(Color.parseColor(colorHex)));
            btnClose.setImageTintList(ColorStateList.valueOf(Color.parseColor(colorHex)));
            btnHome.setImageTintList(ColorStateList.valueOf(Color.parseColor(colorHex)));
        } catch (Exception e) {
            LogUtils.e(TAG, "setNavBarButtonColor", e);
        }


    }


    public void setRippleColor(String colorHex) {
        // Each button gets its own drawable instance so ripple state is not shared between views.
        RippleDrawable rippleDrawable = (RippleDrawable) ContextCompat.getDrawable(activity, R.drawable.gpc_a_bg_ripple_gray_radius_100);
        rippleDrawable.setColor(ColorStateList.valueOf(Color.parseColor(colorHex)));
        btnBack.setBackground(rippleDrawable);

        rippleDrawable = (RippleDrawable) ContextCompat.getDrawable(activity, R.drawable.gpc_a_bg_ripple_gray_radius_100);
        rippleDrawable.setColor(ColorStateList.valueOf(Color.parseColor(colorHex)));
        btnClose.setBackground(rippleDrawable);


        rippleDrawable = (RippleDrawable) ContextCompat.getDrawable(activity, R.drawable.gpc_a_bg_ripple_gray);
        rippleDrawable.setColor(ColorStateList.valueOf(Color.parseColor(colorHex)));
        btnReload.setBackground(rippleDrawable);
    }

    /**
     * The page is told through the bridge first, then the host's listener decides what closing
     * means.
     */
    public void onClose() {
        javaScriptHandler.onClose();

        if (webViewState != null) {
            webViewState.closeButtonClickListener();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.webview_btn_back) {
            goBackClick();
        } else if (v.getId() == R.id.webview_btn_close) {
            // A close tap while the page has asked for default close behaviour is reported to the
            // page once, then later taps close normally.
            if (closeButtonDefaultBehavior) {
                javaScriptHandler.sendCloseButtonDefaultBehaviourResponser();
                closeButtonDefaultBehavior = false;
            } else {
                onClose();
            }
        } else if (v.getId() == R.id.webview_btn_reload) {
            reload();
        } else if (v.getId() == R.id.webview_btn_home) {
            // Home hides its own button and reloads the last URL passed to loadUrl with its saved
            // headers.
            setHomePageHidden(true);
            reload();
        }
    }

    @Override
    public void onNotification(GPCNotification notification) {

        // Assumes every notification reaching this observer carries an ActivityResultWrapper; the
        // only name registered here is "activity_result_received".
        ActivityResultWrapper resultWrapper = (ActivityResultWrapper) notification.getObject();
        onActivityResult_2(resultWrapper.getRequestCode(), resultWrapper.getResultCode(), resultWrapper.getData());
    }

}
