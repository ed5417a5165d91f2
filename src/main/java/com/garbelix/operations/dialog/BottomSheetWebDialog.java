/*
 * Shows a web page inside a bottom-sheet dialog, with a back, title and close header, a loading
 * layer with a progress bar, and an error layer with a reload button. initView builds the WebView
 * in code, wires the click listeners, applies right-to-left and ripple styling, and then
 * configures the WebView. loadUrl uses the WebView, so it must be called after initView has run.
 * The webState field is written by navigation actions and by the WebView callbacks, and
 * updateUIByWebState maps it to whichever one of the three layers is visible.
 */
package com.garbelix.operations.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.i18n.GPCI18NItem;
import com.garbelix.operations.sdk.R;
import com.garbelix.util.LogUtils;
import com.garbelix.operations.utils.UserAgentHelperKt;
import com.garbelix.operations.web.WebState;

/**
 * Handles its own clicks in onClick, matching the clicked view against the stored header, reload
 * and mask views by identity.
 */
public class BottomSheetWebDialog extends BaseBottomDialog implements View.OnClickListener {
    private static final String TAG = "BottomSheetWebDialog";
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivClose;
    private RelativeLayout layoutWebViewContainer;
    private WebView webView;
    private TextView btnReload;
    private View mask;


    private RelativeLayout layoutError;
    private TextView tvLoadErrorTip;

    private RelativeLayout layoutLoading;
    private ProgressBar progressBar;

    /**
     * Holds the last URL passed to loadUrl; nothing in this class reads it back afterwards.
     */
    private String originalUrl;

    /**
     * Starts as LOADING. Error callbacks set ERROR, and onPageFinished promotes the state to
     * SUCCESS only when no error was recorded, so it must be reset to LOADING before each new
     * navigation.
     */
    private WebState webState = WebState.LOADING;

