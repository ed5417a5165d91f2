/*
 * Holds the remote_api switch and a bit mask that chooses which HTTP response classes are handled,
 * parsed from the profiling object.
 */
package com.syvitia.sdk.utils.modules.log.bean;

import androidx.annotation.NonNull;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * key : remote_api<br>
 * {
 * "filter": 8, // 1:100;2:200;4:300;8:400;16:500
 * "off": 1 // 1：关闭
 * <p>
 * }
 */
public class RemoteApi {

    public static final String TAG = "RemoteApi";
    /**
     * One bit per status class, and filter ORs them together; e.g. 8+16=24 selects 4xx and 5xx.
     */
    private static final int CODE_100 = 1;
    private static final int CODE_200 = 2;
    private static final int CODE_300 = 4;
    private static final int CODE_400 = 8;
    private static final int CODE_500 = 16;
    /**
     * 0. 开，1. 关闭
     */
    private int off = 0;

    /**
     * @see #CODE_100
     * @see #CODE_200
     * @see #CODE_300
     * @see #CODE_400
     * @see #CODE_500
     */
    private int filter = CODE_400 + CODE_500;

    public int getOff() {
        return off;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    /**
     * Only the value 1 closes; 0, an absent field or any other number counts as open.
     */
    public boolean isOpen() {
        return off != 1;
    }

    @NonNull
    public static RemoteApi parseFromJson(JSONObject meta) {
        RemoteApi remoteApi = new RemoteApi();
        try {
            if (!meta.isNull("remote_api")) {
                JSONObject remoteApiObj = meta.getJSONObject("remote_api");
                if (!remoteApiObj.isNull("off")) {
                    remoteApi.setOff(remoteApiObj.getInt("off"));
                }

                if (!remoteApiObj.isNull("filter")) {
                    remoteApi.setFilter(remoteApiObj.getInt("filter"));
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return remoteApi;
    }

    /**
     * @param responseCode 返回code
     * @return true 需要处理，false 不处理
     */
    public boolean isValidResponseCode(int responseCode) {
        if (100 <= responseCode && responseCode < 200) {
            return (filter & CODE_100) != 0;
        } else if (200 <= responseCode && responseCode < 300) {
            // 200 itself is never handled, even when bit 2 is set, while other 2xx codes such as
            // 204 follow the bit.
            if (responseCode == 200) return false;
            return (filter & CODE_200) != 0;
        } else if (300 <= responseCode && responseCode < 400) {
            return (filter & CODE_300) != 0;
        } else if (400 <= responseCode && responseCode < 500) {
            return (filter & CODE_400) != 0;
        } else if (500 <= responseCode && responseCode < 600) {
            return (filter & CODE_500) != 0;
        }
        return true;
    }
}
