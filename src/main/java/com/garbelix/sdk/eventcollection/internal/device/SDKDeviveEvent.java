/*
 * Builds the basic device-information event named sdk.device: a JSON value with the platform, SDK
 * versions, app identity, and device model, brand and OS level. Whether the event is sent, and
 * what happens after it is sent, is left to the EventGenerativeRule given to the constructor;
 * shouldGenerate and update hand off to that rule.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class SDKDeviveEvent extends AbstractDeviceEvent {

    private static final String TAG = "SDKDeviveEvent";

    public static final String EVENT_NAME = "sdk.device";

    protected EventGenerativeRule generativeRule;

    public SDKDeviveEvent(Context context, EventGenerativeRule generativeRule) {
        super(context);
        // eventName can be overridden, so a subclass instance logs its own name here.
        LogUtils.d(TAG, ""+eventName());
        this.generativeRule = generativeRule;
    }

    @Override
    public boolean shouldGenerate(JSONObject value) {
        return generativeRule.shouldGenerate(value);
    }

    @Override
    public void update(JSONObject value) {
        generativeRule.generated(value);
    }

    /**
     * Each section has its own try block, so a failure in one section leaves the others in the
     * result.
     */
    @Override
    public JSONObject value(Activity activity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "Android");
            jsonObject.put("sdks", sdksParts());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        try {
            jsonObject.put("app", appParts());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        try {
            jsonObject.put("device", deviceParts(activity));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return jsonObject;
    }

    protected JSONObject appParts(){
        JSONObject jsonObject = new JSONObject();
        try {
            String packageName = DeviceUtil.getAppPackageName(getContext());
            jsonObject.put("id", packageName);
            // id and store_id both hold the package name.
            jsonObject.put("store_id", packageName);
            jsonObject.put("version", DeviceUtil.getAppVersionName(getContext()));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return jsonObject;
    }

    /**
     * The activity is not read here but is passed through to overrides.
     */
    protected JSONObject deviceParts(Activity activity){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("brand", Build.BRAND);
            // os is the numeric API level, e.g. 33 on Android 13, not a version string.
            jsonObject.put("os", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return jsonObject;
    }

    @Override
    public String eventName() {
        return EVENT_NAME;
    }
}
