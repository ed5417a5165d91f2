/*
 * Runs the passport sign-in or account-binding flow in a web view and returns the outcome to the
 * caller through setResult. onCreate reads the serializable params proxy from the intent and
 * builds the entry URL for the scenario. It loads that URL with the headers the proxy supplies.
 * The page reports back by navigating to a URL containing "/embed/result", whose query is parsed
 * into a code, message, token and new-user flag. Closing, backing out, or a login-page load error
 * also set a result and finish.
 */
package com.garbelix.sdk.account.passport.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCBaseActivity;
import com.garbelix.sdk.GPCWebViewLayout;
import com.garbelix.sdk.account.passport.bean.GPCScenario;
import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.i18n.GPCI18NItem;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.bean.ActivityResultWrapper;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.InsetsHelper;
import com.garbelix.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GPCPassportWebViewActivity extends GPCBaseActivity {


    public static final int FALSE = 0;
    public static final int TRUE = 1;

    public static final String QUERY_CODE = "code";
    public static final String QUERY_MSG = "msg";
    public static final String QUERY_TOKEN = "token";
    public static final String IS_NEW_USER = "is_new_user";

    public static final String SUCCESS_CODE = "0";
    public static final String TAG = "GPCPassportWebViewActivity";

    public static final String PARAMS_PROXY_KEY = "passportParamsProxy";

    public RelativeLayout rootLayout;
    public CommonWebViewLayout webViewLayout;
    public IGPCPassportParamsProxy paramsProxy;


    public IURLMatcher accountWebUrl;

    /**
     * The proxy travels as a Serializable intent extra under PARAMS_PROXY_KEY and is read back in
     * onCreate.
     */
    public static void startActivityForResult(Activity activity, int requestCode, IGPCPassportParamsProxy paramsProxy) {
        Intent intent = new Intent(activity, GPCPassportWebViewActivity.class);
        intent.putExtra(PARAMS_PROXY_KEY, paramsProxy);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only records the result; callers must still call finish to close the activity.
     */
    public static void finishWithResult(GPCPassportWebViewActivity activity, int resultCode, String code, String msg, String token, boolean isNewUser) {
        activity.setPassportResult(resultCode, code, msg, token, isNewUser);
    }

    @Override
    public boolean handleOnBackPressed() {
        // Back first walks the web view's history. Only at its first page does it report 16899
        // with empty values and close.
        if (webViewLayout.getWebView().canGoBack()) {
            webViewLayout.getWebView().goBack();
        } else {
            setPassportResult(16899, "", "", "", false);
            finish();
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result delivered here is re-posted as an "activity_result_received" notification
        // that wraps the request code, result code and data.
        GPCNotification notification = new GPCNotification("activity_result_received",
                new ActivityResultWrapper(requestCode, resultCode, data));
        ModulesManager.notificationCenter().postNotification(notification);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*
        hide the system title bar
         */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Layout direction is set on the decor view before setContentView, so the inflated layout
        // starts out in the right direction.
        applyLayoutDirection();

        setContentView(R.layout.gpc_a_misc_activity_passport_webview);
        rootLayout = findViewById(R.id.layout_root);
        InsetsHelper.enableEdgeToEdge(getWindow());

        paramsProxy = (IGPCPassportParamsProxy) this.getIntent().getSerializableExtra(PARAMS_PROXY_KEY);
        accountWebUrl = ModulesManager.getLocalConfigManager().getWebUrl("account");

        webViewLayout = new CommonWebViewLayout(this);
        // Audit mode restyles the header with the proxy's background colour, a white title and nav
        // bar button style "1".
        if (paramsProxy.getIsForAudting()) {
            webViewLayout.setHeaderViewBackgroundColor(paramsProxy.getHeaderBackground());
            webViewLayout.setWebViewNavBarButtonStyle("1");
            webViewLayout.setWebViewTitleColor("#FFFFFF");
        }
        rootLayout.addView(webViewLayout);

        webViewLayout.setWebViewState(new GPCWebViewLayout.WebViewState() {
            @Override
            public void closeButtonClickListener() {
                // The close button reports 16899 with empty values, the same result as backing out
                // of the first page.
                finishWithResult(GPCPassportWebViewActivity.this, 16899, "", "", "", false);
                finish();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Load errors and HTTP errors both go through handleRequestError, which only acts
                // when the failing URL is the login page.
                dispatchRequestError(GPCPassportWebViewActivity.this, request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                dispatchRequestError(GPCPassportWebViewActivity.this, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, url);
                // Only result URLs are acted on in this callback; any other URL passes through
                // untouched.
                if (url.contains("/embed/result")) {
                    // java.net.URI returns the query already percent-decoded, and it is then split
                    // on '&'. For "code=0&token=t1&is_new_user=1" the loop yields codeResult "0",
                    // tokenResult "t1" and isNewUserResult "1".
                    String query = URI.create(url).getQuery();
                    if (query != null) {
                        String[] params = query.split("&");
                        try {
                            String codeResult = "";
                            String msgResult = "";
                            String tokenResult = "";
                            String isNewUserResult = "0";
                            for (String param : params) {
                                // Each pair splits at its first '=', so a value may itself contain
                                // '='. A pair with no '=' makes substring throw, which the catch
                                // reports as 16898 with code "114101". A repeated key keeps its
                                // last value.
                                int index = param.indexOf("=");
                                String key = param.substring(0, index);
                                String value = param.substring(index + 1);
                                if (QUERY_CODE.equals(key)) {
                                    codeResult = value;
                                } else if (QUERY_MSG.equals(key)) {
                                    msgResult = value;
                                } else if (QUERY_TOKEN.equals(key)) {
                                    tokenResult = value;
                                } else if (IS_NEW_USER.equals(key)) {
                                    isNewUserResult = value;
                                }
                            }

                            // Code "0" gives 16897, with the new-user flag true only when
                            // is_new_user is exactly "1", so the example above gives 16897 and
                            // true. Any other code gives 16898 with the flag forced to false.
                            if (SUCCESS_CODE.equals(codeResult)) {
                                finishWithResult(GPCPassportWebViewActivity.this, 16897, codeResult, msgResult, tokenResult, TextUtils.equals("1", isNewUserResult));
                            } else {
                                finishWithResult(GPCPassportWebViewActivity.this, 16898, codeResult, msgResult, tokenResult, false);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            finishWithResult(GPCPassportWebViewActivity.this, 16898, "114101", "", "", false);
                        }
                    }
                    // The activity closes on every result URL, even one without a query, in which
                    // case no result was set here.
                    finish();
                }
            }

        });


        // Login formats scenario "sign_in" plus the audit flag, giving for example
        // ".../embed/entry?scenario=sign_in&for_audting=1". Binding formats "bind". An unknown
        // scenario is only logged, and the URL keeps its literal "%s".
        String entryUrl = accountWebUrl.URL() + "/embed/entry?scenario=%s";
        if (GPCScenario.PassportScenarioLogin.getScenario() == paramsProxy.getScenario()) {
            entryUrl = accountWebUrl.URL() + "/embed/entry?scenario=%s&for_audting=%d";

            int auditFlag = paramsProxy.getIsForAudting() ? 1 : 0;
            entryUrl = String.format(Locale.US, entryUrl, "sign_in", auditFlag);
        } else if (GPCScenario.PassportScenarioBinding.getScenario() == paramsProxy.getScenario()) {
            entryUrl = String.format(Locale.US, entryUrl, "bind");
        } else {
            LogUtils.e(TAG, "unknown scenario:" + paramsProxy.getScenario());
        }

        String processingURL;
        try {
            // The decoded processing URL is used only to ask the proxy for headers; the page
            // itself loads entryUrl. If UTF-8 is unsupported, the raw entry URL is used instead.
            processingURL = URLDecoder.decode(webViewLayout.getProcessingURL(entryUrl), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            processingURL = entryUrl;
        }

        Map<String, String> headerMap = paramsProxy.getHeaders(processingURL);
        // Proxy header names are lower-cased. Common headers are added afterwards without
        // lower-casing and replace any entry with the same key.
        Map<String, String> headers = new HashMap<>(headerMap.size());
        for (String key : headerMap.keySet()) {
            headers.put(key.toLowerCase(Locale.US), headerMap.get(key));
        }
        Map<String, String> commonHeaders = paramsProxy.getCommonWebViewRequestHeaders();
        if (commonHeaders != null) {
            headers.putAll(commonHeaders);
        }
        webViewLayout.loadUrl(entryUrl, headers);
    }

    /*
     Uses right-to-left layout for Arabic, left-to-right otherwise.
     */
    public void applyLayoutDirection() {
        if (GPCI18NHelper.getCurrentI18NItem().getLocale().equals(GPCI18NItem.ARB.getLocale())) {
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Packs the code, token and new-user flag as extras under fixed keys and sets them with
     * resultCode; it does not finish the activity.
     */
    public final void setPassportResult(int resultCode, String codeResult, String msgResult, String tokenResult, boolean isNewUserResult) {
        Intent intent = new Intent();
        intent.putExtra("KEY_EXCEPTION_CODE", codeResult);
        intent.putExtra("PASSPORT_TOKEN", tokenResult);
        intent.putExtra("GPC_PASSPORT_IS_NEW_USER", isNewUserResult);
        setResult(resultCode, intent);
    }

    /**
     * True when the URL is empty or lacks "embed/login/index", so only failures of the login page
     * itself count.
     */
    public final boolean isNotLoginPage(WebResourceRequest request) {
        return TextUtils.isEmpty(request.getUrl().toString()) || !request.getUrl().toString().contains("embed/login/index");
    }

    public static void dispatchRequestError(GPCPassportWebViewActivity activity, WebResourceRequest request) {
        activity.handleRequestError(request);
    }

    public final void handleRequestError(WebResourceRequest request) {
        // Errors on other pages are ignored. A login-page error closes the activity with result
        // 16897 and code "114107".
        if (isNotLoginPage(request)) {
            return;
        }

        setPassportResult(16897, "114107", "", "", false);
        finish();
    }
}
