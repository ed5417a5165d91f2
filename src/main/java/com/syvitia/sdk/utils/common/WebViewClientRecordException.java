package com.syvitia.sdk.utils.common;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.sdk.utils.common.eventcollection.SDKEvent;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.util.LogUtils;

/**
 * 自定义的WebViewClient，捕获报错记录
 */

public class WebViewClientRecordException extends WebViewClient {
    private static final String TAG = "WebViewClientRecordException";

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtils.e(TAG, failingUrl + " Error code:" + errorCode + ", description:" + description);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android6.0及以上版本由onReceivedError(WebView view, WebResourceRequest request,WebResourceError error)记录
            return;
        }
        SDKEvent errorEvent = new SDKEvent();
        errorEvent.setURL(failingUrl);
        errorEvent.setError(description);
        errorEvent.setMsg(errorCode + ":" + description);
        SDKEventHelper.Companion.sdkAPIFailedEvent(errorEvent);
    }


    @TargetApi(21)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        SDKEvent errorEvent = new SDKEvent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.e(TAG, request.getUrl().toString() + error.toString());
            errorEvent.setURL(request.getUrl().toString());
        } else {
            errorEvent.setHost("ERROR Url for api:" + Build.VERSION.SDK_INT);
            LogUtils.e(TAG, " Error " + error.toString());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errorEvent.setError("" + error.getDescription());
            errorEvent.setMsg(error.getErrorCode() + ":" + error.getDescription());
        } else {
            errorEvent.setError(error.toString());
        }
        SDKEventHelper.Companion.sdkAPIFailedEvent(errorEvent);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        SDKEvent errorEvent = new SDKEvent();
        errorEvent.setURL(error.getUrl());
        errorEvent.setError(error.getPrimaryError() + "");
        errorEvent.setMsg(error.toString());
        SDKEventHelper.Companion.sdkAPIFailedEvent(errorEvent);
    }
}
