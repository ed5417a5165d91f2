/*
 * Groups the FlowLog and RemoteApi settings parsed from the profiling object of the app config
 * metadata JSON.
 */
package com.syvitia.sdk.utils.modules.log.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Profiling {

    public static final String TAG = "Profiling";
    public static final int OPEN = 0;
    public static final int CLOSE = 1;

    private FlowLog flowLog;
    private RemoteApi remoteApi;

    public FlowLog getFlowLog() {
        return flowLog;
    }

    public void setFlowLog(FlowLog flowLog) {
        this.flowLog = flowLog;
    }

    public RemoteApi getRemoteApi() {
        return remoteApi;
    }

    public void setRemoteApi(RemoteApi remoteApi) {
        this.remoteApi = remoteApi;
    }

    @NonNull
    public static Profiling parseFromJson(String metaDataJson) {
        FlowLog flowLog = new FlowLog();
        RemoteApi remoteApi = new RemoteApi();
        Profiling profiling = new Profiling();

        if (TextUtils.isEmpty(metaDataJson)) {
            LogUtils.w(TAG, "meata data is null.");
        } else {
            try {
                JSONObject meta = new JSONObject(metaDataJson);
                if (!meta.isNull("profiling")) {
                    JSONObject profilingObj = meta.getJSONObject("profiling");
                    flowLog = FlowLog.parseFromJson(profilingObj);
                    remoteApi = RemoteApi.parseFromJson(profilingObj);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }

        profiling.setFlowLog(flowLog);
        profiling.setRemoteApi(remoteApi);
        return profiling;
    }
}
