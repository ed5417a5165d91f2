/*
 * Loads in-app purchase items by forwarding the stored app id and user currency to the base
 * class's items provider, with the caller's listener wrapped by wrapCallback.
 */
package com.garbelix.tsh.pay.flow.composing;

/**
 * 用以加载应用内购买
 */
public class PaymentItemsLoader extends BasePaymentCardsLoader {

    public PaymentItemsLoader(String appId, String userCurrencyCode) {
        super(appId, userCurrencyCode);
    }

    @Override
    public void loadItems(BasePaymentCardsLoader.GPCPaymentCardsLoadedListener callback) {
        mItemsProvider.loadItems(mAppId, mUserCurrencyCode, null, true, wrapCallback(callback));
    }
}
