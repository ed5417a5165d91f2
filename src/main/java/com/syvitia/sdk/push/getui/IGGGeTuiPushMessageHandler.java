/*
 * Adapts decoded GeTui payload JSON to the shared PushMessageHandler. handle builds an
 * IGGPushMessage from the JSON and the pushType held by the base class, then passes it to the base
 * class's dispatch. Both construction methods delegate to IGGPushMessage.create with the same
 * arguments.
 */
package com.syvitia.sdk.push.getui;

import android.content.Context;

import com.syvitia.sdk.push.IGGPushMessage;
import com.syvitia.sdk.push.handler.PushMessageHandler;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public abstract class IGGGeTuiPushMessageHandler extends PushMessageHandler {
    private static final String TAG = "IGGGeTuiPushMessageHandler";

    public IGGGeTuiPushMessageHandler(Context context, int pushType) {
        super(context, pushType);
    }

    public IGGGeTuiPushMessageHandler(Context context) {
        super(context);
    }

    protected IGGPushMessage create(JSONObject message, int pushType) {
        return IGGPushMessage.create(message, pushType);
    }

    @Override
    protected IGGPushMessage createPushMessage(JSONObject message, int pushType) {
        return IGGPushMessage.create(message, pushType);
    }

    public void handle(JSONObject message) {
        LogUtils.e(TAG, "IGGPushMessageHandler:onMessage");
        // The context check only logs; dispatch runs whether or not context is null.
        if (context == null) {
            LogUtils.e(TAG, "context is null!");
        } else {
            LogUtils.d(TAG, "context is not null!");
        }
        dispatch(createPushMessage(message, pushType));
    }
}
