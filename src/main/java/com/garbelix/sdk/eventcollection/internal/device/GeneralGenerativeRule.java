/*
 * Decides when the device-information event should be sent and records each send in a local
 * profile file. shouldGenerate checks three conditions: the first-send flag is missing, more than
 * a day has passed since the last send, or the content hash differs from the stored one. Any one
 * of them is enough. The hash computed there is kept in md5, and generated writes it back along
 * with the send time and the first-send flag. So calling generated after shouldGenerate stores the
 * hash that was just compared.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import org.json.JSONObject;

/**
 * merge all rules into one.
 * reset device details event
 * 1.is first;
 * 2.more than one day;
 * 3.event params changed;
 */
public class GeneralGenerativeRule implements EventGenerativeRule {

    private static final String TAG = "GeneralGenerater";
    //是否是首次发送设备信息事件
    private static final String IS_NOT_FIRST_SEND_DEVICE_INFO = "is_not_first_send_device_info";
    //设备信息每天更新
    private static final String DEVICE_EVENT_LAST_SEND_TIMESTAMP = "device_event_last_send_timestamp";
    //上一次发送设备信息的文件
    protected LocalStorage deviceEventProfile;
    //当前收集的设备信息md5
    protected String md5;
    //设备信息MD5
    private static final String DEVICE_EVENT_INFO_MD5 = "device_event_info_md5";

    protected Context context;
    protected EventPacketContextProvider provider;

    public GeneralGenerativeRule(Context context, EventPacketContextProvider provider){
        this.context = context;
        this.provider = provider;
        deviceEventProfile = new LocalStorage(context, "device_event_info.profile");
    }

    @Override
    public boolean shouldGenerate(JSONObject value) {
        boolean shouldGenerate = false;

        //1.判断是否是首次发送，如果本地存储的文件中没有首次发送标记，是首次发送
        boolean isNotFirstSend = deviceEventProfile.readBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO);
        shouldGenerate = !isNotFirstSend;
        if(shouldGenerate)
            LogUtils.d(TAG, "sdk.device send for First.");

        //2.判断间隔是否超过1天，设备事件的生命周期是1天
        long lastSendTime = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP);
        long cuttrentTime = System.currentTimeMillis();
        //间隔超过1天，设备信息事件
        if(cuttrentTime-lastSendTime > 24*60*60*1000){
            shouldGenerate = true;
            LogUtils.d(TAG, "sdk.device send for More than one day.");
        }

        //3.与上一次发送设备信息事件相比, 填充的内容是否有变化
        md5  = getDeviceInfoMD5(value);
        String md5InLocal = deviceEventProfile.readString(DEVICE_EVENT_INFO_MD5);
        if(!TextUtils.equals(md5, md5InLocal)){
            //事件内容发生变化
            shouldGenerate = true;
            LogUtils.d(TAG, "sdk.device send for context changed.");
        }

        return shouldGenerate;
    }

    @Override
    public void generated(JSONObject value) {
        LogUtils.i(TAG, "udpate sdk.device");
        //记录设备事件md5
        if(TextUtils.isEmpty(md5))
            md5 = getDeviceInfoMD5(value);
        deviceEventProfile.writeString(DEVICE_EVENT_INFO_MD5, md5);
        //记录最后一次发送设备信息时间
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis());
        //记录首次发送设备事件标记
        deviceEventProfile.writeBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO, true);
    }

    /**
     * Java string concatenation turns a null id into the text "null", so an id appearing or
     * disappearing changes the hash just as a changed JSON field would.
     */
    protected String getDeviceInfoMD5(JSONObject value){
        String UIID = provider.getUIID();
        String ADID = provider.getADID();
        String UDID = provider.getUDID();
        String OAID = provider.getOAID();

        return new MD5().getMD5ofStr(value.toString() + UIID + ADID + UDID + OAID);
    }

}
