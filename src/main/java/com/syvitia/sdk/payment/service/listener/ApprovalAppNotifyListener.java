package com.syvitia.sdk.payment.service.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * The ApprovalAppNotifyListener interface should be implemented by
 * all classes that wish to be notified when "Approval App" operation finished.
 * 
 */
public interface ApprovalAppNotifyListener {

    /**
     * This method will be called when "Approval App" operation finished.
     * 
     * @param error <code>IGGException</code> object describing the outcome of the notification.
     */
    void onComplete(IGGException error);
}
