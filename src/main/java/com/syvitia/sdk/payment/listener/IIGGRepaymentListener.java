/*
 * Declares six callbacks, each receiving an exception and the item concerned, so a listener can
 * tell which item each step belongs to; failures are split between the repayment itself, the store
 * transaction and the gateway.
 */
package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

/**
 * Receives the steps of repaying one item, each with the item it concerns.
 */
public interface IIGGRepaymentListener {

    void onRepaymentFailed(IGGException exception, IGGRepaymentItem item);

    void onTransactionPurchasePurchasing(IGGException exception, IGGRepaymentItem item);

    void onTransactionPurchasePurchased(IGGException exception, IGGRepaymentItem item);

    void onTransactionPurchaseFinished(IGGException exception, IGGRepaymentItem item);

    void onTransactionPurchaseFailed(IGGException exception, IGGRepaymentItem item);

    void onGatewayFailed(IGGException exception, IGGRepaymentItem item);
}
