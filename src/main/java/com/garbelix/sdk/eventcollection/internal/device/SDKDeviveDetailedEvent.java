package com.garbelix.sdk.eventcollection.internal.device;

import android.app.Activity;
import android.content.Context;

import com.garbelix.sdk.jarvis.helper.JECHelper;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDeviveDetailedEvent extends AbstractDeviceEvent {

    private static final String TAG = "SDKDeviveDetailedEvent";

    public static final String EVENT_NAME = "sdk.device.detailed";

    protected EventGenerativeRule generativeRule;

    public SDKDeviveDetailedEvent(Context context, EventGenerativeRule generativeRule) {
        super(context);
        LogUtils.d(TAG, ""+eventName());
        this.generativeRule = generativeRule;
    }

    /**
     * The decision and the bookkeeping are both delegated, so the same event can run on a daily
     * rule or a general rule.
     */
    @Override
    public boolean shouldGenerate(JSONObject value) {
        return generativeRule.shouldGenerate(value);
    }

    /**
     * Must be called only after the event has actually been sent, or the rule's stored state will
     * fall out of step with what the server has.
     */
    @Override
    public void update(JSONObject value) {
        generativeRule.generated(value);
    }

    @Override
    public JSONObject value(Activity activity) {
        // The JSON comes from JECHelper; "sdks" is added on top of it and overwrites any "sdks"
        // key it already holds.
        JSONObject object = JECHelper.value(getContext(), activity);

        try {
            object.put("sdks", sdksParts());
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }

        return object;
    }

    @Override
    public String eventName() {
        return EVENT_NAME;
    }
}
