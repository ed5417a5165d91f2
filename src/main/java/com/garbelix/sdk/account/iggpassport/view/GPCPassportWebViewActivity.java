/*
 * Hosts a web page for a passport sign-in or account-binding flow and turns its outcome into an
 * activity result for the caller. A caller launches it through startActivityForResult with a
 * params proxy, which supplies the header color, user agent, scenario, audit flag and request
 * headers. onCreate configures the WebView, builds the entry URL from the configured base URL and
 * loads it. The page reports back by navigating to an "/embed/result" URL, whose code, msg and
 * token query fields become the result, or by calling the JavaScript bridge methods closePanel and
 * setTitle. The close icon, the header back area and the hardware back key record a cancel result,
 * and load errors on the login page also end the activity, all through setResultData.
 */
package com.garbelix.sdk.account.iggpassport.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.R;
import com.garbelix.sdk.account.iggpassport.bean.GPCScenario;
import com.garbelix.sdk.account.iggpassport.helper.GPCAccountURLMatcher;
import com.garbelix.sdk.utils.common.WebViewClientRecordException;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * @hide
 */
public class GPCPassportWebViewActivity extends Activity implements View.OnClickListener {

    /**
     * A `true` value
     */
    public static final int TRUE = 1;
    /**
     * A `false` value
     */
    public static final int FALSE = 0;
    /**
     * Field name for the result code.
     */
    public static final String QUERY_CODE = "code";
    /**
     * Field name for the result message
     */
    public static final String QUERY_MSG = "msg";
    /**
     * Field name for the result token
     */
    public static final String QUERY_TOKEN = "token";
    /**
     * Indicates the result is successful.
     */
    public static final String SUCCESS_CODE = "0";
    /**
     * @hide
     */
    private static final String TAG = "IGGPassportWebView";
    /**
     * @hide
     */
    private static final String PASSPORT_PARAMS_PROXY_KEY = "passportParamsProxy";
    /**
     * The instance of {@link IGPCPassportParamsProxy} to pass parameters to the WebView.
     */
    private IGPCPassportParamsProxy paramsProxy;
    /**
     * Header and page views are bound by id in onCreate and then used from the WebView callbacks
     * and click handling.
     */
    private RelativeLayout backLayout;
    private ProgressBar progressBar;
    private WebView webView;
    private TextView titleView;
    private ImageView closeImage;
    private ImageView backImage;
    private RelativeLayout headerLayout;
    /**
     * The instance of URL matcher.
     */
    private IURLMatcher urlMatcher;

