/*
 * Sets out what an embeddable web page component offers: its root view, page loading and
 * navigation, direct access to the underlying WebView, and header-bar styling such as title,
 * colors and button visibility. Page and button events come back through a WebViewState registered
 * with setWebViewState.
 */
package com.garbelix.sdk;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

public interface GPCWebViewLayout {

    View GetLayoutView();
    //for callback
    interface WebViewState{
        void onPageFinished(WebView view, String url);
        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) ;
        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) ;
        /**
         * Returns nothing, so an implementation can only observe the URL; it cannot decide whether
         * the page loads.
         */
        void shouldOverrideUrlLoading(WebView view, String url);
        void closeButtonClickListener();
    }

    //GPCWebView 功能
    void reload();

    void goBack();

    void loadUrl(String url);

    /**
     * Same as loadUrl(String), but sends the given extra HTTP headers with the request.
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    //for client get webview instance, like setting webviewClient
    WebView getWebView();

    //GPCWebViewLayout
    void setHomePageHidden(boolean _isHidden);

    void setHeaderViewBackgroundColor(String headerBackgroundColorString);

    void setWebViewTitle(String _title);

    void setWebViewTitleColor(String TitleColor);

    void setWebViewState(WebViewState _webViewState);

    void goBackClick();

    void setCloseButtonHidden(boolean isHidden);

    void setBackButtonHidden(boolean isHidden);

    void setWebViewNavBarButtonStyle(String style);
}
