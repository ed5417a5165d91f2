/*
 * Source-only int purchase outcomes. Success is 1, not 0 as in ConsumeResult, and each negative
 * value names one failure kind: generic, repeat purchase, cancellation, or blocked by another
 * running operation.
 */
package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseResult {
    int OK = 1;

    int FAIL = -1;
    /**
     * 重复购买
     */
    int REPEAT_PURCHASE = -2;
    /**
     * 支付被取消
     */
    int PURCHASE_CANCELED = -3;

    /**
     * 因为被其它操作阻塞，需要等待
     */
    int ANOTHER_OPERATION_RUNNING_NEED_AWAITING = -4;
}
