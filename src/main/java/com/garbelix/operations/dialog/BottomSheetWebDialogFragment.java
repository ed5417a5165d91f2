/*
 * Shows a web page inside a bottom-sheet dialog fragment, with a back, title and close header, a
 * loading layer with a progress bar, and an error layer with a reload button. The caller stores a
 * URL with setUrl, initView builds the WebView and its settings, and initData loads the stored
 * URL, so setUrl must be called before initData runs. The webState field is written by navigation
 * actions and by the WebView callbacks, and updateUIByWebState turns it into which single layer is
 * visible.
 */
package com.garbelix.operations.dialog;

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
 * Handles its own clicks in onClick by comparing the clicked view with the stored header and
 * reload views; unlike the dialog variant, it has no mask view.
 */
public class BottomSheetWebDialogFragment extends BaseBottomDialogFragment implements View.OnClickListener {
    private static final String TAG = "BottomSheetWebDialog";
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivClose;
    private RelativeLayout layoutWebViewContainer;
    private WebView webView;
    private TextView btnReload;


    private RelativeLayout layoutError;
    private TextView tvLoadErrorTip;

    private RelativeLayout layoutLoading;
    private ProgressBar progressBar;

    /**
     * Set by setUrl and read once by initData to start the first load.
     */
    private String originalUrl;

    /**
     * Starts as LOADING. Error callbacks set ERROR, and onPageFinished upgrades the state to
     * SUCCESS only when no error was recorded.
     */
    private WebState webState = WebState.LOADING;

    @Override
    public int getLayoutId() {
        return R.layout.ops_dialog_bottom_sheet_fragment;
    }

    /**
     * Goes back in the WebView history when there is any, and dismisses the fragment otherwise,
     * always reporting the press as handled. The LOADING reset clears a stale ERROR so the
     * previous page can show.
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
        // requireContext throws if the fragment is not attached, so the view can only be built
        // while it is attached.
        webView = new WebView(requireContext());
        // -1 by -1 is MATCH_PARENT in both dimensions, so the WebView fills its container.
        layoutWebViewContainer.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
        layoutError = view.findViewById(R.id.rl_load_error);
        tvLoadErrorTip = view.findViewById(R.id.tv_load_error_tip);
        tvLoadErrorTip.setText(GPCI18NHelper.getString("ops_a_load_failed"));
        btnReload = view.findViewById(R.id.bt_reload);
        btnReload.setText(GPCI18NHelper.getString("ops_a_reload"));
        layoutLoading = view.findViewById(R.id.rl_loading);
        progressBar = view.findViewById(R.id.progress);

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        // getDialog() must return a dialog by this point, because setDecorViewRTL dereferences its
        // window.
        setDecorViewRTL();
        initRTLUI();
        setRippleUI();

        // Runs after every findViewById because the WebView callbacks update progressBar, ivBack
        // and the layers.
        initWebView();
    }

    @Override
    public void initData() {
        // Loads whatever setUrl stored; if setUrl was never called, the URL passed to the WebView
        // is null.
        loadUrl(originalUrl);
    }

    /**
     * The checks are independent ifs, and the back button does nothing when the WebView has no
     * history.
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
        // Resets to LOADING and shows the loading layer before reloading, so a successful retry
        // after an error can reach SUCCESS.
        if (v == btnReload) {
            webState = WebState.LOADING;
            updateUIByWebState();
            webView.reload();
        }
    }

    public void setUrl(String url) {
        this.originalUrl = url;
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
        // Passwords and form data are not saved, while DOM storage stays enabled.
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //设置Webview中UA的默认值
        settings.setUserAgentString(UserAgentHelperKt.generateWebUA(getContext(), settings.getUserAgentString(), ""));

        webView.setWebViewClient(new WebViewClient() {

            // This is the only place the layers change once a load ends. For example, after a
            // failed main-frame request, onReceivedError sets ERROR, and this method keeps it and
            // shows the error layer. The back icon is refreshed because the history may have
            // grown.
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
                // Sub-resource failures such as a missing image do not fail the page; only the
                // main frame counts.
                if (request.isForMainFrame()) {
                    webState = WebState.ERROR;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default super implementation cancels the request, and any SSL error marks
                // the page as ERROR.
                super.onReceivedSslError(view, handler, error);
                LogUtils.e(TAG, "onReceivedSslError:");
                webState = WebState.ERROR;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtils.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT);
                LogUtils.d(TAG, "shouldOverrideUrlLoading url:" + request.getUrl());
                // Only logs and returns the default result, so the WebView handles the navigation
                // itself.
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
                // This older overload sets ERROR for any failing URL, without a main-frame check.
                webState = WebState.ERROR;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Mirrors the 0 to 100 load progress onto the bar in the loading layer.
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * 加载界面
     */
    private void loadUrl(String url) {
        // Shows the loading layer before the load starts, so stale content or an error is hidden.
        webState = WebState.LOADING;
        updateUIByWebState();
        webView.loadUrl(url);
    }

    private void showErrorView() {
        layoutLoading.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        // Resetting to 0 makes each new load start from an empty bar.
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

    private void updateBackUIState() {
        if (webView.canGoBack()) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }
    }

    /**
     * Each show method leaves exactly one of the loading layer, the WebView and the error layer
     * visible. A state matching none of these branches changes nothing.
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
        // Flips the back arrow horizontally when the current i18n locale equals the Arabic item's
        // locale.
        if (GPCI18NHelper.getCurrentI18NItem().getLocale().equals(GPCI18NItem.ARB.getLocale())) {
            ivBack.setScaleX(-1);
        } else {
            ivBack.setScaleX(1);
        }
    }

    private void setDecorViewRTL() {
        // Uses the same locale test to set the dialog window's layout direction.
        if (GPCI18NHelper.getCurrentI18NItem().getLocale().equals(GPCI18NItem.ARB.getLocale())) {
            getDialog().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getDialog().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    private void setRippleUI() {
        ivBack.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ops_a_bg_ripple_gray_radius_100));
        ivClose.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ops_a_bg_ripple_gray_radius_100));
        // The cast assumes a RippleDrawable. If the resource resolves to null, the method returns
        // and the reload button keeps its layout background.
        RippleDrawable drawable = (RippleDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ops_a_bg_ripple_gray);
        if (drawable == null) {
            return;
        }
        if (drawable.getNumberOfLayers() > 0) {
            // Recolours the first layer, assumed to be a GradientDrawable, with a fixed color
            // before it is used as the reload button's background.
            GradientDrawable shape = (GradientDrawable) drawable.getDrawable(0);
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#333333"));
            shape.setColor(colorStateList);
        }
        btnReload.setBackground(drawable);
    }

}
