/*
 * Static entry point that checks an event's name and module readiness, then forwards the name and
 * data to the event bridge held by ModulesManager.
 */
package com.garbelix.sdk.utils.modules;

import com.garbelix.util.LogUtils;

public class EventBridge {

    private static final String TAG = "EventBridge";

    private EventBridge() {
    }

    /**
     * 提供给外部调用的接口，通过事件名和可变的JSON数据来发布事件
     * @param name 事件名称
     * @param data 事件数据，JSON格式的字符串
     */
    public static boolean post(String name, String data) {
        LogUtils.d(TAG, "post Event, name: " + name + ", data: " + data);
        if(name == null || name.isEmpty()) {
            LogUtils.e(TAG, "post Event failed, name is null or empty");
            return false;
        }

        // Events posted before ModulesManager is initialized are dropped, not queued.
        if(!ModulesManager.isInited()) {
            LogUtils.e(TAG, "post Event failed, ModulesManager is not inited");
            return false;
        }

        // True means only that the call was forwarded; the receiver's handling does not affect it.
        ModulesManager.getEventBridge().post(name, data);
        return true;
    }
}
