/*
 * Reports failed API calls as SDK events when remote API profiling is switched on in the log
 * module. A response becomes an event only when the profiling config accepts its HTTP code, and
 * the event carries the code, the URL and a message built from the headers and body. While
 * profiling is open, an exception becomes an event carrying the most specific throwable and its
 * stack trace. Requests pass through unchanged.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.common.eventcollection.SDKEvent;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.sdk.utils.modules.ModulesManager;

public class EventCollectionLogInterceptor implements HTTPInterceptor {
    public static final String TAG = "EventCollectionLogInterceptor";

    @Override
    public void interceptRequest(HTTPRequest request) {

    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        // Each link of the profiling chain is null-checked before use, so a missing profiling or
        // remote API config skips reporting. isValidResponseCode decides which codes count.
        if (response != null &&
                ModulesManager.logModule().getProfiling() != null &&
                ModulesManager.logModule().getProfiling().getRemoteApi() != null &&
                ModulesManager.logModule().getProfiling().getRemoteApi().isOpen() &&
                ModulesManager.logModule().getProfiling().getRemoteApi().isValidResponseCode(response.getCode())) {
            SDKEvent sdkEvent = new SDKEvent();
            sdkEvent.setHTTPCode(response.getCode());
            sdkEvent.setURL(request.getUrl());

            // The message is the headers' string form, then a newline and the body text when a
            // body exists. When there are neither headers nor body, the fallback text below
            // replaces the empty message.
            StringBuilder msg = new StringBuilder();
            if (response.getHeaders() != null) {
                msg.append(response.getHeaders().toString());
            }
            if (response.getBody() != null) {
                msg.append("\n");
                msg.append(response.getBody().getString());
            }

            sdkEvent.setMsg(msg.toString());
            if (TextUtils.isEmpty(sdkEvent.getMsg())) {
                sdkEvent.setMsg("response body and header is null.");
            }
            SDKEventHelper.Companion.sdkAPIFailedEvent(sdkEvent);
        }
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {
        if (ModulesManager.logModule().getProfiling() != null &&
                ModulesManager.logModule().getProfiling().getRemoteApi() != null &&
                ModulesManager.logModule().getProfiling().getRemoteApi().isOpen()) {
            // Picks the deepest of up to two levels. For example, if an HTTPException wraps an
            // IOException caused by a SocketTimeoutException, the event gets the
            // SocketTimeoutException. If there is no wrapped throwable, the HTTPException itself
            // is used.
            Throwable exception = e;
            if (e.getThrowable() != null) {
                exception = e.getThrowable();
            }
            if (e.getThrowable() != null && e.getThrowable().getCause() != null) {
                exception = e.getThrowable().getCause();
            }
            SDKEvent sdkEvent = new SDKEvent();
            sdkEvent.setException(exception);
            // The URL is set only when present, whereas the response path sets it unconditionally.
            if (request.getUrl() != null) {
                sdkEvent.setURL(request.getUrl());
            }

            sdkEvent.setMsg(Log.getStackTraceString(exception));
            SDKEventHelper.Companion.sdkAPIFailedEvent(sdkEvent);
        }
    }
}
