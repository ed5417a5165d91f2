/*
 * Callback returning an error plus three order numbers: the platform, Google Play and card order
 * numbers.
 */
package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;

public interface PaymentOrdersNoListener {

    /**
     * 返回支付编号监听接口,回调该接口返回编号参数
     **/
    void onPaymentOrdersNoLoadFinished(final IGGException ex, final String platformOrdersNo, final String googlePlayOrdersNo, final String cardOrdersNo);

}
