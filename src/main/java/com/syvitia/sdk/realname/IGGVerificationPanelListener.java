package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;

/**
 * @see com.syvitia.sdk.realname.helper.RealNameVerification#showPanel(android.content.Context, IGGVerificationPanelListener)
 * 
 */
public interface IGGVerificationPanelListener {

    /**
     * Callback of closing the verification panel
     */
    public void onClose();
    
    /**
     * Error callback
     * 
     * @param error Error exception
     */
    public void onError(IGGException error);


}
