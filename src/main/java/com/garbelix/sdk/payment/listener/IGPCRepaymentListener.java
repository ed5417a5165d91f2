/*
 * Reports the progress of one repayment as separate callbacks, each carrying an exception and the
 * repayment item. A failure is reported by stage: the repayment as a whole, the store transaction,
 * or the gateway.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

/**
 * Follows one repayment: purchasing, purchased in the store, delivered, or where it failed.
 */
public interface IGPCRepaymentListener {
    void onRepaymentFailed(GPCException exception, IGGRepaymentItem item);

    void onTransactionPurchasePurchasing(GPCException exception, IGGRepaymentItem item);

    void onTransactionPurchasePurchased(GPCException exception, IGGRepaymentItem item);

    void onTransactionPurchaseFinished(GPCException exception, IGGRepaymentItem item);

    void onTransactionPurchaseFailed(GPCException exception, IGGRepaymentItem item);

    void onGatewayFailed(GPCException exception, IGGRepaymentItem item);
}
