/*
 * Time-only rule for device events: shouldGenerate is true once more than a day has passed since
 * the last recorded send. generated stores the current time, so it has to run after each event is
 * produced, or the rule keeps firing.
 */
package com.syvitia.sdk.eventcollection.internal.device;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public class DailyGenerativeRule implements EventGenerativeRule {

    private static final String TAG = "DailyGenerate";
    //设备信息每天更新
    private static final String DEVICE_EVENT_LAST_SEND_TIMESTAMP = "daily_device_event_last_send_timestamp";
    //上一次发送设备信息的文件
    protected LocalStorage deviceEventProfile;

    protected Context context;

    public DailyGenerativeRule(Context context){
        this.context = context;
        // Shares the profile file with GeneralGenerativeRule, but its "daily_" key keeps the two
        // timestamps apart.
        deviceEventProfile = new LocalStorage(context, "device_event_info.profile");
    }

    @Override
    public boolean shouldGenerate(JSONObject value) {
        //获取本机最后一次发送设备信息的时间
        long lastSendTime = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP);
        long cuttrentTime = System.currentTimeMillis();
        //间隔超过1天，设备信息事件
        if(cuttrentTime-lastSendTime > 24*60*60*1000){
            LogUtils.d(TAG, "sdk.device send for Daily.");
            return true;
        }

        return false;
    }

    @Override
    public void generated(JSONObject value) {
        //记录最后一次发送设备信息时间
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis());
    }

}
