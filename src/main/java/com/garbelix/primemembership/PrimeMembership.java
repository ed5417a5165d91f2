/*
 * Contract for opening the prime membership panel over an activity, with or without string data.
 */
package com.garbelix.primemembership;

import android.app.Activity;

import java.util.Map;

/**
 * The prime membership shop (OperationsSDK.primeMembership()).
 */
public interface PrimeMembership {

    void showPanel(Activity activity);

    void showPanelWithPayload(Activity activity, Map<String, String> payload);
}