    /**
     * @hide
     */
    public static void startActivityForResult(
        Activity activity,
        int requestCode,
        IGPCPassportParamsProxy paramsProxy) {
        // The proxy travels as an Intent extra under PASSPORT_PARAMS_PROXY_KEY and is read back in
        // onCreate with getSerializableExtra.
        Intent intent = new Intent(activity, GPCPassportWebViewActivity.class);

        intent.putExtra(PASSPORT_PARAMS_PROXY_KEY, paramsProxy);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
     *                           null.
     * @hide
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  Remove the application title.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This comes after requestWindowFeature, because window features must be requested before
        // content is set.
        setContentView(R.layout.gpc_a_core_activity_igg_passport_webview);

        backLayout = (RelativeLayout) this.findViewById(R.id.rl_back);
        webView = (WebView) this.findViewById(R.id.wv_auth_content);
        progressBar = (ProgressBar) this.findViewById(R.id.pb_web_content_load_progress);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        backImage = (ImageView) findViewById(R.id.iv_back_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeImage = (ImageView) findViewById(R.id.iv_close);

        titleView.setText("");
        // The in-page back arrow starts out disabled with no listener, and onPageFinished enables
        // it once the WebView has history.
        backImage.setBackgroundResource(R.drawable.gpc_a_core_icon_back_disabled);
        backLayout.setOnClickListener(this);
        backImage.setOnClickListener(null);
        closeImage.setOnClickListener(this);

        // The activity expects this extra to be set, because the proxy is used without a check on
        // the next line.
        paramsProxy = (IGPCPassportParamsProxy) getIntent().getSerializableExtra(
            PASSPORT_PARAMS_PROXY_KEY);
        headerLayout.setBackgroundColor(paramsProxy.getHeaderBackground());
        // The matcher supplies the base URL that the entry URL later in this method is built on.
        urlMatcher = new GPCAccountURLMatcher(GPCConfigurationManager
            .sharedInstance()
            .configuration());

        WebSettings webSettings = webView.getSettings();

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, a secure page may not load insecure sub-resources, and this
            // setting does not exist on older releases.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUserAgentString(paramsProxy.getUserAgent());

        if (Build.VERSION.SDK_INT > 17) {
            // Exposes closePanel and setTitle to page script under the name IGGAccountBridge, only
            // on API 18 and later.
            webView.addJavascriptInterface(this, "IGGAccountBridge");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A progress of 100 means the page has finished loading, so the bar is hidden; any
                // lower value shows the bar at that percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClientRecordException() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // The detailed error code and description are logged only from API 23 on; older
                // releases log the object's toString instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }
                // Ends the activity only if the failed request was the login page, as decided by
                // isNotLoginPage.
                finishOnLoadError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }
                finishOnLoadError(request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogUtils.d(TAG, "onPageFinished:" + withoutQuery(url));
                LogUtils.d(TAG, "onPageFinished Title:" + view.getTitle());
                // The back arrow is wired to onClick only while the WebView has history, and it is
                // disabled again when there is none.
                if (view.canGoBack()) {
                    LogUtils.d(TAG, "onPageFinished canGoBack");
                    backImage.setBackgroundResource(R.drawable.gpc_a_core_passport_back_bg);
                    backImage.setOnClickListener(GPCPassportWebViewActivity.this);
                } else {
                    LogUtils.d(TAG, "onPageFinished !canGoBack");
                    backImage.setBackgroundResource(R.drawable.gpc_a_core_icon_back_disabled);
                    backImage.setOnClickListener(null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, withoutQuery(url));

                // Any URL containing "/embed/result" is the page's result signal, and the activity
                // finishes whether or not the query parses; with no query it finishes without
                // setting a new result.
                if (url.contains("/embed/result")) {
                    URI uri = URI.create(url);
                    String queryString = uri.getQuery();
                    if (queryString != null) {
                        // For example, "code=0&msg=ok&token=abc" splits into three parts and gives
                        // code "0", msg "ok" and token "abc"; a repeated key keeps its last value,
                        // and unknown keys are ignored.
                        String[] parts = queryString.split("&");

                        try {
                            String code = "";
                            String msg = "";
                            String token = "";

                            for (String part : parts) {
                                // A part without "=" gives -1 here, so substring throws and the
                                // catch records result 16898 with code "114101".
                                int i = part.indexOf("=");
                                String key = part.substring(0, i);
                                String val = part.substring(i + 1);
                                if (QUERY_CODE.equals(key)) {
                                    code = val;
                                } else if (QUERY_MSG.equals(key)) {
                                    msg = val;
                                } else if (QUERY_TOKEN.equals(key)) {
                                    token = val;
                                }
                            }

                            // Only the exact code "0" returns 16897; any other code, including an
                            // empty one when the field is absent, returns 16898 with the page's
                            // values.
                            if (SUCCESS_CODE.equals(code)) {
                                setResultData(16897,
                                    code, msg, token);
                            } else {
                                setResultData(16898,
                                    code, msg, token);
                            }
                        } catch (Exception eCode) {
                            LogUtils.e(TAG, "", eCode);
                            setResultData(16898,
                                "114101", "", "");
                        }
                    }
                    finish();
                }
                // Loading is left to the base client's decision even for a result URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The template has two %s slots, for scenario and timezone; the binding branch fills it
        // directly, while login formats a longer template that adds the audit flag.
        String url = urlMatcher.URL() + "/embed/entry?scenario=%s&timezone=%s";
        String timezone = TimeZone.getDefault().getID();
        if (GPCScenario.IGGPassportScenarioLogin.getScenario() == paramsProxy.getScenario()) {
            // The boolean becomes 1 or 0 for the %d slot, so true yields "&for_audting=1".
            final int forAuditing = (paramsProxy.getIsForAudting() ? TRUE : FALSE);
            url = String.format(urlMatcher.URL() + "/embed/entry?scenario=%s&timezone=%s&for_audting=%d", "sign_in", timezone, forAuditing);
        } else if (GPCScenario.IGGPassportScenarioBinding.getScenario() == paramsProxy.getScenario()) {
            // For example, binding with the time zone "Asia/Tokyo" gives the base URL plus
            // "/embed/entry?scenario=bind&timezone=Asia/Tokyo".
            url = String.format(url, "bind", timezone);
        } else {
            // Any other scenario is only logged, and no branch replaces url.
            LogUtils.e(TAG, "unknown scenario:" + paramsProxy.getScenario());
        }

        // The proxy receives the final URL, so the headers it returns can depend on it.
        Map<String, String> originHeaders = paramsProxy.getHeaders(url);
        Map<String, String> newHeaders = new HashMap<>(originHeaders.size());
        for (String key : originHeaders.keySet()) {
            // Keys are lowercased with Locale.US so the result does not depend on the device
            // locale; for example, "X-Token" becomes "x-token", and keys that differ only by case
            // collapse into one entry.
            newHeaders.put(key.toLowerCase(Locale.US), originHeaders.get(key));
        }
        webView.loadUrl(url, newHeaders);
    }

    /**
     * Returns the URL without its query, so that tokens in it are not logged.
     */
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }

    /**
     * Closes the page with a cancel result.
     */
    @JavascriptInterface
    public void closePanel() {
        // Page script calls this through the bridge, and it gives the same cancel result as the
        // close button.
        setResultData(16899,
            "", "", "");
        finish();
    }

    /**
     * Changes the title on the navbar.
     *
     * @param title The new title.
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        LogUtils.d(TAG, "setTitle(Javascript) Title:" + title);
        // Bridge methods run on a WebView background thread rather than the UI thread, so the view
        // update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
            }
        });
    }

    /**
     * @hide
     */
    private void finishOnLoadError(WebResourceRequest request) {
        // Non-login pages, and any release below Lollipop, keep the activity open; only a failure
        // on the login page ends it with result 16897 and code "114107".
        if (isNotLoginPage(request)) {
            return;
        }

        setResultData(16897, "114107", "", "");
        finish();
    }

    /**
     * @hide
     */
    private boolean isNotLoginPage(WebResourceRequest request) {
        // Below Lollipop the first test short-circuits to true before request.getUrl is reached;
        // otherwise the check is a substring match on "embed/login/index".
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
            TextUtils.isEmpty(request.getUrl().toString()) == true ||
            request.getUrl().toString().contains("embed/login/index") == false;
    }

    /**
     * @hide
     */
    private void setResultData(int result, String exceptionCode, String msg, String igPassportToken) {
        // The caller reads the code and token from the Intent under "KEY_EXCEPTION_CODE" and
        // "IGG_PASSPORT_TOKEN".
        Intent data = new Intent();
        data.putExtra("KEY_EXCEPTION_CODE", exceptionCode);
        data.putExtra("IGG_PASSPORT_TOKEN", igPassportToken);
        // setResult only records the result, which is delivered when the activity finishes; a
        // later call replaces it.
        setResult(result, data);
    }

    /**
     * Called if views with this handler attached were clicked.
     *
     * @param view The instance of {@link View} that is currently clicked.
     * @hide
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The header back area and the close icon both cancel with result 16899 and empty fields.
        if (viewId == R.id.rl_back || viewId == R.id.iv_close) {
            setResultData(16899,
                "", "", "");
            finish();
        }

        // The back arrow has this listener only while the WebView can go back, so a click steps
        // back one page.
        if (viewId == R.id.iv_back_content) {
            webView.goBack();
        }

    }

    /**
     * @hide
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the cancel result 16899 before the key is passed on to the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResultData(16899,
                "", "", "");
        }
        return super.onKeyDown(keyCode, event);
    }
}