    public BottomSheetWebDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BottomSheetWebDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ops_dialog_bottom_sheet;
    }

    /**
     * Walks back through the WebView history when there is any, and dismisses the dialog
     * otherwise. It always returns true to report the press as handled. Resetting to LOADING
     * clears an earlier ERROR, so the next onPageFinished can show the page.
     */
    @Override
    public boolean handleOnBackPressed() {
        if (webView.canGoBack()) {
            webState = WebState.LOADING;
            webView.goBack();
        } else {
            dismiss();
        }
        return true;
    }

    @Override
    public void initView() {
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        ivClose = view.findViewById(R.id.iv_close);
        layoutWebViewContainer = view.findViewById(R.id.layout_webview_container);
        // The WebView is created in code and added with -1 by -1, which is MATCH_PARENT in both
        // dimensions, so it fills its container.
        webView = new WebView(getContext());
        layoutWebViewContainer.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
        layoutError = view.findViewById(R.id.rl_load_error);
        tvLoadErrorTip = view.findViewById(R.id.tv_load_error_tip);
        tvLoadErrorTip.setText(GPCI18NHelper.getString("ops_a_load_failed"));
        btnReload = view.findViewById(R.id.bt_reload);
        btnReload.setText(GPCI18NHelper.getString("ops_a_reload"));
        layoutLoading = view.findViewById(R.id.rl_loading);
        progressBar = view.findViewById(R.id.progress);
        mask = view.findViewById(R.id.mask);

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        mask.setOnClickListener(this);

        // Runs after the findViewById calls because the RTL and ripple helpers style ivBack,
        // ivClose and btnReload.
        setDecorViewRTL();
        initRTLUI();
        setRippleUI();

        // Comes last because the WebView callbacks touch progressBar, ivBack and the layout layers
        // found above.
        initWebView();
    }

    /**
     * Shows the loading layer before starting the load, so the previous page or error layer is
     * hidden while the new page loads.
     */
    public void loadUrl(String url) {
        this.originalUrl = url;
        webState = WebState.LOADING;
        updateUIByWebState();
        webView.loadUrl(originalUrl);
    }

    /**
     * The checks are independent ifs. The back button does nothing when there is no history, and
     * tapping the mask dismisses the dialog just like the close button.
     */
    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            dismiss();
        }
        if (v == ivBack) {
            if (webView.canGoBack()) {
                webState = WebState.LOADING;
                webView.goBack();
            }
        }
        // Sets LOADING and refreshes the layers before reloading, which clears a previous ERROR so
        // a successful retry can end in SUCCESS.
        if (v == btnReload) {
            webState = WebState.LOADING;
            updateUIByWebState();
            webView.reload();
        }
        if (v == mask) {
            dismiss();
        }
    }

    /**
     * 初始化WebView设置
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        //设置 WebView 对混合内容（http 与 https）的处理方式，此处采用兼容模式，仅允许加载图片等被动混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //用于设置是否支持运行 JavaScript 缺省值为false
        settings.setJavaScriptEnabled(true);
        // Passwords and form data are not saved, while DOM storage stays enabled for the page's
        // scripts.
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //设置Webview中UA的默认值
        settings.setUserAgentString(UserAgentHelperKt.generateWebUA(getContext(), settings.getUserAgentString(), ""));

        webView.setWebViewClient(new WebViewClient() {

            // This is the only point where the layers switch after a load. For example, when a
            // main-frame load fails, onReceivedError sets ERROR first, and this method then keeps
            // ERROR and shows the error layer. The back icon is refreshed because the history may
            // have changed.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.i(TAG, "onPageFinished url:" + url);
                if (webState != WebState.ERROR) {
                    webState = WebState.SUCCESS;
                }
                updateBackUIState();
                updateUIByWebState();
            }

            /**
             * 在android 6.0以上会回调这个方法
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + ";" + error.getDescription());
                // Only main-frame failures mark the page as failed, so a broken image or script on
                // an otherwise loaded page still ends in SUCCESS.
                if (request.isForMainFrame()) {
                    webState = WebState.ERROR;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default super implementation cancels the request, and any SSL error, for any
                // resource, marks the whole page as ERROR.
                super.onReceivedSslError(view, handler, error);
                LogUtils.e(TAG, "onReceivedSslError:");
                webState = WebState.ERROR;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtils.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT);
                LogUtils.d(TAG, "shouldOverrideUrlLoading url:" + request.getUrl());
                // Only logs and returns the default result, so the WebView keeps handling
                // navigation itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            /**
             *  旧版本系统回调的错误方法，已弃用
             */
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e(TAG, "onReceivedError:" + errorCode + ";" + description);
                // Unlike the newer overload, this one sets ERROR without checking whether the
                // failure was in the main frame.
                webState = WebState.ERROR;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Feeds the 0 to 100 load progress into the bar on the loading layer.
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    private void showErrorView() {
        layoutLoading.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        // Resets the bar to 0 so that a reload or back navigation starts from an empty bar.
        progressBar.setProgress(0);
        layoutLoading.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);
    }

    private void showSuccessfulView() {
        layoutLoading.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
    }

    /**
     * Shows the back icon only while the WebView has history to return to.
     */
    private void updateBackUIState() {
        if (webView.canGoBack()) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }
    }

    /**
     * Each show method makes exactly one of the loading layer, the WebView and the error layer
     * visible. A state that matches none of these branches leaves the layers unchanged.
     */
    private void updateUIByWebState() {
        if (webState == WebState.LOADING) {
            showLoadingView();
        } else if (webState == WebState.SUCCESS) {
            showSuccessfulView();
        } else if (webState == WebState.ERROR) {
            showErrorView();
        }
    }

    private void initRTLUI() {
        // Mirrors the back arrow horizontally when the current i18n locale equals the Arabic
        // item's locale.
        if (GPCI18NHelper.getCurrentI18NItem().getLocale().equals(GPCI18NItem.ARB.getLocale())) {
            ivBack.setScaleX(-1);
        } else {
            ivBack.setScaleX(1);
        }
    }

    private void setDecorViewRTL() {
        // Uses the same locale test to set the window's layout direction, so the header mirrors as
        // well.
        if (GPCI18NHelper.getCurrentI18NItem().getLocale().equals(GPCI18NItem.ARB.getLocale())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    private void setRippleUI() {
        ivBack.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ops_a_bg_ripple_gray_radius_100));
        ivClose.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ops_a_bg_ripple_gray_radius_100));
        // The cast assumes this resource is a RippleDrawable. If it resolves to null, the method
        // returns before the reload button gets any background.
        RippleDrawable drawable = (RippleDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ops_a_bg_ripple_gray);
        if (drawable == null) {
            return;
        }
        if (drawable.getNumberOfLayers() > 0) {
            // The first layer is assumed to be a GradientDrawable, and it is recoloured with a
            // fixed color before the drawable becomes the reload button's background.
            GradientDrawable shape = (GradientDrawable) drawable.getDrawable(0);
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#333333"));
            shape.setColor(colorStateList);
        }
        btnReload.setBackground(drawable);
    }

}
