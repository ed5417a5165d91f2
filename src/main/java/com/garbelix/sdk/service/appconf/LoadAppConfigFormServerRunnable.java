/*
 * Loads the app config from a server link under a watchdog: start arms this object as a timer task
 * and issues one GET without retry. Whichever of the timer's run and the request callback runs
 * first reports to the listener. Both are synchronized and both end in stop, which sets isCancel,
 * so the later one reports nothing. Accepted responses are turned into config data by
 * AppConfDataGenerator.
 */
package com.garbelix.sdk.service.appconf;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.common.config.AppConfDataGenerator;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.service.appconf.IGGAppConfigServiceErrorCode;

public class LoadAppConfigFormServerRunnable implements ILegacyServiceClient.HeadersRequestListener, Runnable {
    private static String TAG = "LoadAppConfigFormServerRunnable";
    private ILegacyServiceClient service;
    private AppConfigLoadFromServerListener listener;
    private TimerModule timerTask;

    /**
     * Set by stop and never cleared, so one instance serves a single load; it decides which of
     * timeout and response may report.
     */
    private boolean isCancel;
    /**
     * Milliseconds before run fires as the overall timeout; SO_TIME_OUT is the socket timeout
     * handed to the request itself.
     */
    private final static int DELAY_TIME = 5000;
    private final static int SO_TIME_OUT = 5000;
    private final static String TIME_OUT_ERROR = "-1";
    private HTTPCall httpCall;
    private String serviceLink;
    private Context context;

    private long requestStartTime;

    /**
     * Timeout path, run by the timer: it cancels the HTTP call before reporting TIME_OUT_ERROR, so
     * a late response finds isCancel set.
     */
    @Override
    public synchronized void run() {
        LogUtils.i(TAG, "Time out");
        if (isCancel) {
            return;
        }

        stop();
        LogUtils.i(TAG, "Time out, cancel task.");
        listener.onAppConfigLoadFail(GPCException.exception(TIME_OUT_ERROR));
        timerTask.cancelTask();
    }

    public interface AppConfigLoadFromServerListener {
        void onAppConfigLoadSuccess(GPCAppConfData appConfigData, long requestTimeMs);

        void onAppConfigLoadFail(GPCException error);
    }

    public interface TimerModule {
        void schedule(Runnable task, int delay);

        void cancelTask();
    }


    public LoadAppConfigFormServerRunnable(ILegacyServiceClient service, String serviceLink, Context context) {
        this.service = service;
        this.serviceLink = serviceLink;
        this.timerTask = Factory.timerFactory().createTimerModule();
        this.context = context;
    }

    /**
     * Must run before either path fires, since both use listener; the timer is armed before the
     * request is issued, so the 5000 ms also covers issuing it.
     */
    public void start(AppConfigLoadFromServerListener listener) {
        this.listener = listener;
        timerTask.schedule(this, DELAY_TIME);
        httpCall = service.getRequestWithourRetry(serviceLink, null, SO_TIME_OUT, new GPCDefaultRequestHeaders(), this);
        requestStartTime = System.currentTimeMillis();
        LogUtils.d(TAG, "httpCall :" + httpCall.hashCode());
    }

    /**
     * Clearing httpCall makes a repeated call cheap: the second call only sets the flag again.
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

    /**
     * Response path: the timer is cancelled even when the task was already cancelled; when not
     * cancelled, ex must be non-null because its toString and isOccurred are called.
     */
    @Override
    public synchronized void onHeadersRequestFinished(GPCException ex, HTTPResponseLowerCaseHeaders headers, String response) {
        GPCAppConfData appConfigData;
        // Elapsed time since start issued the request, reported on success as requestTimeMs.
        long cost = System.currentTimeMillis() - requestStartTime;
        timerTask.cancelTask();

        if (!isCancel) {
            LogUtils.d(TAG, "ex:" + ex.toString());
            if (headers != null) {
                LogUtils.i(TAG, "headers:" + headers.toString());
            }
            LogUtils.d(TAG, "response:" + response);
            if (ex.isOccurred()) {
                listener.onAppConfigLoadFail(ex);
            } else if (isResponseCorrectly(headers, response)) {
                AppConfDataGenerator generator = new AppConfDataGenerator(context);
                appConfigData = generator.create(context, headers, response);
                if (appConfigData != null) {
                    listener.onAppConfigLoadSuccess(appConfigData, cost);
                } else {
                    LogUtils.e(TAG, "appconf 数据格式异常");
                    GPCException exception = GPCException.exception(IGGAppConfigServiceErrorCode.APPCONFIG_ERROR_FOR_REMOTE_DATA);
                    listener.onAppConfigLoadFail(exception);
                }
            } else {
                LogUtils.e(TAG, "appconf header 数据格式异常");
                GPCException exception = GPCException.exception(IGGAppConfigServiceErrorCode.APPCONFIG_ERROR_FOR_SYSTEM_NETWORK);
                listener.onAppConfigLoadFail(exception);
            }
        } else {
            LogUtils.i("AppConf", "response,but task is canceled.");
        }

        LogUtils.d(TAG, "response rev, stop");
        // Runs on every path, so a timer callback that still fires afterwards returns early.
        stop();
    }


    /**
     * headers is checked first because the X-IGG lookup calls a method on it; a null or empty body
     * also fails.
     */
    private boolean isResponseCorrectly(HTTPResponseLowerCaseHeaders headers, String response) {
        if (headers == null) {
            return false;
        }
        if (TextUtils.isEmpty(response) || headers.getHeadersWithLowerCaseKey("X-IGG") == null) {
            return false;
        }

        return true;
    }


}
