/*
 * Hosts the passport web login page in a WebView and turns its outcome into an activity result for
 * IGGPassportLoginManager. onCreate reads the serialized params proxy, configures the WebView, and
 * loads the sign-in or bind URL with the proxy's headers. The flow ends when the page navigates to
 * the passport result URL, whose code, msg and token query decides success or failure. It also
 * ends when the page calls closePanel through the IGGAccountBridge interface, when the embedded
 * login page fails to load, or when the user presses close, header back or the device back key.
 * Apart from a result URL with no query, each of these paths sets a result code and the
 * KEY_EXCEPTION_CODE and KEY_TOKEN extras through finishWithResult.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * IGG Passport WebView Activity
 *
 */
public class IGGPassportWebViewActivity extends Activity implements View.OnClickListener {

    /**
     * Query keys and the success value matched against the result URL in shouldOverrideUrlLoading.
     */
    public static final String QUERY_CODE = "code";
    public static final String QUERY_MSG = "msg";
    public static final String QUERY_TOKEN = "token";
    public static final String SUCCESS_CODE = "0";
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    /**
     * Intent extra key that carries the serialized params proxy from startActivityForResult to
     * onCreate.
     */
    private static final String PASSPORT_PARAMS_PROXY_KEY = "passportParamsProxy";
    private static final String TAG = "IGGPassportWebView";
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backImage;
    private ImageView closeImage;
    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private IIGGPassportParamsProxy paramsProxy;

    /**
     * Opens the passport web login page.
     *
     * @param activity host Activity
     */
    public static void startActivityForResult(Activity activity, int requestCode, IIGGPassportParamsProxy paramsProxy) {

        // The proxy goes into the Intent as a Serializable, and the outcome returns to the
        // caller's onActivityResult under requestCode.
        Intent intent = new Intent(activity, IGGPassportWebViewActivity.class);
        intent.putExtra(PASSPORT_PARAMS_PROXY_KEY, paramsProxy);

        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.iggsdk_a_core_activity_igg_passport_webview);

