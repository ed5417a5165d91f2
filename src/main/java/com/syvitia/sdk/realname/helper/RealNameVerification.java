package com.syvitia.sdk.realname.helper;

import android.content.Context;

import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.syvitia.sdk.realname.IGGVerificationStateListener;

/**
 * This plugin would verify user rights, and provide web page form to complete the real name authentication.
 */
public interface RealNameVerification {

    /**
     * Shows the real-name authentication panel.
     * 
     * @param context 
     *            Current activity
     * 
     *  @param panelListener
     *            Panel shutdown or error callback {@link IGGVerificationPanelListener#onClose()}{@link IGGVerificationPanelListener#onError(com.syvitia.sdk.error.IGGException)}
     * 
     */
    public void showPanel(Context context, IGGVerificationPanelListener panelListener);

    /**
     * Close the current real-name authentication window .
     */
    public void closePanel();

    /**
     * Requests the real-name authentication state .
     * 
     * @param callback
     *            Result callback {@link IGGVerificationStateListener#onResult(com.syvitia.sdk.error.IGGException, com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult, long)}
     * 
     */
    public void requestState(IGGVerificationStateListener callback);

}
