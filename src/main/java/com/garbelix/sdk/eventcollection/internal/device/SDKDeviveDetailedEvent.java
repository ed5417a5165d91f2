/*
 * Extends the basic device event with screen width, height and density, sent under the separate
 * event name sdk.device.detailed.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device event with the screen metrics added, for users whose limits ask for details.
 */
public class SDKDeviveDetailedEvent extends SDKDeviveEvent {

    private static final String TAG = "SDKDeviveDetailedEvent";

    public static final String EVENT_NAME = "sdk.device.detailed";

    public SDKDeviveDetailedEvent(Context context, EventGenerativeRule generativeRule) {
        super(context, generativeRule);
    }

    @Override
    protected JSONObject deviceParts(Activity activity) {
        // Starts from the parent's model, brand and os entries and adds to that same object; if a
        // put fails, the entries added before it are kept.
        JSONObject jsonObject = super.deviceParts(activity);
        try {
            // The metrics come from the context's resources; the activity argument is only passed
            // on to the parent.
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            jsonObject.put("screen_width", metrics.widthPixels);
            jsonObject.put("screen_height", metrics.heightPixels);
            jsonObject.put("density_dpi", metrics.densityDpi);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return jsonObject;
    }

    @Override
    public String eventName() {
        // EventLevelFilter and DeviceEventTrigger compare names with exactly "sdk.device", so this
        // name is neither exempt from level filtering nor treated by that trigger as a reason to
        // flush.
        return EVENT_NAME;
    }
}
