package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

/**
 * Callbacks numbered in the order a purchase moves through them; failure and platform success are
 * alternatives at step 3.
 */
public interface IIGGPurchaseStateListener {
	
	/**
	 * Subscribed items need to recurring payment.
	 */
	void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item);
	
	/**
	 * 1.Before Payment
	 * @param error
	 */
	void onIGGPurchasePreparingFinished(IGGException error);
	
	/**
	 * 2.Purchase starting result callback
	 * @param error
	 */
	void onIGGPurchaseStartingFinished(IGGException error);
	
	/**
	 * 3.Purchase fail result callback
	 * @param error
	 */
	void onIGGPurchaseFailed(IGGException error, IGGPayment.IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase);

	/**
	 * 3.Purchase successfully
	 * @param purchase
	 */
	void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase);

	/**
	 * 4.Payment result callback
	 */
	void onIGGPurchaseFinished(IGGException error, IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult result);

}
