/*
 * Holds the flow_log switch and the list of VIP user ids, parsed from the profiling section of the
 * app config metadata.
 */
package com.syvitia.sdk.utils.modules.log.bean;

import androidx.annotation.NonNull;

import com.syvitia.util.JsonParserUtils;
import com.syvitia.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * key : flow_log <br>
 * {
 * “off”:1, // 关闭 1，开启无该字段。默认不存在
 * “vips”:[111,222,333...] // 用户ID列表，存在多个用户
 * }
 */
public class FlowLog {

    public static final String TAG = "FlowLog";

    /**
     * 0. 开，1. 关闭
     */
    private int off = 0;

    private List<String> vips;

    public int getOff() {
        return off;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public List<String> getVips() {
        return vips;
    }

    public void setVips(List<String> vips) {
        this.vips = vips;
    }

    /**
     * Only the value 1 closes the flow log; 0, an absent field or any other number such as 2
     * counts as open.
     */
    public boolean isOpen() {
        return off != 1;
    }

    @NonNull
    public static FlowLog parseFromJson(JSONObject meta) {
        FlowLog flowLog = new FlowLog();
        try {
            if (!meta.isNull("flow_log")) {
                JSONObject flowLogObj = meta.getJSONObject("flow_log");
                if (!flowLogObj.isNull("off")) {
                    flowLog.setOff(flowLogObj.getInt("off"));
                }

                if (!flowLogObj.isNull("vips")) {
                    flowLog.setVips(JsonParserUtils.getStringListFromJson(flowLogObj, "vips"));
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return flowLog;
    }
}
