/*
 * Card loader that requests items and user limit with null and false as the third and fourth
 * arguments; IGGPaymentItemsLoadingManager uses this one.
 */
package com.syvitia.sdk.payment.flow.composing;

public class IGGPaymentGoogleCardsLoader extends BasePaymentCardsLoader {

    public IGGPaymentGoogleCardsLoader(String appId, String userId) {
        super(appId, userId);
    }

    @Override
    public void loadItems(IGGPaymentCardsLoadedListener listener) {
        paymentService.loadItemsAndUserLimit(appId,
                userId,
                null,
                false,
                createResultListener(listener));
    }
}
