/*
 * Source-only int states for a payment client. Negative values mark initialize or purchase
 * failure, and positive values run from free (1) through initializing, initialized and purchasing
 * to purchased (5).
 */
package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ClientState {
    /**
     * 初始化失败
     */
    int INITIALIZE_FAIL = -1;
    /**
     * 支付失败
     */
    int PURCHASE_FAIL = -2;
    /**
     * 可用
     */
    int FREE = 1;
    /**
     * 初始化中
     */
    int INITIALIZING = 2;
    /**
     * 初始化完毕
     */
    int INITIALIZD = 3;
    /**
     * 支付中
     */
    int PURCHASING = 4;
    /**
     * 已支付
     */
    int PURCHASED = 5;
}
