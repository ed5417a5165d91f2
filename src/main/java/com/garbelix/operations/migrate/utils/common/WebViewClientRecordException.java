/*
 * Extends WebViewClient to log page load errors and report SSL and resource errors as SDK failure
 * events with URL, error code and message. Each override calls the superclass first, so default
 * WebView handling still applies.
 */
package com.garbelix.operations.migrate.utils.common;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEvent;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.util.LogUtils;
public class WebViewClientRecordException extends WebViewClient {
    private static final String TAG = "WebViewClientRecordException";

    /**
     * This older callback only logs the numeric code, description and URL; it raises no event.
     */
    @Override
    public void onReceivedError(WebView webView, int i, String description, String url) {
        super.onReceivedError(webView, i, description, url);
        LogUtils.e(TAG, url + " Error code:" + i + ", description:" + description);
    }

    /**
     * The default WebViewClient handling, reached through super, cancels the load; the event's
     * error is the primary SSL error number as text.
     */
    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        SDKEvent event = new SDKEvent();
        event.setURL(sslError.getUrl());
        event.setError(sslError.getPrimaryError() + "");
        event.setMsg(sslError.toString());
        SDKEventHelper.Companion.sdkAPIFailedEvent(event);
    }

    /**
     * The event message joins the platform error code and description, for example "-2:" followed
     * by the description text.
     */
    @Override
    public void onReceivedError(WebView webResourceView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webResourceView, webResourceRequest, webResourceError);
        SDKEvent event = new SDKEvent();
        LogUtils.e(TAG, webResourceRequest.getUrl().toString() + webResourceError.toString());
        event.setURL(webResourceRequest.getUrl().toString());
        event.setError(webResourceError.getDescription() + "");
        event.setMsg(webResourceError.getErrorCode() + ":" + webResourceError.getDescription());
        SDKEventHelper.Companion.sdkAPIFailedEvent(event);
    }
}
