package com.garbelix.sdk.eventcollection.internal.device;

import org.json.JSONObject;

/**
 * shouldGenerate is asked first; generated is called only once the event has been produced, so the
 * rule can record its state.
 */
public interface EventGenerativeRule {
    /**
     * @param value 设备信息
     * @return true : 创建设备信息事件
     */
    public boolean shouldGenerate(JSONObject value);

    /**
     * 创建设备信息事件后回调
     * @param value 设备信息
     */
    public void generated(JSONObject value);
}
