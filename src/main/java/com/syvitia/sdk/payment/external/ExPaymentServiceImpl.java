/*
 * Forwards each external payment call unchanged to a PaymentService that PaymentFactory supplies
 * once, at construction. Every method passes its arguments and listener straight through in the
 * same order and adds no checks or defaults. Results therefore arrive only through the listener
 * that the delegate invokes.
 */
package com.syvitia.sdk.payment.external;

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.service.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.service.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.service.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.service.listener.PaymentOrdersNoListener;
import com.syvitia.sdk.service.PaymentService;
import com.syvitia.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;

public class ExPaymentServiceImpl implements ExPaymentService {
    /**
     * Protected, so a subclass can read or replace the delegate. All six methods dereference it,
     * so it must be non-null before any of them runs.
     */
    protected PaymentService paymentService;

    public ExPaymentServiceImpl() {
        // Read from the factory only here, so an existing instance keeps this delegate unless a
        // subclass reassigns the field.
        paymentService = PaymentFactory.getPaymentService();
    }

    @Override
    public void requestLimitState(String userAccessToken, String country, int itemId, IGGPurchaseRestriction restriction, PaymentLimitStateWithPriorityListener listener) {
        // The listener type separates this overload, which takes a restriction object, from the
        // quantity-and-price overload below.
        paymentService.requestLimitState(userAccessToken, country, itemId, restriction, listener);
    }

    @Override
    public void requestLimitState(String userAccessToken, String country, int itemId, int quantity, float price, IGGPaymentLimitStateListener listener) {
        paymentService.requestLimitState(userAccessToken, country, itemId, quantity, price, listener);
    }

    @Override
    public void loadItemsAndUserLimit(String userAccessToken, String country, String shopIndex, boolean checkLimitation, PaymentItemsAndUserLimitListener listener) {
        // shopIndex stays a String and checkLimitation is passed as given.
        paymentService.loadItemsAndUserLimit(userAccessToken, country, shopIndex, checkLimitation, listener);
    }

    @Override
    public void getWeChatOrder(String iggId, String accessToken, String productId, String currency, String country, String appGoodsDetail, PaymentAdvanceOrderDataListener listener) {
        paymentService.getWeChatOrder(iggId, accessToken, productId, currency, country, appGoodsDetail, listener);
    }

    @Override
    public void getAlipayOrder(String iggId, String accessToken, String productId, String currency, String country, String language, String goodsDetail, PaymentOrdersNoListener listener) {
        // Unlike the WeChat order, this call also carries a language code and reports through a
        // PaymentOrdersNoListener.
        paymentService.getAlipayOrder(iggId, accessToken, productId, currency, country, language, goodsDetail, listener);
    }

    @Override
    public void getApprovalAppNotify(String googlePayId, String iggId, String accessToken, String googleProductId, String purchaseToken, String purchaseGoogleStatus, ApprovalAppNotifyListener listener) {
        paymentService.getApprovalAppNotify(googlePayId, iggId, accessToken, googleProductId, purchaseToken, purchaseGoogleStatus, listener);
    }
}