        this.backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        this.webView = (WebView) findViewById(R.id.wv_auth_content);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_web_content_load_progress);
        this.headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        this.backImage = (ImageView) findViewById(R.id.iv_back_content);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.closeImage = (ImageView) findViewById(R.id.iv_close);


        this.titleView.setText("");
        // The in-page back image starts disabled with no click handler; onPageFinished enables it
        // once the WebView has history.
        this.backImage.setBackgroundResource(R.drawable.iggsdk_a_core_icon_back_disabled);

        this.backLayout.setOnClickListener(this);
        this.backImage.setOnClickListener(null);
        this.closeImage.setOnClickListener(this);


        // Precondition: the activity must be started with this extra, as startActivityForResult
        // does; without it paramsProxy is null and the next line throws.
        this.paramsProxy = (IIGGPassportParamsProxy) this.getIntent().getSerializableExtra(PASSPORT_PARAMS_PROXY_KEY);

        this.headerLayout.setBackgroundColor(paramsProxy.getHeaderBackground());

        WebSettings webSettings = this.webView.getSettings();

        // JavaScript is needed for the IGGAccountBridge calls. Mixed content is blocked on API 21
        // and above, and saving passwords and form data is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        String user_angent = paramsProxy.getUserAgent();
        webSettings.setUserAgentString(user_angent);
        // The page sees only the @JavascriptInterface methods closePanel and setTitle, under the
        // name IGGAccountBridge. On API 17 and below the bridge is not registered, so the page
        // cannot close or retitle the panel.
        if (Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(this, "IGGAccountBridge");
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and otherwise shown with the current value.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }

        });
        this.webView.setWebViewClient(new WebViewClientRecordException() {

            // Both network and HTTP errors go to handleLoadError, which closes the activity only
            // when the failing request is the embedded login page; failures of other resources are
            // only logged.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }

                handleLoadError(request);
            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }
                handleLoadError(request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(TAG, "onPageFinished:" + url);
                LogUtils.d(TAG, "onPageFinished Title:" + view.getTitle());

                // Checked again after every page load: the in-page back image gets a click handler
                // only while the WebView has history, and clicking it then calls goBack.
                if (view.canGoBack()) {
                    LogUtils.d(TAG, "onPageFinished canGoBack");
                    backImage.setBackgroundResource(R.drawable.iggsdk_a_core_passport_back_bg);
                    backImage.setOnClickListener(IGGPassportWebViewActivity.this);
                } else {
                    LogUtils.d(TAG, "onPageFinished !canGoBack");
                    backImage.setBackgroundResource(R.drawable.iggsdk_a_core_icon_back_disabled);
                    backImage.setOnClickListener(null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, url);
                // Intercepts navigation to the passport result URL. For example, the query
                // code=0&token=abc gives RESULT_CODE_SUCEESS with token abc, while code=1001 gives
                // RESULT_CODE_FAILED with code 1001, which the manager reports as a cancel. A
                // query part without '=' makes indexOf return -1 so substring throws, and the
                // catch turns that into failure code 114101.
                if (url != null && url.startsWith(IGGURLHelper.getIGGPassportResultURL())) {
                    String query = URI.create(url).getQuery();
                    if (query != null) {
                        String[] array = query.split("&");
                        try {
                            String code = "";
                            String msg = "";
                            String token = "";
                            for (String n : array) {
                                int i = n.indexOf("=");
                                String key = n.substring(0, i);
                                String value = n.substring(i + 1);

                                if (QUERY_CODE.equals(key)) {
                                    code = value;
                                } else if (QUERY_MSG.equals(key)) {
                                    msg = value;
                                } else if (QUERY_TOKEN.equals(key)) {
                                    token = value;
                                }
                            }

                            if (SUCCESS_CODE.equals(code)) {
                                finishWithResult(IGGPassportLoginManager.RESULT_CODE_SUCEESS, code, msg, token);
                            } else {
                                finishWithResult(IGGPassportLoginManager.RESULT_CODE_FAILED, code, msg, token);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            String code = "114101";
                            finishWithResult(IGGPassportLoginManager.RESULT_CODE_FAILED, code, "", "");
                        }
                    }
                    // Closes for any result URL. With a null query no result was set, so the
                    // caller gets RESULT_CANCELED with no data and the manager ignores it.
                    finish();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        // Login fills the auditing URL template with sign_in, the device time-zone id and the 1 or
        // 0 review flag. Binding fills the plain auth template with bind and the time-zone id. An
        // unknown scenario is logged and the unformatted auth URL is loaded.
        String url = IGGURLHelper.getIGGPassportAuthURL();
        String timeZoneId = TimeZone.getDefault().getID();
        if (IGGPassportScenario.IGGPassportScenarioLogin.getScenario() == paramsProxy.getScenario()) {
            url = String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", timeZoneId, paramsProxy.getIsForAudting() ? 1 : 0);
        } else if (IGGPassportScenario.IGGPassportScenarioBinding.getScenario() == paramsProxy.getScenario()) {
            url = String.format(url, "bind", timeZoneId);
        } else {
            LogUtils.e(TAG, "unknown scenario:" + paramsProxy.getScenario());
        }
        // Headers are built for the final URL and their names are lowercased with Locale.US; names
        // that differ only in case merge into one entry.
        Map<String, String> headers = paramsProxy.getHeaders(url);
        Map<String, String> webViewHeaders = new HashMap<String, String>(headers.size());
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            webViewHeaders.put(key.toLowerCase(Locale.US), value);
        }
        webView.loadUrl(url, webViewHeaders);


    }

    /**
     * Called from page JavaScript; reports a cancel in the same way as the close button.
     */
    @JavascriptInterface
    public void closePanel() {
        finishWithResult(IGGPassportLoginManager.RESULT_CODE_CANCEL,"", "", "");
        finish();
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        LogUtils.d(TAG, "setTitle(Javascript) Title:" + title);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
            }
        });


    }

    // Closes the page with a network error only when the embedded login page fails to load
    private void handleLoadError(WebResourceRequest request) {

        if (isNotLoginEmbedRequest(request)) {
            return;
        }
        String noNetWorkErrorCode = "114107";
        finishWithResult(IGGPassportLoginManager.RESULT_CODE_FAILED, noNetWorkErrorCode, "", "");
        finish();
    }

    /**
     * Returns true, meaning the error is ignored, below API 21, for an empty URL, or when the URL
     * does not contain embed/login/index.
     */
    private boolean isNotLoginEmbedRequest(WebResourceRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        if (TextUtils.isEmpty(request.getUrl().toString())) {
            return true;
        }
        if (request.getUrl().toString().contains("embed/login/index")) {
            return false;
        }
        return true;
    }

    /**
     * Only sets the result. Every caller calls finish itself except onKeyDown, which relies on the
     * default back handling to close the activity.
     */
    private void finishWithResult(int resultCode, String code, String msg, String token) {
        Intent intent = new Intent();
        intent.putExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE, code);
        intent.putExtra(IGGPassportLoginManager.KEY_TOKEN, token);
        setResult(resultCode, intent);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header back area and the close icon both cancel, while the in-page back image only
        // steps back through WebView history.
        if (id == R.id.rl_back || id == R.id.iv_close) {
            finishWithResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "", "");
            finish();

        }

        if (id == R.id.iv_back_content) {
            webView.goBack();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always cancels, even when the WebView has history; the default back
        // handling then closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "", "");
        }

        return super.onKeyDown(keyCode, event);
    }


}
