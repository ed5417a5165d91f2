package com.syvitia.sdk.payment.service.listener;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

/**
 * The SubmittalFinishedListener interface should be implemented by all classes
 * that wish to be notified when the transaction of purchase have been submitted.
 * 
 */
public interface SubmittalFinishedListener {

    /**
     * This method will be called when the transaction of purchase have been submitted.
     * 
     * @param result result of the submission.
     * @param state purchase delivery state.
     * @param purchase IGGPaymentClientPurchase object.
     * @param errorCode error code of the submission.
     */
    void onIGGPurchaseSubmittalFinished(boolean result, IGGPaymentDeliveryState state, IGGPaymentClientPurchase purchase, int errorCode);
}
