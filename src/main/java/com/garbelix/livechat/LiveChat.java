package com.garbelix.livechat;

import android.app.Activity;

import java.util.Map;

/**
 * Live chat with customer service (OperationsSDK.liveChat()).
 */
public interface LiveChat {

    void showPanel(Activity activity);

    /**
     * payload travels to the page as its "payload" query value.
     */
    void showPanelWithPayload(Activity activity, Map<String, String> payload);
}
