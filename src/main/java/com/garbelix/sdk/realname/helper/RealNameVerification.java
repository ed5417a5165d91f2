package com.garbelix.sdk.realname.helper;

import android.content.Context;

import com.garbelix.sdk.realname.GPCVerificationPanelListener;
import com.garbelix.sdk.realname.GPCVerificationStateListener;
import com.garbelix.sdk.realname.GPCVerificationSubmitListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationAppearance;

/**
 * Verifies the user's real name: the state, the web form panel and a direct submission.
 */
public interface RealNameVerification {

    /**
     * Header style of the panel; applied when the panel is next shown.
     */
    void setAppearance(IGGRealNameVerificationAppearance appearance);

    /**
     * Shows the real-name authentication panel in the given activity.
     */
    void showPanel(Context context, GPCVerificationPanelListener panelListener);

    /**
     * Close the current real-name authentication window.
     */
    void closePanel();

    /**
     * Requests the real-name authentication state, from the cache while it is valid.
     */
    void requestState(GPCVerificationStateListener listener);

    /**
     * Submits name and id card number without the panel.
     */
    void submit(String name, String idCard, GPCVerificationSubmitListener listener);
}
