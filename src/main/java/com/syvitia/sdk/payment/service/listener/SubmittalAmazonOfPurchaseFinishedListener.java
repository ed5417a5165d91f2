package com.syvitia.sdk.payment.service.listener;

/**
 * The SubmittalAmazonOfPurchaseFinishedListener interface should be implemented by all classes
 * that wish to be notified when the transaction of Amazon's purchase have been submitted.
 * 
 */
public interface SubmittalAmazonOfPurchaseFinishedListener {

    /**
     * This method will be called when the transaction of Amazon's purchase have been submitted.
     * 
     * @param reState boolean value of response.
     * <ul>
     * <li> <code>true</code> This transaction is correct and need to deliver virtual item.</li>
     * <li> <code>false</code> This transaction is error and you should not deliver virtual item.</li>
     * </ul>
     * @param firstPurchase boolean value of response.
     * <ul>
     * <li> <code>true</code> This transaction is first purchase.</li>
     * <li> <code>false</code> This transaction is not first purchase.</li>
     * </ul>
     * @param message message of response.
     */
    void onIGGPurchaseSubmittalFinished(boolean reState, boolean firstPurchase, String message);
}
