/*
 * Performs one timed HTTP fetch of an app config and reports at most one success or failure to its
 * listener. start schedules this object as a timer task and then issues the request without retry.
 * Whichever of run (timeout) and onHeadersRequestFinished (response) gets the lock first reports;
 * both are synchronized and share the isCancel flag, so the other one stays silent. A response is
 * accepted only when it has headers, a non-empty body and an X-IGG header, and
 * IGGAppConfData.create returns data; every other outcome becomes a failure with an error code.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import org.jetbrains.annotations.NotNull;

public class LoadAppConfigFormServerRunnable implements ILegacyServiceClient.HeadersRequestListener , Runnable {

    private static String TAG = LoadAppConfigFormServerRunnable.class.getSimpleName();

    private HTTPCall httpCall;

    private ILegacyServiceClient service;
    private Context context;

    private String serviceLink;

    /**
     * Set by stop; once it is true, neither path reports again.
     */
    private boolean isCancel;

    private AppConfigLoadFromServerListener listener;

    /**
     * Error code reported on timeout. SO_TIME_OUT goes to the request itself, while DELAY_TIME
     * arms the timer; both are 5000 ms.
     */
    private static final String TIME_OUT_ERROR = "-1";
    private static final int SO_TIME_OUT = 5000;
    private static final int DELAY_TIME = 5 * 1000; // Timeout
    private TimerModule timerTask;

    /**
     * Set right after the request is issued; the response path subtracts it from the current time
     * to get spanTime in ms.
     */
    private long requestStartTime;

    /**
     * Timer path: cancels the HTTP call first so that a late response sees isCancel and does not
     * report a second time. Synchronized with the response path, and silent once that has run.
     */
    @Override
    public synchronized void run() {
        LogUtils.i(TAG, "Time out");
        if (isCancel) {
            return;
        }
        this.stop();
        LogUtils.i(TAG, "Time out, cancel task.");

        listener.onAppConfigLoadFail(IGGException.exception(TIME_OUT_ERROR));
        timerTask.cancelTask();
    }

    public interface AppConfigLoadFromServerListener {

        void onAppConfigLoadSuccess(IGGAppConfData appConf, long spanTime);

        void onAppConfigLoadFail(IGGException e);

    }

    public interface TimerModule {

        void schedule(Runnable r, int delayTime);

        void cancelTask();
    }

    public LoadAppConfigFormServerRunnable(ILegacyServiceClient services, String serviceLink, Context context) {

        this.service = services;
        this.serviceLink = serviceLink;
        this.timerTask = Factory.timerFactory().createTimerModule();
        this.context = context;
    }


    /**
     * Meant to be called once per instance. The timer is armed before the request, so a call that
     * never answers still ends in the timeout path.
     */
    void start(@NotNull AppConfigLoadFromServerListener listener) {
        this.listener = listener;
        this.timerTask.schedule(this, DELAY_TIME);
        httpCall = service.getRequestWithourRetry(serviceLink,null,SO_TIME_OUT, new IGGDefaultRequestHeaders(), this);

        requestStartTime = System.currentTimeMillis();
        LogUtils.d(TAG, "httpCall :" + httpCall.hashCode());
    }

    /**
     * Synchronized, so cancelling the call and setting isCancel happen atomically with respect to
     * the reporting paths; cancel errors are only logged. A second call finds httpCall null and
     * only sets the flag again.
     */
    synchronized void stop() {
        LogUtils.i(TAG, "stop");
        isCancel = true;
        if (httpCall != null) {
            try {
                httpCall.cancel(true);
            } catch (Exception e) {
                LogUtils.e(TAG, "httpCall cancel error!", e);
            }
            httpCall = null;
        }
    }

    @Override
    public synchronized void onHeadersRequestFinished(IGGException e, HTTPResponseLowerCaseHeaders headers, String response) {
        long spanTime = System.currentTimeMillis() - requestStartTime;
        // The timer is cancelled first; if it fires anyway and waits on the lock, the isCancel
        // check in run makes it return.
        timerTask.cancelTask();

        if (isCancel) {
            LogUtils.i("AppConf", "response,but task is canceled.");
        } else {
            LogUtils.d(TAG, "ex:" + e.toString());

            if (null != headers) {
                LogUtils.i(TAG, "headers:" + headers.toString());
            }

            LogUtils.d(TAG, "response:" + response);

            // Transport errors pass through unchanged. A bad header set maps to code 100201, and
            // data that cannot be parsed maps to 100202.
            if (e.isOccurred()) {
                listener.onAppConfigLoadFail(e);
            } else {
                if (isResponseCorrectly(headers, response)) {
                    IGGAppConfData appConf = IGGAppConfData.create(context, headers, response);
                    if (null != appConf) {
                        listener.onAppConfigLoadSuccess(appConf, spanTime);
                    }else{
                        LogUtils.e(TAG, "appconf \u6570\u636e\u683c\u5f0f\u5f02\u5e38");
                        listener.onAppConfigLoadFail(IGGException.exception(IGGAppConfigServiceErrorCode.APPCONFIG_ERROR_FOR_REMOTE_DATA));
                    }

                } else {
                    LogUtils.e(TAG, "appconf header \u6570\u636e\u683c\u5f0f\u5f02\u5e38");
                    listener.onAppConfigLoadFail(IGGException.exception(IGGAppConfigServiceErrorCode.APPCONFIG_ERROR_FOR_SYSTEM_NETWORK));
                }
            }
        }
        LogUtils.d(TAG, "response rev, stop");
        // Always stops, which marks the task cancelled, so a later timer run returns without
        // reporting.
        stop();
    }

    /**
     * Rejects a response with missing headers, an empty body or no X-IGG header before any parsing
     * is tried.
     */
    private boolean isResponseCorrectly(HTTPResponseLowerCaseHeaders headers, String response) {

        if (null == headers) {
            return false;
        } else if (TextUtils.isEmpty(response)) {
            return false;
        } else if (null == headers.getHeadersWithLowerCaseKey("X-IGG")) {
            return false;
        } else {
            return true;
        }

    }

}
